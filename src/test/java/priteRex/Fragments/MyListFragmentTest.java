/*
 * Checks the My List screen on a phone. A helper starts a returning user, closes the welcome-back
 * prompt, saves franchise ids into the cart and opens My List, waiting until every row is laid
 * out. One test sees an id the server flags dropped from both the rows and the stored cart, and a
 * logo loaded by Picasso. The other unticks the only entry and finds the request button answers
 * with a selection alert.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import priteRex.Classes.CartClass;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyListFragmentTest {

    /** A returning user, past the welcome-back prompt, with the franchises saved, looking at My List. */
    private static View myList(MainActivity[] activity, String... fboIds) {
        AppHost.backend();
        // The one-slot array hands the activity back to the caller, while the return value is the
        // My List view.
        MainActivity a = activity[0] = AppHost.startReturning();
        AppHost.click(a.findViewById(R.id.smartPage));
        for (String id : fboIds) {
            // Each id fills both id fields, with the other details blank and the last argument
            // "true".
            new CartClass(a).addToCart(id, id, "", "", "", "", "", "", "true", a);
        }
        AppHost.click(a.findViewById(R.id.myListBtn));
        View list = a.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.myListListView);
        // Rows are ready once the adapter exists and one child view has been laid out for each
        // item.
        AppHost.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void myListShowsTheCartsFranchisesAndDropsThoseTheServerFlags() {
        MainActivity[] activity = new MainActivity[1];
        List<String> shown = AppHost.texts(myList(activity, "10001", "99999", "10002"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Daybreak Bagel Co", "Pepper  Pine Pizza", "Request Information")));
        // 99999 is gone from the stored cart too, leaving the other two ids joined by a comma in
        // the order they were added.
        assertEquals("10001,10002", new CartClass(activity[0]).getCart());
        RecyclerView rows = (RecyclerView) activity[0].findViewById(R.id.myListListView);
        assertEquals(2, rows.getChildCount());
        // The logo comes from the stand-in over https: Picasso's drawable replaces the placeholder
        // resource once its dispatcher's batch delay has passed.
        ImageView logo = (ImageView) rows.getChildAt(0).findViewById(R.id.FranLogo);
        AppHost.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            return logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void requestingWithNothingInTheListShowsTheMakeASelectionAlert() {
        MainActivity[] activity = new MainActivity[1];
        View list = myList(activity, "10001");
        // Unticking the only row empties the stored cart to an empty string.
        AppHost.click(((RecyclerView) list.findViewById(R.id.myListListView)).getChildAt(0).findViewById(R.id.checkBox));
        assertEquals("", new CartClass(activity[0]).getCart());

        AppHost.click(list.findViewById(R.id.requestBtn));
        assertEquals("Make A Selection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The alert does not move on: My List stays in the container.
        assertTrue(activity[0].getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyListFragment);
    }
}
