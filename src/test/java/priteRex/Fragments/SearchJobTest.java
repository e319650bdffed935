/*
 * Runs franchise searches end to end under Robolectric, on phone and tablet sizes. Location is
 * denied or simulated, a returning user's form is waited on until its three spinners have choices,
 * and entries are picked by their shown text. The results list is then read back row by row. The
 * tests cover the count form's price slider, sorting, refining, opening a profile, coach marks,
 * and My List ticks capped at ten. They also cover the widened no-match search, the state chosen
 * from location or a garbled lookup, and that reopening the form starts no extra Volley dispatcher
 * threads.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.MenuListItem;
import com.galnefen.fboapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import priteRex.Classes.SearchHistoryClass;

/** Franchise search as a user does it: the forms, the results view, My List ticks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchJobTest {

    /**
     * Location not allowed. Robolectric's package manager says the app holds every permission its
     * manifest asks for while its context grants none; without location in the asked ones both say no.
     */
    private static void denyLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // The mutable package info is edited in place, so later permission checks see the blanked
        // names. Entries are blanked rather than removed because the array's length is fixed.
        String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        for (int i = 0; i < asked.length; i++) {
            if (asked[i].endsWith("_LOCATION")) {
                asked[i] = "";
            }
        }
    }

    /** Location allowed, with the device at the given place. */
    private static void allowLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted, and the fix is set on the shadow location manager before
        // the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** A returning user who closes the return-visit prompt and finds the search form filled in. */
    private static MainActivity form() {
        MainActivity activity = AppHost.startReturning();
        AppHost.click(activity.findViewById(R.id.smartPage));
        return filled(activity);
    }

    private static MainActivity filled(MainActivity activity) {
        // The form counts as filled only when all three spinners exist and each has an adapter.
        AppHost.idleUntil(() -> loaded(activity, R.id.catSpinner) && loaded(activity, R.id.stateSpinner)
                && loaded(activity, R.id.investmentSpinner));
        return activity;
    }

    private static boolean loaded(Activity activity, int spinner) {
        Spinner s = activity.findViewById(spinner);
        return s != null && s.getAdapter() != null;
    }

    /** Chooses the entry of the spinner's list that reads text. */
    private static void pick(Activity activity, int spinner, String text) {
        Spinner s = activity.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Matches on the drop-down row's text, not on item objects, so the text must equal the
            // label exactly. No match throws rather than leaving an old choice in place.
            if (((TextView) s.getAdapter().getDropDownView(i, null, s)).getText().toString().equals(text)) {
                s.setSelection(i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<String> shown(Activity activity) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.catSpinner, R.id.stateSpinner, R.id.investmentSpinner}) {
            // Reads the collapsed view each spinner shows, in category, state, investment order.
            shown.add(((TextView) ((Spinner) activity.findViewById(id)).getSelectedView()).getText().toString());
        }
        return shown;
    }

    private static MainActivity search(String category, String state, String investment) {
        MainActivity activity = form();
        pick(activity, R.id.catSpinner, category);
        pick(activity, R.id.stateSpinner, state);
        pick(activity, R.id.investmentSpinner, investment);
        AppHost.click(activity.findViewById(R.id.requestBtn));
        return activity;
    }

    /** The franchise names the results view shows, once the results have come. */
    private static List<String> results(Activity activity) {
        ListView list = activity.findViewById(R.id.resultsList);
        // Waits for the adapter, then idles once more so the rows are laid out. Only laid-out
        // children are read, so rows scrolled off screen are not in the list.
        AppHost.idleUntil(() -> list.getAdapter() != null);
        AppHost.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.franName)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.resultsList);
        list.setSelection(position);
        AppHost.idle();
        // setSelection scrolls the row into view, and children are indexed from the first visible
        // one: position 10 with row 8 first visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String myListCount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.myListNum)).getText().toString();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Lets the clock run, for animations. */
    private static void later(long millis) {
        // Advances the main looper's clock and runs whatever falls due in that time, such as
        // delayed animation steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown yet this returns an empty list, so contains() checks simply fail
        // instead of throwing.
        return dialog == null ? new ArrayList<>() : AppHost.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void phoneFormShowsTheMatchingFranchises() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Food & Beverage", "Arizona", "Under $50,000");
        assertEquals(Arrays.asList("Daybreak Bagel Co."), results(activity));
        assertTrue(texts(activity).contains("Food & Beverage - Arizona - Under $50,000"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletFormSearchesToo() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Automotive", "Texas", "$250,000 - $500,000");
        assertEquals(Arrays.asList("Gearwell Oil & Tire", "Shine Street Car Wash"), results(activity));
    }

    @Test
    public void countFollowsTheSlider() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = AppHost.startReturning();
        // Opens the count form directly through the push handler, with type Search2 and empty
        // fields.
        activity.PushNotification("Search2", "", "", "");
        AppHost.idleUntil(() -> activity.findViewById(R.id.franCountText) != null);
        TextView count = activity.findViewById(R.id.franCountText);
        View blocker = activity.findViewById(R.id.blocker);
        // The count is ready once it has text and the blocker view is hidden.
        AppHost.idleUntil(() -> count.getText().length() > 0 && blocker.getVisibility() != View.VISIBLE);
        View slider = activity.findViewById(R.id.rangeSeekBarTextColorWithCode);
        // The slider's private padding is read by reflection, and the track between the paddings
        // is taken as 200,000 dollars. With a width of 1000 and padding 50, one dollar is 0.0045
        // px and 60000 falls at x = 320.
        float pad = ReflectionHelpers.getField(slider, "padding");
        float perDollar = (slider.getWidth() - 2 * pad) / 200000f;
        // Grabbing at the right end moves the upper thumb down to 60,000; the later drag from the
        // left padding moves the lower thumb up to 42,000.
        drag(slider, slider.getWidth() - pad, pad + 60000 * perDollar);
        AppHost.idleUntil(() -> blocker.getVisibility() != View.VISIBLE);
        // An upper bound of 60,000 gives a count of five; raising the lower bound to 42,000
        // narrows it to three.
        assertEquals("5", count.getText().toString());
        drag(slider, pad, pad + 42000 * perDollar);
        AppHost.idleUntil(() -> blocker.getVisibility() != View.VISIBLE);
        assertEquals("3", count.getText().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void theTabletCountFormSearchesAndKeepsTheSearch() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = AppHost.startReturning();
        activity.PushNotification("Search2", "", "", "");
        filled(activity);
        pick(activity, R.id.catSpinner, "Automotive");
        pick(activity, R.id.stateSpinner, "Texas");
        pick(activity, R.id.investmentSpinner, "$250,000 - $500,000");
        AppHost.click(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Gearwell Oil & Tire", "Shine Street Car Wash"), results(activity));
        // A search from the count form is kept in history as category - state - investment.
        assertEquals(Arrays.asList("Automotive - Texas - $250,000 - $500,000"), new SearchHistoryClass(activity).getHistory());
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Sends down, move and up 50 ms apart at mid height, all stamped from one uptime value, so
        // the view sees a single drag. The idle call afterwards runs whatever the release posts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        AppHost.idle();
    }

    @Test
    public void refineSearchesAgainFromTheResults() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Food & Beverage", "Arizona", "Under $50,000");
        results(activity);
        AppHost.click(activity.findViewById(R.id.refineBtn));
        filled(activity);
        // Refine brings the form back with the previous picks, and only the category is changed
        // before searching again.
        assertEquals(Arrays.asList("Food & Beverage", "Arizona", "Under $50,000"), shown(activity));
        pick(activity, R.id.catSpinner, "Home Services");
        AppHost.click(activity.findViewById(R.id.requestBtn));
        assertEquals(Arrays.asList("Tidynest Cleaning", "Handy Harbor Repairs"), results(activity));
    }

    @Test
    public void tappingAResultOpensItsProfile() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Pet Services", "Texas", "Under $50,000");
        results(activity);
        ListView list = activity.findViewById(R.id.resultsList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The profile fills in after the click, and its Established line marks it as loaded.
        AppHost.idleUntil(() -> String.join("\n", texts(activity)).contains("Established: 2007"));
        assertTrue(String.join("\n", texts(activity)).contains("Investment: $45,000 - $150,000"));
    }

    @Test
    public void sortControlOrdersTheResultsAndFollowsANewSearch() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Food & Beverage", "California", "All Levels");
        // Shows the Best Match order first, then two re-sorts of the same four results chosen from
        // the sort spinner.
        assertEquals(Arrays.asList("Daybreak Bagel Co.", "Pepper & Pine Pizza", "Blendwell Smoothies", "Cocoa Lane Bakery"), results(activity));
        pick(activity, R.id.sortSpinner, "Name Z-A");
        assertEquals(Arrays.asList("Pepper & Pine Pizza", "Daybreak Bagel Co.", "Cocoa Lane Bakery", "Blendwell Smoothies"), results(activity));
        pick(activity, R.id.sortSpinner, "Investment High-Low");
        assertEquals(Arrays.asList("Cocoa Lane Bakery", "Pepper & Pine Pizza", "Daybreak Bagel Co.", "Blendwell Smoothies"), results(activity));
        AppHost.click(activity.findViewById(R.id.refineBtn));
        filled(activity);
        AppHost.click(activity.findViewById(R.id.requestBtn));
        // A new search from the refined form drops the chosen sort: Best Match is shown again and
        // its first result returns.
        assertEquals("Daybreak Bagel Co.", results(activity).get(0));
        assertEquals("Best Match", ((TextView) ((Spinner) activity.findViewById(R.id.sortSpinner)).getSelectedView()).getText().toString());
    }

    private static final String ADD_HINT = "Tap the box beside a business to add it to My List.";
    private static final String OPEN_HINT = "Tap a business to see its details.";

    @Test
    public void coachMarksShowOverTheFirstResultsOnly() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Pet Services", "Texas", "Under $50,000");
        results(activity);
        later(2000);
        assertTrue(texts(activity).contains(ADD_HINT));
        // Each overlay page is dismissed by a tap, and later() gives its fade time to run.
        AppHost.click(activity.findViewById(R.id.overlayPage1));
        later(2000);
        assertFalse(texts(activity).contains(ADD_HINT));
        assertTrue(texts(activity).contains(OPEN_HINT));
        AppHost.click(activity.findViewById(R.id.overlayPage2));
        later(2000);
        // The second page needs two taps before the open hint goes.
        AppHost.click(activity.findViewById(R.id.overlayPage2));
        later(2000);
        assertFalse(texts(activity).contains(OPEN_HINT));
        AppHost.click(activity.findViewById(R.id.refineBtn));
        filled(activity);
        AppHost.click(activity.findViewById(R.id.requestBtn));
        results(activity);
        later(2000);
        // A second search in the same run shows neither hint.
        assertFalse(texts(activity).contains(ADD_HINT) || texts(activity).contains(OPEN_HINT));
    }

    @Test
    public void tickingAResultAddsItToMyListAndUntickingRemovesIt() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Pet Services", "Texas", "Under $50,000");
        results(activity);
        CheckBox box = row(activity, 0).findViewById(R.id.checkBox);
        AppHost.click(box);
        assertEquals("1", myListCount(activity));
        AppHost.click(activity.findViewById(R.id.myListBtn));
        AppHost.idleUntil(() -> activity.findViewById(R.id.myListListView) != null
                && AppHost.texts(activity.findViewById(R.id.myListListView)).contains("Wagging Tails Grooming"));
        AppHost.click(activity.findViewById(R.id.closeBtn));
        AppHost.click(box);
        // An empty list shows an empty count, not "0".
        assertEquals("", myListCount(activity));
        AppHost.click(activity.findViewById(R.id.myListBtn));
        // With nothing ticked, My List opens a dialog rather than the list screen.
        assertTrue(dialogTexts().contains("My List Is Empty"));
    }

    @Test
    public void theEleventhAddShowsTheCapAlert() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = form();
        // Submitting the untouched form gives enough results for eleven rows.
        AppHost.click(activity.findViewById(R.id.requestBtn));
        results(activity);
        for (int i = 0; i < 10; i++) {
            // row() scrolls each result into view before its box is ticked, since only visible
            // rows have views.
            AppHost.click(row(activity, i).findViewById(R.id.checkBox));
        }
        assertEquals("10", myListCount(activity));
        CheckBox eleventh = row(activity, 10).findViewById(R.id.checkBox);
        AppHost.click(eleventh);
        assertTrue(dialogTexts().contains("My List Is Full"));
        // The refused tick is rolled back on the box itself as well as in the count.
        assertFalse(eleventh.isChecked());
        assertEquals("10", myListCount(activity));
    }

    @Test
    public void aSearchWithNoMatchWidensAndSaysSo() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Automotive", "California", "Under $50,000");
        assertEquals(Arrays.asList("Gearwell Oil & Tire", "Shine Street Car Wash"), results(activity));
        assertTrue(dialogTexts().contains("No Results"));
        SearchHistoryClass last = new SearchHistoryClass(activity);
        // The stored last search keeps a category and a state value but has both investment bounds
        // empty, matching the wider results shown above.
        assertEquals(Arrays.asList("6", "CA", "", ""), Arrays.asList(last.getLastSearchCat(activity),
                last.getLastSearchState(activity), last.getLastSearchInvestmentMin(activity), last.getLastSearchInvestmentMax(activity)));
    }

    @Test
    public void theLastSearchPreselectsTheForm() {
        AppHost.backend();
        denyLocation();
        MainActivity activity = search("Retail", "Texas", "$100,000 - $250,000");
        results(activity);
        AppHost.click(activity.findViewById(R.id.menuBtn));
        ListView menu = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuListItem) menu.getItemAtPosition(i)).getTitle().equals("Find Businesses")) {
                // The item is clicked with a null view, so only the position reaches the listener.
                menu.performItemClick(null, i, i);
            }
        }
        filled(activity);
        // The form is preselected from the last search, not reset.
        assertEquals(Arrays.asList("Retail", "Texas", "$100,000 - $250,000"), shown(activity));
    }

    @Test
    public void anAllowedLocationPreselectsTheStateOfANewSearcher() {
        AppHost.backend();
        allowLocation(29.76, -95.37);
        // Houston's coordinates give Texas as the preselected state.
        assertEquals("Texas", shown(form()).get(1));
    }

    @Test
    public void aGeoReplyThatIsNotJsonLeavesCaliforniaPreselected() {
        AppHost.backend();
        // garble makes the "geo" reply unreadable as JSON, and the state falls back to California.
        backend.Backend.garble("geo");
        allowLocation(29.76, -95.37);
        assertEquals("California", shown(form()).get(1));
    }

    @Test
    public void withoutALocationFixALookupReplyThatIsNotJsonLeavesCaliforniaPreselected() {
        AppHost.backend();
        // No location fix is set, so the form relies on the "netacuity" lookup, whose reply is
        // garbled here.
        backend.Backend.garble("netacuity");
        assertEquals("California", shown(form()).get(1));
    }

    @Test
    public void openingTheFormAgainStartsNoMoreRequestThreads() {
        AppHost.backend();
        MainActivity activity = form();
        // The thread count and lookup hits are taken after the first form is filled, so that
        // form's own threads are part of the baseline.
        int threads = requestThreads(), lookups = backend.Backend.hits("netacuity");
        AppHost.menu(activity, "Find Businesses");
        // A new netacuity hit shows the reopened form has sent its requests before the threads are
        // counted again.
        AppHost.idleUntil(() -> backend.Backend.hits("netacuity") > lookups);
        filled(activity);
        assertEquals(threads, requestThreads());
    }

    /** The live network threads of the app's Volley request queues. */
    private static int requestThreads() {
        int threads = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts live NetworkDispatcher instances among every thread the JVM reports; each
            // running Volley queue has its own dispatcher threads.
            if (thread.isAlive() && thread instanceof com.android.volley.NetworkDispatcher) {
                threads++;
            }
        }
        return threads;
    }
}
