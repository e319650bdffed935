/*
 * Drives the lead form end to end against the backend. Each test resets the backend and starts a
 * returning user with a multi-confirmation bucket and saved franchises. It then opens My List's
 * request form, fills and sends it, and waits for the confirmation screen the reply leads to.
 * Finally it checks that screen's texts, the cart left behind and the stored form details. The
 * helpers keep one order: returning before openForm, and openForm before fill or submit. Any tap
 * whose result comes from a network reply is followed by waitFor or dialog, because those replies
 * reach the main looper later.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import priteRex.Classes.CartClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Fragments.ConformationFragmentMuti;
import priteRex.Fragments.ConformationFragmentMuti2;
import priteRex.Fragments.ConformationFragmentMuti3;
import priteRex.Fragments.ConformationFragmentSingle;
import priteRex.Fragments.InquiryHistoryFragment;
import priteRex.Fragments.MyListFragment;
import priteRex.Objects.SearchResultFranchise;

/** Requesting information for My List: the lead form, its confirmations and the inquiry history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeadFormFragmentTest {

    /** Daybreak Bagel Co. asks $45,000, Ironleaf Fitness $120,000; the form's level 2 offers $100,000. */
    private static final String BAGELS = "10001", GYM = "10005";
    /**
     * This is the spinner position of the $100,000 level. At $100,000 the $45,000 bagel franchise
     * qualifies and the $120,000 gym does not, so a form holding both sends one lead and refuses
     * the other.
     */
    private static final int UP_TO_100000 = 2;

    /**
     * Returns the fragment now in the main container, which is the screen on top. It is null while
     * nothing has been placed there, so the waits below check its class before using it.
     */
    static Fragment top(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A returning user in multi-confirmation bucket exp who closed the welcome-back prompt and saved the franchises. */
    static MainActivity returning(String exp, String... fboIds) {
        // The backend is reset first so each test starts from the data file's data rather than
        // from leads an earlier test sent.
        AppHost.backend();
        // The bucket is written before the activity starts, so it is already stored whenever the
        // app reads it. Buckets A, B and C lead to the three multi-confirmation screens the tests
        // below expect.
        RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", 0).edit().putString("exp", exp).commit();
        MainActivity activity = AppHost.startReturning();
        AppHost.click(activity.findViewById(R.id.smartPage));
        for (String id : fboIds) {
            // Each franchise is added with its id also as its name and its other fields empty. The
            // expected confirmation texts carry the backend's franchise names, not these ids.
            new CartClass(activity).addToCart(id, id, "", "", "", "", "", "", "true", activity);
        }
        return activity;
    }

    /** My List from the top bar, its request button, and the form once its choices have loaded. */
    static View openForm(MainActivity activity) {
        AppHost.click(activity.findViewById(R.id.myListBtn));
        AppHost.click(top(activity).getView().findViewById(R.id.requestBtn));
        final View form = top(activity).getView();
        // The spinners fill from replies. The form is returned only once the investment list has
        // more than one entry and the state list has any, because selecting a level earlier would
        // find nothing to select.
        AppHost.idleUntil(() -> ((Spinner) form.findViewById(R.id.investmentSpinner)).getCount() > 1
                && ((Spinner) form.findViewById(R.id.stateSpinner)).getCount() > 0);
        return form;
    }

    /** Fills the form as Ann and sends it. */
    static void submit(View form, String email, boolean newsletter) {
        fill(form, email, newsletter);
        AppHost.click(form.findViewById(R.id.submitBtn));
    }

    /**
     * Only types the details, so a test can choose how and when the submit tap happens. These
     * fields and the level at position 2 are what submit sends.
     */
    static void fill(View form, String email, boolean newsletter) {
        ((EditText) form.findViewById(R.id.firstName)).setText("Ann");
        ((EditText) form.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.zipcode)).setText("90210");
        ((EditText) form.findViewById(R.id.phone)).setText("3105550100");
        ((Spinner) form.findViewById(R.id.investmentSpinner)).setSelection(UP_TO_100000);
        ((CheckBox) form.findViewById(R.id.newsLetter)).setChecked(newsletter);
    }

    /**
     * Returns once a fragment of the given class is on top and has its view, since texts and
     * findViewById read that view. It fails after the ten-second limit of AppHost.idleUntil.
     */
    static <T extends Fragment> T waitFor(MainActivity activity, Class<T> screen) {
        AppHost.idleUntil(() -> screen.isInstance(top(activity)) && top(activity).getView() != null);
        return screen.cast(top(activity));
    }

    static List<String> texts(Fragment screen) {
        return AppHost.texts(screen.getView());
    }

    /**
     * Waits until an alert dialog is showing and returns the most recent one. It is used for
     * messages that appear only after a reply.
     */
    static AlertDialog dialog() {
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void twoFranchisesOpenTheMultiConfirmationWithEachOutcome() {
        // Bucket A with both franchises: the $100,000 level sends the bagel lead and refuses the
        // gym. The sent franchise leaves My List and the refused one stays, so the cart reads only
        // the gym's id.
        MainActivity activity = returning("A", BAGELS, GYM);
        submit(openForm(activity), "ann@example.com", true);

        List<String> shown = texts(waitFor(activity, ConformationFragmentMuti.class));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Thank you, Ann! Your request was sent to 1 franchise.",
                "Daybreak Bagel Co", "Sent", "Ironleaf Fitness", "Not Sent",
                "Your investment level is below the $120,000 this franchise requires.")));
        assertEquals("the refused franchise stays in My List", GYM, new CartClass(activity).getCart());
    }

    @Test
    public void bucketBSendsTheFranchisesRefusedForTheirInvestmentAgain() {
        sendAgain("B", ConformationFragmentMuti2.class);
    }

    @Test
    public void bucketCSendsTheFranchisesRefusedForTheirInvestmentAgain() {
        sendAgain("C", ConformationFragmentMuti3.class);
    }

    /** The bucket's screen tells of the refusal; Send Again sends the refused one at its level, keeping the newsletter choice. */
    private static void sendAgain(String exp, Class<? extends Fragment> screen) {
        MainActivity activity = returning(exp, BAGELS, GYM);
        submit(openForm(activity), "ann@example.com", true);
        Fragment refused = waitFor(activity, screen);
        assertTrue(texts(refused).contains("Some businesses need a higher investment."));
        // Before Send Again, only the refused gym remains in My List.
        assertEquals(GYM, new CartClass(activity).getCart());

        // Closed screens go at once, as they are gone on a device by the time the server answers.
        ValueAnimator.setDurationScale(0);
        // failBtn is Send Again. Its answer opens a fresh fragment of the same class, so the wait
        // also requires a fragment other than the old one.
        AppHost.click(refused.getView().findViewById(R.id.failBtn));
        AppHost.idleUntil(() -> top(activity) != refused && screen.isInstance(top(activity)) && top(activity).getView() != null);
        assertTrue(texts(top(activity)).contains("Your requests were sent."));
        // After the resend My List is empty, and the newsletter flag stored by the first submit is
        // still true.
        assertEquals("", new CartClass(activity).getCart());
        assertEquals("true", LeadFormClass.getNewsLetter(activity));
    }

    @Test
    public void oneFranchiseOpensTheSingleConfirmationWhoseSmartPicksAreLikeIt() {
        // Bucket A with a single franchise opens the single confirmation instead of a multi
        // screen.
        MainActivity activity = returning("A", BAGELS);
        submit(openForm(activity), "ann@example.com", false);

        ConformationFragmentSingle single = waitFor(activity, ConformationFragmentSingle.class);
        assertTrue(texts(single).containsAll(Arrays.asList("Thank you, Ann! Your request was sent to 1 franchise.", "Daybreak Bagel Co.")));

        // rightBtn leads to the smart picks. The list fills from a reply, so the wait is for its
        // adapter. The expected names are the other food franchises, in the order the results give
        // them.
        AppHost.click(single.getView().findViewById(R.id.rightBtn));
        final ListView results = (ListView) activity.findViewById(R.id.resultsList);
        AppHost.idleUntil(() -> results.getAdapter() != null);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = results.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SearchResultFranchise) adapter.getItem(i)).getfTitle());
        }
        assertEquals("the other food franchises", Arrays.asList("Pepper & Pine Pizza", "Blendwell Smoothies", "Cocoa Lane Bakery"), names);
    }

    @Test
    public void requestSelectedTappedBeforeMyListAnswersTellsNothingWasSent() throws InterruptedException {
        MainActivity activity = returning("A", BAGELS);
        View form = openForm(activity);
        fill(form, "ann@example.com", false);
        // Moving the clock a second clears the tap gate that AppHost.click would otherwise clear.
        // The tap is then made without idling, so no queued reply runs before it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        form.findViewById(R.id.submitBtn).performClick();
        // The main thread's work one task at a time, so the tap comes before the screen's My List reply.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Runs main-thread tasks one at a time until the single confirmation is on top with a
        // view. It sleeps while the queue is empty so background replies can post, and stops as
        // soon as the screen shows, leaving later tasks queued.
        while (!(top(activity) instanceof ConformationFragmentSingle && top(activity).getView() != null)) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        Fragment single = top(activity);

        // leftBtn is Request Selected. Tapped before My List has answered, it shows a Request Not
        // Sent dialog, and the single screen stays on top.
        AppHost.click(single.getView().findViewById(R.id.leftBtn));
        assertEquals("Request Not Sent", shadowOf(dialog()).getTitle().toString());
        assertTrue(top(activity) == single);
    }

    @Test
    public void aRepeatedRequestShowsAsADuplicate() {
        MainActivity activity = returning("A", BAGELS);
        submit(openForm(activity), "ann@example.com", false);
        waitFor(activity, ConformationFragmentSingle.class);
        // Going back leaves the confirmation. The sent franchise has left My List, so it is added
        // again to request it a second time.
        activity.getFragmentManager().popBackStack();
        new CartClass(activity).addToCart(BAGELS, BAGELS, "", "", "", "", "", "", "true", activity);

        View form = openForm(activity);
        // The form is reopened without fill, which shows the last details are kept. Submitting
        // them unchanged repeats the earlier lead.
        assertEquals("the form keeps the last details", "ann@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
        AppHost.click(form.findViewById(R.id.submitBtn));
        ConformationFragmentSingle single = waitFor(activity, ConformationFragmentSingle.class);
        assertTrue(texts(single).contains("Thank you, Ann! No new request was sent; see each franchise below."));
        // The details row explains the duplicate in a dialog.
        AppHost.click(single.getView().findViewById(R.id.details));
        assertEquals("You already requested information from this franchise.", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aFormTheValidatorRefusesShowsItsMessageAndSendsNoLead() {
        MainActivity activity = returning("A", BAGELS);
        // An empty email is refused before any request is made.
        submit(openForm(activity), "", false);

        assertEquals("Please enter your e-mail address.", shadowOf(dialog()).getMessage().toString());
        assertTrue(top(activity) instanceof LeadFormFragment);
        // The cart still holds the franchise and no last lead email is stored, so nothing was
        // sent.
        assertEquals(BAGELS, new CartClass(activity).getCart());
        assertEquals("", LeadFormClass.getLastLeadEmail(activity));
    }

    @Test
    public void aLeadSentOfflineIsReportedOnceAsFailed() throws Exception {
        MainActivity activity = returning("A", BAGELS);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected so the app sees no connection.
        for (NetworkInfo network : manager.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        List<Boolean> answers = new ArrayList<>();
        // submitLead is called directly with a callback that records each outcome. A list of
        // exactly one false after idling means the failure was reported once, not zero times and
        // not twice.
        LeadFormClass.submitLead(activity, activity, "Ann", "Lee", "ann@example.com", "90210", "3105550100", "100000", "false",
                BAGELS, "", "", "multi", "", "", "0", (success, reply) -> answers.add(success));
        AppHost.idle();
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void theInquiryHistoryListsTheRequestsMade() {
        MainActivity activity = returning("A", BAGELS, GYM);
        submit(openForm(activity), "ann@example.com", false);
        waitFor(activity, ConformationFragmentMuti.class);

        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
        // My Activity is clicked in the drawer list directly, passing no view. The dialog it opens
        // leads to the inquiry history through its neutral button.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuListItem) menu.getItemAtPosition(i)).getTitle().equals("My Activity")) {
                menu.performItemClick(null, i, i);
            }
        }
        AppHost.click(dialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        List<String> shown = texts(waitFor(activity, InquiryHistoryFragment.class));
        // History dates are today's, in month/day/year form.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        // The check starts at the gym's row. Each row gives name, status, level, date and message,
        // and the gym's row comes before the bagel franchise's row.
        int first = shown.indexOf("Ironleaf Fitness");
        assertEquals(shown.toString(), Arrays.asList("Ironleaf Fitness", "Not Sent", "$120,000", today,
                "Your investment level is below the $120,000 this franchise requires.",
                "Daybreak Bagel Co.", "Sent", "$45,000", today, "Your request was sent."), shown.subList(first, first + 10));
    }

    @Test
    public void thePhoneInquiryHistoryOpensMyListFromItsBar() {
        MainActivity activity = returning("A", BAGELS);
        // menuClick opens the same My Activity dialog without going through the drawer. The
        // myListBtn in the history screen's own bar then leads to My List.
        activity.menuClick("My Activity");
        AppHost.click(dialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        AppHost.click(waitFor(activity, InquiryHistoryFragment.class).getView().findViewById(R.id.myListBtn));
        waitFor(activity, MyListFragment.class);
    }
}
