/*
 * Opens each screen of the app the way a user or a push reaches it, one parameterized run per row
 * of screens(). Each row holds a display name, Robolectric device qualifiers, the class expected
 * on top, and a Way, which is a chain of steps built by nesting the helpers. For example, "alerts:
 * add" stores a token, opens Business Alerts from the menu, waits for FranchiseAlertsFragment and
 * taps its add button. opens() sets the qualifiers, prepares the backend, starts MainActivity,
 * runs the Way and then checks either the activity started by an intent or the fragment shown in
 * the container.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import priteRex.Classes.CartClass;
import priteRex.Fragments.*;

/** Every screen opens the way the app reaches it, and shows its view with its replies in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    /**
     * One step, or a chain of nested steps, that drives a started MainActivity toward a screen; it
     * may throw because some steps wait or read JSON.
     */
    interface Way {
        void open(MainActivity activity) throws Exception;
    }

    /**
     * Qualifier strings pick the layouts: the same "Find Businesses" menu entry is expected to
     * show FindFranchiseB on the phone width and FindFranchise on the tablet width.
     */
    private static final String PHONE = "w360dp-h640dp-xhdpi";
    private static final String TABLET = "w800dp-h1280dp-mdpi";
    /** A phone on the app's first run, before the terms are accepted. */
    private static final String FIRST_RUN = "w360dp-h640dp-port-xhdpi";

    private final String qualifiers;
    private final Class<?> screen;
    private final Way way;

    /**
     * The name is only used by the runner's "{0}" display label, so it is not stored.
     */
    public ScreensTest(String name, String qualifiers, Class<?> screen, Way way) {
        this.qualifiers = qualifiers;
        this.screen = screen;
        this.way = way;
    }

    /**
     * Packs a row in the same order as the constructor's parameters, which is what the
     * parameterized runner relies on.
     */
    private static Object[] screen(String name, String qualifiers, Class<?> screen, Way way) {
        return new Object[]{name, qualifiers, screen, way};
    }

    /**
     * Opens a screen through the side menu entry with this exact title.
     */
    private static Way menu(final String title) {
        return a -> a.menuClick(title);
    }

    /**
     * Feeds an incoming push of the given type and data to the activity, with a fixed message text
     * and an empty last argument.
     */
    private static Way push(final String type, final String data) {
        return a -> a.PushNotification(type, data, "A message", "");
    }

    /**
     * Runs the earlier step, waits until a fragment of class on is in the container with its view
     * built, and then taps the view with this id inside that fragment's view.
     */
    private static Way click(final Class<?> on, final int id, final Way first) {
        return a -> {
            first.open(a);
            // The wait is needed because the fragment from the earlier step does not have a view
            // yet, and top() returns null until it does.
            AppHost.idleUntil(() -> top(a, on) != null);
            AppHost.click(top(a, on).getView().findViewById(id));
        };
    }

    /**
     * Puts one franchise in My List before the next step, so the My List rows have an entry to
     * show and a request button to tap.
     */
    private static Way withCart(final Way then) {
        return a -> {
            new CartClass(a).addToCart("10001", "10001", "Daybreak Bagel Co.", "", "$45,000", "$320,000", "", "", "true", a);
            then.open(a);
        };
    }

    /**
     * Stores a device token in the "FranCostPref" preferences with commit(), so it is written
     * before the next step runs; the Business Alerts rows start this way.
     */
    private static Way withToken(final Way then) {
        return a -> {
            a.getSharedPreferences("FranCostPref", 0).edit().putString("token", "device-token").commit();
            then.open(a);
        };
    }

    /**
     * Runs a search with all eleven filters empty, waits until the results list has an adapter,
     * and only then runs the next step, so later steps can read or tap the results.
     */
    private static Way searched(final Way then) {
        return a -> {
            a.search("", "", "", "", "", "", "", "", "", "", "");
            ListView results = a.findViewById(R.id.resultsList);
            AppHost.idleUntil(() -> results.getAdapter() != null);
            then.open(a);
        };
    }

    /**
     * The "{0}" pattern labels each run with the first element of its row.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The rows may repeat a screen class reached by different paths (SmartPicksFragment from
        // the menu and from a push). The last row has a null Way and is handled separately in
        // opens().
        return Arrays.asList(
                screen("first start: terms", FIRST_RUN, DisclaimerFragment.class, a -> { }),
                screen("terms accepted: first-run help", FIRST_RUN, OnBoarding.class,
                        click(DisclaimerFragment.class, R.id.Footer, a -> { })),
                screen("return visit prompt", PHONE, Startup2.class, a -> { }),
                screen("menu Find Businesses (phone)", PHONE, FindFranchiseB.class, menu("Find Businesses")),
                screen("menu Find Businesses (tablet)", TABLET, FindFranchise.class, menu("Find Businesses")),
                screen("menu recommendations, nothing saved", PHONE, SmartPicksFragment.class, menu("Recommended For You")),
                screen("menu Startup Quiz", PHONE, WebFragment.class, menu("Startup Quiz")),
                screen("menu Trends", PHONE, TrendsFragment.class, menu("Trends")),
                screen("menu My List", PHONE, MyListFragment.class, withCart(menu("My List"))),
                screen("menu Inquiry History (tablet)", TABLET, InquiryHistoryFragment.class, menu("Inquiry History")),
                screen("menu Business Alerts", PHONE, FranchiseAlertsFragment.class, withToken(menu("Business Alerts"))),
                screen("menu Contact Us / Feedback", PHONE, ContactFeedbackFragment.class, menu("Contact Us / Feedback")),
                screen("menu Contact Us (tablet)", TABLET, ContactUsFragment.class, menu("Contact Us")),
                screen("menu Privacy / Terms of Use", PHONE, DisclaimerFragment.class, menu("Privacy / Terms of Use")),
                screen("menu How It Works", PHONE, priteRex.Fragments.Help.class, menu("How It Works")),
                screen("push Profile", PHONE, ProfileFragment.class, push("Profile", "10001")),
                screen("push Search2", PHONE, FindFranchiseNum.class, push("Search2", "")),
                screen("push Recommend_none", PHONE, SmartPicksFragment.class, push("Recommend_none", "")),
                screen("push Blog", PHONE, BlogFragment.class, push("Blog", "")),
                screen("push Video", PHONE, VideoFragment.class, a -> a.PushNotification("Video", MainActivity.urlPrefix + "video.mp4", "A video", "")),
                screen("push Web", PHONE, WebFragment.class, a -> a.PushNotification("Web", MainActivity.blogUrl, "", "")),
                screen("push News", PHONE, NewsFragment.class, push("News", "")),
                screen("push Facebook", PHONE, FacebookFragment.class, push("Facebook", "")),
                screen("push Feedback", PHONE, FeedbackFragment.class, push("Feedback", "")),
                screen("push ID", PHONE, IDFragment.class, push("ID", "")),
                screen("first results: coach marks", PHONE, OverlayHelp1.class, searched(a -> { })),
                screen("results: Refine", PHONE, find_franchise_popup.class, searched(a -> AppHost.click(a.findViewById(R.id.refineBtn)))),
                screen("results: tap a franchise", PHONE, ProfileFragment.class, searched(a -> {
                    // Builds the view for row 0 from the adapter and reports it as clicked at
                    // position 0 with id 0, which is what the list's item-click listener receives.
                    ListView results = a.findViewById(R.id.resultsList);
                    results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
                })),
                screen("search form: talk button", PHONE, TalkSearch.class, a -> {
                    // Set before the menu click, so the search form that opens afterwards already
                    // sees the value when it is built.
                    a.voiceAB = "B";
                    a.menuClick("Find Businesses");
                    AppHost.idleUntil(() -> top(a, FindFranchiseB.class) != null);
                    AppHost.click(top(a, FindFranchiseB.class).getView().findViewById(R.id.talkBtn));
                }),
                screen("alerts: add", PHONE, AddAlertFragment.class,
                        click(FranchiseAlertsFragment.class, R.id.addBtn, withToken(menu("Business Alerts")))),
                screen("alerts: notifications", PHONE, NotificationFragment.class,
                        click(FranchiseAlertsFragment.class, R.id.noteBtn, withToken(menu("Business Alerts")))),
                screen("My List: request information", PHONE, LeadFormFragment.class,
                        click(MyListFragment.class, R.id.requestBtn, withCart(menu("My List")))),
                screen("My List in the EU: consent", PHONE, EUPopup.class,
                        click(MyListFragment.class, R.id.requestBtn, withCart(a -> {
                            // Set before My List opens; with it, this row expects the request
                            // button to lead to EUPopup instead of the LeadFormFragment expected
                            // by the row above.
                            a.inEU = true;
                            a.menuClick("My List");
                        }))),
                screen("news: an article", PHONE, NewsProfileFragment.class, a -> {
                    a.menuClick("Franchise News");
                    // The wait needs both the fragment and at least one laid-out child in the news
                    // list, because the next step taps child 0.
                    AppHost.idleUntil(() -> top(a, NewsFragment.class) != null && ((androidx.recyclerview.widget.RecyclerView)
                            top(a, NewsFragment.class).getView().findViewById(R.id.newsList)).getChildCount() > 0);
                    AppHost.click(((androidx.recyclerview.widget.RecyclerView) top(a, NewsFragment.class).getView()
                            .findViewById(R.id.newsList)).getChildAt(0));
                }),
                screen("notification tapped", PHONE, PushActivity.class, null));
    }

    /** The screen of that class shown in the container, or null. */
    static Fragment top(MainActivity activity, Class<?> type) {
        // Reads whatever fragment currently fills the container; it may be of another class or
        // null.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // isInstance returns false for null, so an empty container also yields null. A fragment of
        // the right class whose view is not built yet counts as absent as well.
        return type.isInstance(fragment) && fragment.getView() != null ? fragment : null;
    }

    @Test
    public void opens() throws Exception {
        // Set before the backend and activity start, so resources resolve for this device from the
        // first screen on.
        RuntimeEnvironment.setQualifiers(qualifiers);
        AppHost.backend();
        if (screen == PushActivity.class) {
            AppHost.start();
            Activity push = Robolectric.buildActivity(PushActivity.class).setup().get();
            assertNotNull(push.findViewById(R.id.copyrightText));
            assertTrue(shadowOf(push).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
            return;
        }
        // Only the FIRST_RUN qualifier string selects a first start. In the rows, a first start
        // shows DisclaimerFragment while a returning start shows Startup2.
        final MainActivity activity = qualifiers.equals(FIRST_RUN) ? AppHost.start() : AppHost.startReturning();
        way.open(activity);
        // When the expected screen is an Activity, the Way only records an intent. The intent's
        // class is checked, and then the activity is built from that same intent to prove it
        // starts.
        if (Activity.class.isAssignableFrom(screen)) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertTrue(started.getComponent().getClassName().equals(screen.getName()));
            Activity opened = Robolectric.buildActivity(screen.asSubclass(Activity.class), started).setup().get();
            assertNotNull(opened.getWindow().getDecorView());
            return;
        }
        // After the screen appears, the looper keeps running for one more second in 20 ms steps.
        // The final assert then fails if a later reply replaced or closed the screen.
        AppHost.idleUntil(() -> top(activity, screen) != null);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(20);
        }
        assertNotNull(top(activity, screen));
    }
}
