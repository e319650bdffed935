/*
 * Drives the business-alerts screen as a user would, on a Robolectric phone or tablet. The side
 * menu opens the screen, and the add form (or the tablet's inline form) saves an alert named from
 * three spinners. Its switch turns alerts on and off and changes the menu icon, and its inbox
 * lists pushed messages. Most tests first hand the app a push token through the messaging service;
 * without one the screen shows a Play Services dialog and closes. Lists and spinners fill only
 * after requests answer, so the helpers poll with AppHost.idleUntil.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.MenuListItem;
import com.galnefen.fboapps.MyFirebaseMessagingService;
import com.galnefen.fboapps.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import priteRex.Classes.CartClass;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

/** Business alerts (list, add, on/off) and the notification inbox behind the alerts screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FranchiseAlertsJobTest {

    /** A returning user whose device FCM gave a push token. */
    private static MainActivity startWithToken() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        // The token is handed over after the activity has started, through a service that
        // setupService builds with its lifecycle run, so the app receives it the way a later FCM
        // callback would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7");
        return activity;
    }

    /** Taps the side-menu entry with this title. */
    private static void menu(MainActivity activity, String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((MenuListItem) drawer.getItemAtPosition(i)).getTitle().equals(title)) {
                // There is no break, so every entry with the title is clicked, each through a
                // freshly built row view. The idle call after the loop then runs the fragment
                // change that the click posts.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        AppHost.idle();
    }

    private static View screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Opens the alerts screen and waits for the stand-in's list. */
    private static View openAlerts(MainActivity activity) {
        menu(activity, "Business Alerts");
        final View alerts = screen(activity);
        // The list gets an adapter only once the alerts reply has been handled, so a null adapter
        // means still loading, not zero alerts.
        AppHost.idleUntil(() -> ((ListView) alerts.findViewById(R.id.alertList)).getAdapter() != null);
        return alerts;
    }

    /** Waits for a spinner's choices and picks one, as a user would. */
    private static Object pick(View form, int spinnerId, int position) {
        final Spinner spinner = (Spinner) form.findViewById(spinnerId);
        // The choices come from a request, so setSelection before the adapter exists would have
        // nothing to select. The idle call lets the selection listener run before the chosen item
        // is read back.
        AppHost.idleUntil(() -> spinner.getAdapter() != null);
        spinner.setSelection(position);
        AppHost.idle();
        return spinner.getSelectedItem();
    }

    /** Picks a category, a state and an investment; the name the alert gets from them. */
    private static String alertTitle(View form) {
        // Uses fixed positions 2, 4 and 2, joined with " - " as in "Food & Beverage - Arizona -
        // Under $50,000". These picks must be made before the alert is submitted for the listed
        // title to match.
        return ((Category) pick(form, R.id.catSpinner, 2)).getCategory() + " - "
                + ((State) pick(form, R.id.stateSpinner, 4)).getState() + " - "
                + ((Investment) pick(form, R.id.investmentSpinner, 2)).getInvestment();
    }

    private static boolean alertsEntryActive(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            MenuListItem item = (MenuListItem) drawer.getItemAtPosition(i);
            if (item.getTitle().equals("Business Alerts")) {
                // Only the first entry titled Business Alerts is checked, and it counts as active
                // only when its icon is the menualertsactive drawable.
                return item.getIcon() == R.drawable.menualertsactive;
            }
        }
        throw new AssertionError("no alerts entry");
    }

    @Test
    public void aTokenFromFcmLetsThePhoneUserAddAnAlertThatTheListShows() {
        MainActivity activity = startWithToken();
        View alerts = openAlerts(activity);
        assertTrue(AppHost.texts(alerts).contains("You have no alerts."));

        AppHost.click(alerts.findViewById(R.id.addBtn));
        View form = screen(activity);
        // On the phone the add button swaps in a separate AddAlertFragment; the tablet test below
        // uses the inline form instead.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddAlertFragment);
        String title = alertTitle(form);
        AppHost.click(form.findViewById(R.id.requestBtn));

        // The list is looked up again on every poll, since after the form is saved the container
        // is refilled and the list may not exist yet. A count of exactly one is the new alert.
        AppHost.idleUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.alertList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        assertTrue(AppHost.texts(screen(activity)).contains(title));
        assertFalse(AppHost.texts(screen(activity)).contains("You have no alerts."));
    }

    @Test
    public void theAddFormPreselectsTheStateTheDeviceIsIn() {
        // The Houston fix goes to the shadow location manager before the app starts, so the add
        // form can read it.
        Location houston = new Location(LocationManager.GPS_PROVIDER);
        houston.setLatitude(29.76);
        houston.setLongitude(-95.37);
        houston.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(houston);
        MainActivity activity = startWithToken();
        AppHost.click(openAlerts(activity).findViewById(R.id.addBtn));

        final Spinner state = (Spinner) screen(activity).findViewById(R.id.stateSpinner);
        // Polls because the selection is applied after the spinner's choices load; a spinner with
        // nothing selected returns null, which the first check guards.
        AppHost.idleUntil(() -> state.getSelectedItem() != null && ((State) state.getSelectedItem()).getState().equals("Texas"));
    }

    /** With the server out of reach, the alerts screen and its add form still open, their choices left loading. */
    @Test
    public void withTheServerAwayTheAlertsScreenAndItsAddFormStillOpen() throws InterruptedException {
        MainActivity activity = startWithToken();
        new CartClass(activity).addToCart("10001", "10001", "Daybreak Bagel Co.", "", "$45,000", "$320,000", "", "", "true", activity);
        // Points the static prefix at port 1 on the loopback address, so later requests fail to
        // connect.
        MainActivity.urlPrefix = "http://127.0.0.1:1/";
        // Uses menu() rather than openAlerts(), which would wait on the list adapter; settle()
        // instead gives the failures a fixed time.
        menu(activity, "Business Alerts");
        settle();

        AppHost.click(screen(activity).findViewById(R.id.addBtn));
        settle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddAlertFragment);
        // The progress bar is still shown, so the form opened even though its state choices never
        // came.
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.stateProgressBar).getVisibility());
    }

    /** Lets the refused requests answer. */
    private static void settle() throws InterruptedException {
        // Polls the main looper for one second of wall-clock time, about 50 passes of 20 ms. This
        // lets failures reported from background network threads be posted and handled.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theAlertsSwitchIsKeptByTheStandInAndRedrawsTheMenu() {
        MainActivity activity = startWithToken();
        View alerts = openAlerts(activity);
        assertFalse(((Switch) alerts.findViewById(R.id.alertSwitch)).isChecked());

        // Turning the switch on redraws the side menu with the active alerts icon straight away,
        // with no wait.
        AppHost.click(alerts.findViewById(R.id.alertSwitch));
        assertTrue(alertsEntryActive(activity));
        AppHost.click(alerts.findViewById(R.id.closeBtn));

        // This is a new fragment view; its switch shows checked only once the saved setting has
        // been read back, hence the wait before turning it off again.
        final Switch again = (Switch) openAlerts(activity).findViewById(R.id.alertSwitch);
        AppHost.idleUntil(again::isChecked);
        AppHost.click(again);
        assertFalse(alertsEntryActive(activity));
    }

    @Test
    public void withoutATokenTheAlertsScreenSaysSoAndCloses() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        menu(activity, "Business Alerts");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play Services must be installed to use these feature.", shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog, and after idling the alerts screen is no longer
        // in the container.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FranchiseAlertsFragment);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void theTabletAddsAnAlertFromItsInlineForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = startWithToken();
        View alerts = openAlerts(activity);

        // On the large screen the add form sits inside the alerts view itself, so the spinners are
        // picked there and addBtn submits them without a screen change.
        String title = alertTitle(alerts);
        AppHost.click(alerts.findViewById(R.id.addBtn));

        final ListView list = (ListView) alerts.findViewById(R.id.alertList);
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(alerts).contains(title));
    }

    @Test
    public void theInboxListsAStoredPushAndOpeningItRunsIt() {
        MainActivity activity = startWithToken();
        // The push is delivered before the alerts screen opens, so the inbox already holds it, and
        // its row shows the tickerText.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "Search")
                        .addData("data", "2,50000,100000,CA").addData("title", "New for you")
                        .addData("tickerText", "Fitness franchises in California").build());
        View alerts = openAlerts(activity);

        AppHost.click(alerts.findViewById(R.id.noteBtn));
        View inbox = screen(activity);
        assertTrue(AppHost.texts(inbox).contains("Fitness franchises in California"));
        ListView messages = (ListView) inbox.findViewById(R.id.notificationList);
        // Clicking the first row through a freshly built view runs the stored search, which the
        // results list then shows.
        messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);

        final ListView results = (ListView) activity.findViewById(R.id.resultsList);
        AppHost.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Opening a message also removes it from the stored messages.
        assertEquals(0, new CartClass(activity).getMessages().size());
    }
}
