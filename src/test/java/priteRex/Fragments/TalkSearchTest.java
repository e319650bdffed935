/*
 * Drives the voice-search screen under Robolectric from the first spoken prompt to the results
 * list. setUp clears the TTS class's static engine, writes the voice preferences, starts the
 * activity and opens the smart page. Each test taps the talk button, completes the speech engine's
 * start-up by hand through the shadow's init listener, then answers each microphone tap by
 * returning a recognizer result to the activity. waitFor moves the main looper's clock forward,
 * because greetings and replies are posted with a delay. The assertions read the spoken-text list,
 * the chat list, the activity's lastSearch field, the fragment container and view visibility.
 */
package priteRex.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.ChatBubble;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;
import com.galnefen.fboapps.TTS;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import priteRex.Classes.SearchClass;
import priteRex.Objects.SearchResultFranchise;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Voice search: the spoken conversation against the stand-in's query service, as a user holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TalkSearchTest {

    private MainActivity activity;
    /**
     * Set by openVoiceSearch or by the reopen test and read by say and by the spoken-text
     * assertions, so those must run after one of them.
     */
    private TextToSpeech engine;

    @Before
    public void setUp() {
        AppHost.backend();
        // A fresh process: TTS creates its engine again on this activity.
        ReflectionHelpers.setStaticField(TTS.class, "textToSpeech", null);
        // commit rather than apply writes synchronously, so these values are stored before
        // startReturning creates the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("FranCostPref", 0).edit()
                .putString("voiceAB", "B").putBoolean("overLayCheck1", true).commit();
        activity = AppHost.startReturning();
        AppHost.click(activity.findViewById(R.id.smartPage));
    }

    /**
     * Only a nonzero music volume matters here; without this call the talk button shows the
     * blocker, as the muted-volume test checks.
     */
    private void soundOn() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    /** With sound on, the form's talk button; the greeting is spoken once the speech engine is ready. */
    private void openVoiceSearch() {
        soundOn();
        AppHost.click(activity.findViewById(R.id.talkBtn));
        // The engine appears only after posted work runs, so the looper is advanced until
        // Robolectric has recorded an instance.
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test finishes the engine's start-up itself by passing SUCCESS to the listener the
        // app registered; the greeting is spoken only after that.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> !activity.speaking);
    }

    /** Taps the mic, answers the recognizer with the words, and waits until the reply is spoken. */
    private void say(String words) {
        // Counted before answering, so the wait ends on a new utterance and not on one that is
        // already in the list.
        final int spoken = shadowOf(engine).getSpokenTextList().size();
        answer(words);
        waitFor(() -> shadowOf(engine).getSpokenTextList().size() > spoken && !activity.speaking);
    }

    /** Taps the mic and answers the recognizer with the words. */
    private void answer(String words) {
        AppHost.click(activity.findViewById(R.id.micButton));
        // Taking the started intent consumes it, so the next answer call receives the recognizer
        // request started by the next tap.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // Delivers RESULT_OK with EXTRA_RESULTS holding a single candidate: the words.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
    }

    /** Idles the main looper with its clock running (the greeting and replies are posted late). */
    private static void waitFor(final BooleanSupplier condition) {
        AppHost.idleUntil(() -> {
            // Each poll moves the clock 100 ms forward and runs any posts that have come due, then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private List<String> chat() {
        return AppHost.texts(activity.findViewById(R.id.list_msg));
    }

    /**
     * Casts each item to SearchResultFranchise, so this assumes the results adapter holds only
     * those; order follows the adapter.
     */
    private static List<String> ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((SearchResultFranchise) adapter.getItem(i)).getfId());
        }
        return ids;
    }

    @Test
    public void threeAnswersEndOnTheResultsOfThatStateCategoryAndRange() {
        openVoiceSearch();
        say("California");
        say("food");
        assertEquals(Arrays.asList("In what state are you looking to buy a franchise?", "California",
                "Great, California. What type of franchise are you interested in? Say help to see the categories.",
                "food", "Food & Beverage, good choice. How much do you have available to invest?"), chat());
        // After "California", "food" and "fifty thousand" the search runs and the talk fragment
        // leaves the container.
        say("fifty thousand");

        final ListView results = (ListView) activity.findViewById(R.id.resultsList);
        waitFor(() -> results.getAdapter() != null);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_container));
        String[] searched = ReflectionHelpers.getField(activity, "lastSearch");
        // Only the first four values are checked, in order: "1", "0", the spoken amount as 50000,
        // and the state code CA.
        assertEquals(Arrays.asList("1", "0", "50000", "CA"), Arrays.asList(searched).subList(0, 4));
        final List<String> expected = new ArrayList<>();
        // The same query is sent again through SearchClass, so the expected ids follow whatever
        // data answers rather than a fixed list.
        SearchClass.getSearchResults(activity, "1", "0", "50000", "CA", "", "", "", "",
                (success, response) -> {
                    JSONArray list = response.optJSONArray("results");
                    for (int i = 0; i < list.length(); i++) {
                        expected.add(list.optJSONObject(i).optString("fbo_id"));
                    }
                });
        waitFor(() -> !expected.isEmpty());
        assertEquals(expected, ids(results.getAdapter()));
    }

    @Test
    public void answersNotUnderstoodGetTheFallbackAndTheCategoryListButNoSearch() {
        openVoiceSearch();
        // "Atlantis" is not a state, so the fallback prompt is spoken and no search is stored.
        say("Atlantis");
        assertEquals("Sorry, I did not catch the state. Please say the name of a state, like California or Texas.",
                shadowOf(engine).getLastSpokenText());
        // Index 0 is the greeting, 1 is the user's answer and 2 is the spoken fallback.
        assertEquals("Atlantis", chat().get(1));
        assertEquals(shadowOf(engine).getLastSpokenText(), chat().get(2));
        assertNull(ReflectionHelpers.getField(activity, "lastSearch"));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TalkSearch);

        say("Texas");
        // Texas is accepted but "spaceships" matches no category, so the help button appears and
        // no search starts.
        say("spaceships");
        View help = activity.findViewById(R.id.helpBtn);
        assertEquals(View.VISIBLE, help.getVisibility());
        AppHost.click(help);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categoryLayer).getVisibility());
        assertTrue(AppHost.texts(activity.findViewById(R.id.catList)).contains("Food & Beverage"));
        assertNull(ReflectionHelpers.getField(activity, "lastSearch"));
    }

    @Test
    public void aSecondAnswerBeforeTheReplyKeepsEveryBubbleOnItsSendersSide() {
        openVoiceSearch();
        // The first answer is given without waiting, so the second arrives before the first reply
        // is spoken.
        answer("Atlantis");
        say("Atlantis");
        // Three utterances: the greeting and two fallbacks; together with the two answers, that
        // makes the five rows checked below.
        waitFor(() -> shadowOf(engine).getSpokenTextList().size() == 3 && !activity.speaking);

        ListView list = (ListView) activity.findViewById(R.id.list_msg);
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ChatBubble bubble = (ChatBubble) list.getItemAtPosition(i);
            // Only the relative horizontal part of the row's gravity is compared; the bubble text
            // is the assertion message, so a failure names the row.
            int side = ((LinearLayout) list.getChildAt(i)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            assertEquals(bubble.getContent(), bubble.myMessage() ? Gravity.START : Gravity.END, side);
        }
    }

    @Test
    public void reopenedBeforeTheSpeechEngineIsReadyTheGreetingIsSpokenOnceItIs() {
        soundOn();
        AppHost.click(activity.findViewById(R.id.talkBtn));
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Closed and reopened before onInit, so the engine is still unready when the greeting
        // reaches the chat.
        AppHost.click(activity.findViewById(R.id.closeBtn));
        AppHost.click(activity.findViewById(R.id.talkBtn));
        waitFor(() -> chat().contains("In what state are you looking to buy a franchise?"));

        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> !activity.speaking);
        // After the late onInit the greeting is spoken exactly once, although the screen was
        // opened twice.
        assertEquals(Arrays.asList("In what state are you looking to buy a franchise?"), shadowOf(engine).getSpokenTextList());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hintText).getVisibility());
    }

    @Test
    public void mutedMediaVolumeShowsTheBlockerUntilARetryWithSound() {
        // No soundOn, so the media volume stays muted and the blocker is shown instead of the
        // conversation.
        AppHost.click(activity.findViewById(R.id.talkBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blocker).getVisibility());
        int depth = activity.getFragmentManager().getBackStackEntryCount();

        soundOn();
        AppHost.click(activity.findViewById(R.id.errorBtn));
        assertEquals(View.GONE, activity.findViewById(R.id.blocker).getVisibility());
        // A retry through errorBtn must not push another back-stack entry.
        assertEquals(depth, activity.getFragmentManager().getBackStackEntryCount());
        waitFor(() -> chat().contains("In what state are you looking to buy a franchise?"));
    }
}
