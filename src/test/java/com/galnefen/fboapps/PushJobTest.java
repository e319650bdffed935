/*
 * Plays FCM by calling the messaging service's onNewToken and onMessageReceived directly, then
 * reads the notifications recorded by Robolectric's NotificationManager shadow. A tap is followed
 * through PushActivity, whose next started intent either goes to a running MainActivity through
 * newIntent or builds a fresh one when the app counts as closed. The tests check the
 * notification's texts, the menu badge, the kept message and the screen each push type opens.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import priteRex.Classes.CartClass;

/** FCM (played by the test) hands a push to the service; its notification leads back into the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobTest {

    /** A returning user's app, kept as a controller so that the notification's tap can reach it. */
    private static ActivityController<MainActivity> start() {
        // This repeats AppHost.startReturning's setup but keeps the ActivityController. That lets
        // tap deliver a new intent to this same activity instead of starting another one.
        AppHost.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", 0).edit()
                .putString("firstRunCheck", "false").commit();
        AppHost.host();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        return app;
    }

    private static void push(String type, String data) {
        // Each push gets a fresh service. The message carries the type and data that pick what the
        // tap opens, plus the title and ticker text the notification shows.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", type).addData("data", data)
                        .addData("title", "New for you").addData("tickerText", "Fitness franchises in California")
                        .addData("eVar33", "campaign-7").build());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The user taps the notification: PushActivity starts and brings MainActivity forward. */
    private static void tap(Notification notification, ActivityController<MainActivity> app) {
        // The notification's PendingIntent is read back as the intent it wraps, and PushActivity
        // starts with it as the system would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        // The intent PushActivity starts next reaches the running MainActivity as a new intent.
        app.newIntent(shadowOf(push).getNextStartedActivity());
        AppHost.idle();
    }

    @Test
    public void aSearchPushIsNotifiedAndItsTapShowsThoseResults() {
        ActivityController<MainActivity> app = start();
        push("Search", "2,50000,100000,CA");

        Notification notification = notifications().get(0);
        assertEquals("New for you", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fitness franchises in California", shadowOf(notification).getContentText().toString());
        // One unread push shows a badge count of 1 on the menu button.
        assertEquals("1", ((TextView) app.get().findViewById(R.id.menuBadgeNum)).getText().toString());

        tap(notification, app);
        final ListView results = (ListView) app.get().findViewById(R.id.resultsList);
        AppHost.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertTrue(AppHost.texts(app.get().getWindow().getDecorView()).contains("Search Results"));
        // Opening the push's screen hides the badge.
        assertFalse(((TextView) app.get().findViewById(R.id.menuBadgeNum)).isShown());
    }

    @Test
    public void aPushThatArrivesWhileTheAppIsClosedIsKeptAndItsTapOpensItsScreen() {
        AppHost.backend();
        // With MainActivity's static activity field cleared, there is no running activity left for
        // the push to reach, as when the app is closed.
        ReflectionHelpers.setStaticField(MainActivity.class, "activity", null);
        push("Profile", "10001");

        assertEquals(1, notifications().size());
        // The push is kept as a message whose name is its ticker text.
        assertEquals("Fitness franchises in California",
                new CartClass(RuntimeEnvironment.getApplication()).getMessages().get(0).getName());

        Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        // The first-run flag and device extras are set only now, before MainActivity starts from
        // PushActivity's intent, as a returning user's launch would have them.
        RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", 0).edit()
                .putString("firstRunCheck", "false").commit();
        AppHost.host();
        final MainActivity app = Robolectric.buildActivity(MainActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
        // The Profile push carries the bagel franchise's id, and its tap should end on
        // ProfileFragment.
        AppHost.idleUntil(() -> app.getFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof priteRex.Fragments.ProfileFragment);
    }

    @Test
    public void anIdPushOpensTheIdScreenWithVersionTokenAndMarketingId() {
        ActivityController<MainActivity> app = start();
        // The token arrives before the ID push so that the screen the push opens has a token to
        // show.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7");
        push("ID", "");

        tap(notifications().get(0), app);
        List<String> texts = AppHost.texts(app.get().findViewById(R.id.fragment_container));
        assertTrue(texts.contains("Version = 4.4.5"));
        assertTrue(texts.contains("Token = token-7"));
        // The marketing id must be set, not shown as the text null.
        assertFalse(texts.contains("MarkingID = null"));
    }
}
