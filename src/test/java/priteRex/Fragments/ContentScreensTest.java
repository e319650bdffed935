/*
 * Drives the content screens of a returning MainActivity, opened from the menu or through
 * PushNotification, and checks what the backend's replies put on screen. The checks read views,
 * dialogs, the log, the clipboard or the receivers still registered. Several tests close the
 * screen, or take the network away, while a request is pending, and then check that the late reply
 * or failure leaves the app usable. offline() and AppHost.host() are paired to cut and restore
 * connectivity within one test.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import priteRex.Classes.CartClass;

/** The screens that show the backend's content: contact, feedback, news, trends, profiles, SmartPicks and video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentScreensTest {

    /**
     * Looks through everything logged under the tag "FBOApps" for a message naming feedback.php;
     * the tests use it to tell whether a feedback request was sent.
     */
    private static boolean feedbackSent() {
        return ShadowLog.getLogsForTag("FBOApps").stream().anyMatch(log -> log.msg.contains("feedback.php"));
    }

    /** The device's networks drop, as out of range; AppHost.host() brings them back. */
    private static void offline(MainActivity activity) {
        // Both Wi-Fi and mobile are marked DISCONNECTED and unavailable, so no network type
        // reports a connection.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void feedbackReachesTheBackendAndItsAnswerShows() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, "Contact Us / Feedback");
        // The first send happens with the field still empty, and the assert below requires that
        // nothing reaches feedback.php.
        AppHost.click(activity.findViewById(R.id.InquiryBtn));
        AppHost.click(activity.findViewById(R.id.feedbackBtn));
        assertFalse(feedbackSent());

        ((EditText) activity.findViewById(R.id.feedback)).setText("#1 app: easy to use & quick");
        AppHost.click(activity.findViewById(R.id.feedbackBtn));
        // The reply arrives as a dialog, whose title, message and button text must appear in
        // exactly this order.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Feedback", "Thank you for your feedback!", "Continue"),
                AppHost.texts(answer.getWindow().getDecorView()));
        AppHost.click(((AlertDialog) answer).getButton(AlertDialog.BUTTON_POSITIVE));
        // After Continue, the feedback field must be empty again.
        assertEquals("", ((EditText) activity.findViewById(R.id.feedback)).getText().toString());
    }

    @Test
    public void feedbackAnsweredAfterTheScreenClosedIsConfirmedWithoutACrash() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, "Contact Us / Feedback");
        AppHost.click(activity.findViewById(R.id.InquiryBtn));
        ((EditText) activity.findViewById(R.id.feedback)).setText("Easy to use");
        AppHost.click(activity.findViewById(R.id.feedbackBtn));
        // The screen is closed while the request is still pending. The one-second idle lets the
        // close run before the reply's dialog is awaited and dismissed.
        AppHost.click(activity.findViewById(R.id.closeBtn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void fortyTapsOnTheContactHeaderClipTheTokenMarkedSensitive() {
        AppHost.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", 0).edit().putString("token", "device-token").commit();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, "Contact Us");
        View header = activity.findViewById(R.id.contactHeaderText);
        // Forty taps on the header must place the stored token on the clipboard, with the
        // description's IS_SENSITIVE extra set to true.
        for (int i = 0; i < 40; i++) {
            header.performClick();
        }
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("device-token", clip.getItemAt(0).getText().toString());
        assertTrue(clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
    }

    @Test
    public void newsTabsLoadTheirListsAndAnArticleOpensWithItsUrl() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        activity.PushNotification("News", "", "", "");
        // Idling runs the pending fragment transaction, so newsList exists before it is looked up.
        AppHost.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.newsList);
        AppHost.idleUntil(() -> AppHost.texts(list).contains("Franchise openings rise for the third year"));
        AppHost.click(activity.findViewById(R.id.researchBtn));
        AppHost.idleUntil(() -> AppHost.texts(list).contains("Financing your first franchise"));
        // After a tab switch and a reload, the list must carry exactly two item decorations.
        assertEquals(2, list.getItemDecorationCount());
        AppHost.click(activity.findViewById(R.id.trendsBtn));
        AppHost.idleUntil(() -> AppHost.texts(list).contains("Fitness rebounds"));

        // The second row of the Trends tab must load the news/7 address into the web view.
        AppHost.click(list.getChildAt(1));
        assertEquals(MainActivity.urlPrefix + "news/7",
                shadowOf((WebView) activity.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
    }

    @Test
    public void newsAnsweredAfterTheUserLeftIsDroppedWithoutACrash() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        activity.PushNotification("News", "", "", "");
        // Running the pending transactions makes the News fragment findable at once, before its
        // request is answered.
        activity.getFragmentManager().executePendingTransactions();
        Fragment news = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Back, with the screen's slide-out run to its end before the reply comes in.
        activity.getFragmentManager().popBackStackImmediate();
        ((Animator) ReflectionHelpers.callInstanceMethod(news, "getAnimatingAway")).end();
        // The wait ends when anything is logged under the tag "news", which this test takes as the
        // late reply having been handled. The fragment must by then be detached.
        AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("news").isEmpty());
        assertFalse(news.isAdded());
    }

    @Test
    public void trendsFillTheirListsAndBarsAndOpenAFranchise() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, "Trends");
        RecyclerView mostActive = (RecyclerView) activity.findViewById(R.id.mostActiveList);
        AppHost.idleUntil(() -> mostActive.getAdapter() != null);
        // Each of the three lists must hold five entries, and the first category bar must read
        // Food & Beverage at 33%.
        assertEquals(5, mostActive.getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.biggestGainerList)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.newFranList)).getAdapter().getItemCount());
        assertEquals("Food & Beverage", ((TextView) activity.findViewById(R.id.catName1)).getText().toString());
        assertEquals("33%", ((TextView) activity.findViewById(R.id.catNum1)).getText().toString());
        assertEquals("Wagging Tails Grooming", ((TextView) activity.findViewById(R.id.catText2)).getText().toString());

        // Tapping the first most-active entry must open that franchise's profile.
        AppHost.click(mostActive.getChildAt(0));
        AppHost.idleUntil(() -> AppHost.texts(activity.findViewById(R.id.franName)).contains("Daybreak Bagel Co."));

        // After going back, the lists are rebuilt, so the wait is for a new adapter before the
        // five entries are counted again.
        activity.getFragmentManager().popBackStack();
        AppHost.idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TrendsFragment
                && ((RecyclerView) activity.findViewById(R.id.mostActiveList)).getAdapter() != null);
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.mostActiveList)).getAdapter().getItemCount());
    }

    @Test
    public void aProfileShowsTheFiguresOfItsFranchise() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        activity.PushNotification("Profile", "10005", "", "");
        AppHost.idle();
        TextView figures = (TextView) activity.findViewById(R.id.franFigures);
        // The figures text fills in after the reply, so the test waits until it is non-empty. Only
        // its first two lines and its last line are fixed.
        AppHost.idleUntil(() -> figures.getText().length() > 0);
        assertEquals("Ironleaf Fitness", ((TextView) activity.findViewById(R.id.franName)).getText().toString());
        assertTrue(figures.getText().toString().startsWith("Investment: $120,000 - $750,000\nFranchise Fee: $42,500\n"));
        assertTrue(figures.getText().toString().endsWith("\nCategory: Health & Fitness"));
    }

    @Test
    public void smartPicksFindByNameAndGroupThePicksByCategory() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        // smartText is used as the menu title for the SmartPicks screen.
        AppHost.menu(activity, activity.smartText);
        AppHost.click(activity.findViewById(R.id.popup));
        ((EditText) activity.findViewById(R.id.fran_name_text)).setText("pizza");
        // Moving the main looper on by a second lets the search started by typing run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView found = (RecyclerView) activity.findViewById(R.id.smartlist);
        AppHost.idleUntil(() -> found.getAdapter() != null);
        assertEquals(Arrays.asList("Pepper  Pine Pizza"), AppHost.texts(found));

        AppHost.click(found.getChildAt(0));
        AppHost.click(activity.findViewById(R.id.viewPicksBTN));
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.ParentRecyclerView);
        AppHost.idleUntil(() -> groups.getAdapter() != null);
        // The groups list starts with a category header followed by its franchises, and only the
        // first four texts are compared.
        assertEquals(Arrays.asList("Food & Beverage", "Daybreak Bagel Co.", "Blendwell Smoothies", "Cocoa Lane Bakery"),
                AppHost.texts(groups).subList(0, 4));

        // Start Over must hide both the name results and the grouped picks.
        AppHost.click(activity.findViewById(R.id.startoverBtn));
        assertFalse(found.isShown());
        assertFalse(groups.isShown());
    }

    @Test
    public void smartPicksOpenWithoutANetworkAndAFailedSearchLeavesTheScreenFree() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        // An entry is put in My List before going offline, and the screen is then opened by a
        // push.
        new CartClass(activity).addToCart("10001", "10001", "", "", "", "", "", "", "true", activity);
        offline(activity);
        activity.PushNotification("Recommend_none", "", "", "");
        AppHost.idle();
        View screen = activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        AppHost.click(screen.findViewById(R.id.popup));
        EditText name = (EditText) screen.findViewById(R.id.fran_name_text);
        name.setText("pizza");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A search that fails for lack of a network must leave the blocker hidden.
        assertFalse(screen.findViewById(R.id.blocker).isShown());

        // With the network back, the same text is set again to trigger a new search.
        AppHost.host();
        name.setText("pizza");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView found = (RecyclerView) screen.findViewById(R.id.smartlist);
        AppHost.idleUntil(() -> found.getAdapter() != null && found.getChildCount() > 0);
        AppHost.click(found.getChildAt(0));
        // The network is cut again just before View Picks, and the blocker must still end up
        // hidden.
        offline(activity);
        AppHost.click(screen.findViewById(R.id.viewPicksBTN));
        assertFalse(screen.findViewById(R.id.blocker).isShown());
    }

    @Test
    public void closingSmartPicksRightAfterTypingSearchesNoMore() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, activity.smartText);
        View screen = activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        AppHost.click(screen.findViewById(R.id.popup));
        ((EditText) screen.findViewById(R.id.fran_name_text)).setText("pizza");
        // The clock is moved on 600 ms after typing, and the screen is then closed. Two more
        // seconds of idling must not bring SmartPicks back into the container.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        screen.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SmartPicksFragment);
    }

    @Test
    public void theVideoScreenPreparesItsPlayerForTheGivenUrl() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        String url = MainActivity.urlPrefix + "videos/welcome.mp4";
        activity.PushNotification("Video", url, "Welcome", "");
        AppHost.idle();
        PlayerView player = (PlayerView) activity.findViewById(R.id.player_view);
        // The player's current item must point at the pushed address, and it must be set to play
        // as soon as it is ready.
        assertEquals(url, player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayer().getPlayWhenReady());
    }

    /** Whether a player still follows the device's volume, as a live player does. */
    private static boolean playerLive() {
        // Scans every receiver registered on the application for one that listens to volume
        // changes.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Test
    public void theVideoPlayerIsReleasedWhenAnotherScreenOpensOverIt() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        activity.PushNotification("Video", MainActivity.urlPrefix + "videos/welcome.mp4", "Welcome", "");
        AppHost.idle();
        assertTrue(playerLive());
        activity.PushNotification("News", "", "", "");
        // The one-second idle lets the News screen replace the video screen. Once News is on top,
        // no volume receiver may remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsFragment);
        assertFalse(playerLive());
    }
}
