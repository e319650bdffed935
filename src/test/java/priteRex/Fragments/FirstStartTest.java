/*
 * Walks a first launch on a phone-sized screen. The disclaimer fragment loads the privacy page
 * under MainActivity.urlPrefix. Its footer opens the onboarding fragment, whose button leads to
 * the FindFranchiseB search form with one back-stack entry. A second start of the app then opens
 * Startup2, so the terms path appears only on the first start.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;
import com.galnefen.fboapps.Startup2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstStartTest {

    /**
     * Returns whichever fragment currently fills the activity's single content container.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void termsLeadThroughTheHelpToTheSearchFormOnlyOnTheFirstStart() {
        AppHost.backend();
        MainActivity first = AppHost.start();
        assertTrue(shown(first) instanceof DisclaimerFragment);
        assertEquals(MainActivity.urlPrefix + "generalservices.php?name=privacy",
                shadowOf((WebView) first.findViewById(R.id.disclaimerWebview)).getLastLoadedUrl());

        AppHost.click(first.findViewById(R.id.Footer));
        assertTrue(shown(first) instanceof OnBoarding);
        AppHost.click(first.findViewById(R.id.getBtn));
        assertTrue(shown(first) instanceof FindFranchiseB);
        assertEquals(1, first.getFragmentManager().getBackStackEntryCount());

        assertTrue(shown(AppHost.start()) instanceof Startup2);
    }
}
