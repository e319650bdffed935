/*
 * Runs a spoken question-and-answer search inside a fragment. After a one-second delay it speaks
 * and shows an opening question. The mic button then launches the system speech recognizer, and
 * the best hypothesis is shown as a chat bubble and sent through AIDataService on an AsyncTask.
 * onResult speaks and shows the reply, toggles the category help, reports the intent to the
 * activity's fragmentSiteCat, and for "see_results" parses the reply data and calls the activity's
 * search. The activity's shared speaking flag gates the mic: it is set true before each spoken
 * prompt and reset to false only when the TTS callback reports success.
 */
package priteRex.Fragments;

import ai.api.AIDataService;
import ai.api.AIServiceException;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.android.GsonFactory;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.Result;
import ai.api.ui.AIButton;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnefen.fboapps.ChatBubble;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.MessageAdapter;
import com.galnefen.fboapps.R;
import com.galnefen.fboapps.TTS;

import priteRex.Adapters.SpeechCatListAdapter;
import priteRex.Classes.SearchClass;
import priteRex.Objects.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the chat runs through anonymous listeners set in onCreateView. TTS callbacks
 * may arrive off the main thread, so each one posts its UI changes through runOnUiThread.
 */
public class TalkSearch extends Fragment implements View.OnClickListener  {

    /**
     * The framework needs this no-argument constructor to recreate the fragment; arguments come
     * only through the Bundle that newInstance sets.
     */
    public TalkSearch() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Built from MainActivity's class name rather than this class, so log lines tagged with it
     * share the activity's tag.
     */
    public static final String TAG = MainActivity.class.getName();
    public RelativeLayout speachLayout;
    private TextView resultTextView;
    /**
     * This field is what stopHandler and startHandler post and remove on handlerInactive; the
     * Runnable built in onCreateView is a local of the same name, not this field.
     */
    Runnable r;
    Handler handler3;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Backing list for messageAdapter. Bubbles are appended here and then shown by
     * notifyDataSetChanged. It is created only when the media volume is above zero, as are the
     * other chat views.
     */
    private List<ChatBubble> ChatBubbles;
    private ArrayAdapter<ChatBubble> adapter;
    private ListView listView;
    TTS tts;

    MessageAdapter messageAdapter;
    RelativeLayout catLayer;
    ListView catList;
    ImageView helpBtn;
    View rootView;
    AIService aiService;
    /**
     * Used in onResult to JSON-encode the display text before it is put in resultTextView, so a
     * reply such as Hello appears with surrounding quotes.
     */
    private Gson gson = GsonFactory.getGson();
    /**
     * Stores both strings in the argument Bundle so they survive recreation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static TalkSearch newInstance(String param1, String param2) {
        TalkSearch fragment = new TalkSearch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Created only in the chat branch of onCreateView, so startHandler and stopHandler need that
     * branch to have run first.
     */
    Handler handlerInactive;
    ImageView micButton;
    TextView firstText;
    /**
     * Spoken aloud and added as the first remote bubble by the delayed greeting in onCreateView.
     */
    String startText = "In what state are you looking to buy a franchise?";
    RelativeLayout hintText2;
    TextView hintText;
    public AIButton aiButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor, as the reload
        // in the blocker listeners does, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }



    /**
     * Client token handed to AIConfiguration below; every AIDataService request made by
     * speechToText is sent with it.
     */
    String ACCESS_TOKEN = "YOUR_API_AI_CLIENT_ACCESS_TOKEN";
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        if (isTablet()) {
            rootView = inflater.inflate(R.layout.fragment_talk_search, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_talk_search, container, false);
        }

        tts = new TTS();
        // Reads the STREAM_MUSIC volume. At 0 only the blocker is set up, and none of the chat
        // views, the AI service or the greeting are created.
        AudioManager audioManager = (AudioManager) MainActivity.getActivity().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        MainActivity.getActivity().Logger("Volume=" +streamVolume);
        if (streamVolume == 0) {
            final RelativeLayout blocker = (RelativeLayout) rootView.findViewById(R.id.blocker);
            blocker.setVisibility(View.VISIBLE);

            // Pops the current back-stack entry and loads a fresh TalkSearch with the same slide
            // animations, so the volume check runs again. The blocker listener below does the same
            // thing.
            Button errorBtn = (Button) rootView.findViewById(R.id.errorBtn);

            errorBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentManager fm = getFragmentManager();

                    // popBackStack only queues the pop, so the replace transaction committed next
                    // is applied after it.
                    fm.popBackStack();
                    FragmentTransaction transaction = fm.beginTransaction();

                    Fragment f = new TalkSearch();
                    transaction.setCustomAnimations(R.animator.slide_in_right,  R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);
                    transaction.replace(R.id.fragment_container, f, "TalkSearch");
                    transaction.addToBackStack("TalkSearch");
                    // commitAllowingStateLoss lets the reload go through even after the activity
                    // has saved its state; the transaction can then be lost if that state is
                    // restored.
                    transaction.commitAllowingStateLoss();
                }
            });

            blocker.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentManager fm = getFragmentManager();

                    fm.popBackStack();
                    FragmentTransaction transaction = fm.beginTransaction();

                    Fragment f = new TalkSearch();
                    transaction.setCustomAnimations(R.animator.slide_in_right,  R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);
                    transaction.replace(R.id.fragment_container, f, "TalkSearch");
                    transaction.addToBackStack("TalkSearch");
                    transaction.commitAllowingStateLoss();
                }
            });

        }else {

            ChatBubbles = new ArrayList<>();
            listView = (ListView) rootView.findViewById(R.id.list_msg);
            // create custom adapter
            messageAdapter = new MessageAdapter(MainActivity.getActivity(), R.layout.left_chat_bubble, ChatBubbles);
            listView.setAdapter(messageAdapter);
            speachLayout = (RelativeLayout) rootView.findViewById(R.id.speachLayout);


            resultTextView = (TextView) rootView.findViewById(R.id.resultTextView);
            // Uses English with the device's own recognition engine; the endpoint comes from the
            // apiai_url string resource.
            final AIConfiguration config = new AIConfiguration(ACCESS_TOKEN,
                    ai.api.AIConfiguration.SupportedLanguages.English,
                    AIConfiguration.RecognitionEngine.System);
            config.setServiceUrl(getString(R.string.apiai_url));

            // Start, stop and cancel sounds are opened from raw resources and handed to the
            // recognizer configuration.
            config.setRecognizerStartSound(getResources().openRawResourceFd(R.raw.test_start));
            config.setRecognizerStopSound(getResources().openRawResourceFd(R.raw.test_stop));
            config.setRecognizerCancelSound(getResources().openRawResourceFd(R.raw.test_cancel));

            // speechToText relies on this service, so it can run only after this chat branch has
            // built it.
            aiDataService = new AIDataService(config);

            micButton = (ImageView) rootView.findViewById(R.id.micButton);
            // Marked as speaking before the greeting, so mic taps are ignored until the greeting's
            // TTS callback clears the flag.
            MainActivity.getActivity().speaking = true;
            micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_off_android, null));
            micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped while a prompt is being spoken; otherwise the hint is
                    // hidden and the recognizer is launched.
                    if (!MainActivity.getActivity().speaking) {
                        hintText.setVisibility(View.GONE);
                        askSpeechInput();
                    }
                }
            });
            firstText = (TextView) rootView.findViewById(R.id.firstText);
            hintText  = (TextView) rootView.findViewById(R.id.hintText);
            hintText2 = (RelativeLayout) rootView.findViewById(R.id.hintText2);
            ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);


            // The help button and its hint start hidden; onResult shows them only when the reply
            // data has show_cat set to "yes".
            helpBtn = (ImageView) rootView.findViewById(R.id.helpBtn);
            helpBtn.setVisibility(View.INVISIBLE);
            hintText2.setVisibility(View.INVISIBLE);
            ImageView catCloseBtn;
            catList = (ListView) rootView.findViewById(R.id.catList);
            catLayer = (RelativeLayout) rootView.findViewById(R.id.categoryLayer);
            catCloseBtn = (ImageView) rootView.findViewById(R.id.catCloseBtn);


            // Fills catList from the category request through a callback, so the list may still be
            // empty when the view first appears.
            setCatList(rootView, MainActivity.getActivity());


            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the screen and stops any speech in progress, so a prompt does not
                    // keep playing after the fragment is gone.
                    getFragmentManager().popBackStack();
                    tts.stopSpeak();
                }
            });
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintText2.setVisibility(View.GONE);
                    MainActivity.getActivity().Logger("Cat Help Button clicked");
                    openCat();
                }
            });
            // Tapping the category overlay itself closes it, the same as its close button.
            catLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeCat();
                }
            });

            catCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeCat();
                }
            });



            // Local Handler and Runnable for the one-time greeting; they are separate objects from
            // the handler3 and r fields.
            Handler handler3 = new Handler();
            // Greet the user with the opening question after a short delay
            final Runnable r = new Runnable() {
                public void run() {
                    firstText.setVisibility(View.GONE);
                    MainActivity.getActivity().speaking = true;
                    micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_off_android, null));

                    ChatBubble bubble = new ChatBubble(startText, true);
                    ChatBubbles.add(bubble);
                    tts.speak(startText, MainActivity.getActivity(), new TTS.TalkCallback() {
                        @Override
                        public void perform(Boolean status) {
                            MainActivity.getActivity().Logger("start status=" + status);
                            MainActivity.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status) {
                                        MainActivity.getActivity().speaking = false;
                                        micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_on, null));
                                        hintText.setVisibility(View.VISIBLE);
                                    }

                                }
                            });

                        }
                    });
                }
            };

            // Posts the greeting 1000 ms after the view is built, on the main thread's looper.
            handler3.postDelayed(r,1000);


            handlerInactive = new Handler();

            // Sets the activity's helpmic view to the button_width dimension; the activity owns
            // that view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainActivity.getActivity().helpmic.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.button_width);
            MainActivity.getActivity().helpmic.setLayoutParams(layoutParams);


            // Records that a voice search was opened, both on the activity and under
            // hasDoneVoiceSearch in FranCostPref; commit writes the change synchronously.
            SharedPreferences preferences = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
            MainActivity.getActivity().hasDoneVoiceSearch = true;
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("hasDoneVoiceSearch", true);
            editor.commit();
            // Context values for the page view are reported through the activity's fragmentSiteCat
            // together with the prefixed page name.
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " Voice Search");
            contextData.put("eVar27", " Voice Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search", contextData);
        }

        return rootView;
    }





    /**
     * INVISIBLE keeps the overlay's layout space, and its click listener closes it again.
     */
    public void openCat() {
        catLayer.setVisibility(View.VISIBLE);
    }
    public void closeCat() {
        catLayer.setVisibility(View.INVISIBLE);
    }




    /**
     * Sends recognized text to the AI service. The request runs in doInBackground on a worker
     * thread, and a successful response is handed to onResult 1300 ms later on the main thread. If
     * the call throws AIServiceException, null comes back and nothing further happens, so the mic
     * stays enabled for another try.
     */
    public void speechToText(String text) {
        MainActivity.getActivity().Logger("speechToText=" +text);
        final AIRequest aiRequest = new AIRequest();

        aiRequest.setQuery(text);

        new AsyncTask<AIRequest, Void, AIResponse>() {
            @Override
            protected AIResponse doInBackground(final AIRequest... requests) {
                try {
                    return aiDataService.request(aiRequest);
                } catch (AIServiceException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(final AIResponse aiResponse) {
                if (aiResponse != null) {
                    // onPostExecute runs on the main thread, so this Handler posts the delayed
                    // onResult call to the main looper.
                    Handler handler3 = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            MainActivity.getActivity().Logger("AIResponse="+aiResponse.toString());
                            onResult(aiResponse);
                        }
                    };

                    handler3.postDelayed(r,1300);
                }
            }
        }.execute(aiRequest);
    }



    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * recognizer results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    private AIDataService aiDataService;
    /**
     * Launches the platform recognizer for free-form speech in the device's default locale. If no
     * activity can handle the intent, the exception is caught and nothing is shown.
     */
    private void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi speak something");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
        }
    }

    /**
     * Handles only request code 100. When the recognizer is dismissed without a result, data is
     * null and nothing is added or sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQ_CODE_SPEECH_INPUT: {
                if (null != data) {

                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);


                    // Takes the first hypothesis, the recognizer's top match, and shows it as a
                    // local bubble; false marks the user's side.
                    ChatBubble bubble = new ChatBubble(result.get(0),
                            false);
                    // whether me or remote computer add it to our list
                    ChatBubbles.add(bubble);
                    // tell to adapter data has been changed
                    messageAdapter.notifyDataSetChanged();

                    speechToText(result.get(0));
                }
                break;
            }

        }
    }


    /**
     * Returns true when Integer.parseInt accepts the whole string. For example, "42" gives true,
     * while "4.2", "" and "3000000000" (beyond int range) give false.
     */
    private boolean isNumber(final String s) {

        try {
            Integer.parseInt(s);
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;

    }
    /**
     * Estimates the diagonal in inches by dividing pixel counts by the physical dpi on each axis.
     * For example, 1080x1920 at 420 dpi gives 2.571 by 4.571 inches, a diagonal of about 5.25, so
     * the result is false. Any error also gives false.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {

        // Runs only when the activity's canClick allows the click.
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet()) {
                switch (view.getId()) {
                }

            } else {

                switch (view.getId()) {

                }
            }
        }
    }






    /**
     * Turns one AI response into speech, chat and navigation. It reads the fulfillment speech and
     * display text, reads show_cat from the fulfillment data, and checks the intent name. A null
     * intent triggers a spoken apology. Otherwise the code reports the named intent, runs the
     * search for "see_results", then speaks the reply and adds its bubble. The mic is disabled
     * while speaking and re-enabled only by a successful TTS callback.
     */
    public void onResult(final ai.api.model.AIResponse response) {
        Log.d("test", "AIResponse result=" + response.toString() );
        Result result = response.getResult();

        // Get parameters
        String speech = result.getFulfillment().getSpeech();
        String displayText = result.getFulfillment().getDisplayText();
        resultTextView.setText(gson.toJson(displayText));
        final String intentName  = result.getMetadata().getIntentName();


        // Defaults to "no", so data without a show_cat key, which makes getString throw
        // JSONException, keeps the help button hidden.
        String showCatResult = "no";
        JSONObject showCatData;
        try {
            showCatData = new JSONObject(result.getFulfillment().getData().toString());
            showCatResult = showCatData.getString("show_cat");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A response with no intent name is treated as unrecognized speech.
        if (intentName == null) {


            // The mic is disabled for the apology and re-enabled only when TTS reports success.
            MainActivity.getActivity().speaking = true;
            micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_off_android, null));


            String unrecoginzed2 = "Sorry, we did not recognize what you said. Please say your response again.";
            tts.speak(unrecoginzed2, MainActivity.getActivity(), new TTS.TalkCallback() {
                @Override
                public void perform(Boolean status) {
                    MainActivity.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                MainActivity.getActivity().speaking = false;
                                micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_on, null));
                                hintText.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                }
            });

            // The bubble repeats the spoken apology word for word so the chat log matches what was
            // heard.
            ChatBubble bubble = new ChatBubble("Sorry, we did not recognize what you said. Please say your response again.", true);
            // whether me or remote computer add it to our list
            ChatBubbles.add(bubble);
            // tell to adapter data has been changed
            messageAdapter.notifyDataSetChanged();

            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " Voice Search: unrecoginzed search");
            contextData.put("eVar27", " Voice Search: unrecoginzed search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: unrecoginzed search", contextData);
        } else {
            Log.d("test", "intentName=" + intentName);
            // Any value other than exactly "yes" hides the help button and hint again, so they
            // reflect only the latest reply.
            if (showCatResult.equals("yes")) {
                helpBtn.setVisibility(View.VISIBLE);
                hintText2.setVisibility(View.VISIBLE);
            } else {
                helpBtn.setVisibility(View.INVISIBLE);
                hintText2.setVisibility(View.INVISIBLE);
            }
            // Each intent name is checked on its own; since the names differ, at most one of these
            // reports runs. A name not listed here gets no report but is still spoken and shown.
            if (intentName.equals("start_app")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: restart search");
                contextData.put("eVar27", " Voice Search: restart search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: restart search", contextData);
            }

            if (intentName.equals("investment_search")) {

                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: investment search");
                contextData.put("eVar27", " Voice Search: investment search");

                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: investment search", contextData);
            }

            if (intentName.equals("category_search")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: category search");
                contextData.put("eVar27", " Voice Search: category search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: category search", contextData);
            }

            if (intentName.equals("investment_search_fallback")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: investment search fallback");
                contextData.put("eVar27", " Voice Search: investment search fallback");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: investment search fallback", contextData);
            }
            if (intentName.equals("category_search_fallback")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: category search fallback");
                contextData.put("eVar27", " Voice Search: category search fallback");

                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: category search fallback", contextData);
            }

            if (intentName.equals("default_fallback")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: default fallback");
                contextData.put("eVar27", " Voice Search: default fallback");

                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: default fallback", contextData);
            }

            if (intentName.equals("state_search_fallback")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: state search fallback");
                contextData.put("eVar27", " Voice Search: state search fallback");

                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: state search fallback", contextData);

            }

            if (intentName.equals("state_search")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: state search");
                contextData.put("eVar27", " Voice Search: state search");

                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: state search", contextData);

            }


            if (intentName.equals("see_results")) {
                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar26", MainActivity.prefix + " Voice Search: see results");
                contextData.put("eVar27", " Voice Search: see results");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Voice Search: see results", contextData);

                // Hides the speech UI before the fragment is popped and the search starts.
                speachLayout.setVisibility(View.INVISIBLE);
                JSONObject startResultsData;


                String startCat = "";
                String startMin = "";
                String startMax = "";
                String startState = "";

                try {
                    startResultsData = new JSONObject(result.getFulfillment().getData().toString());
                    Log.i("Test", "startResultsData=" +startResultsData.toString());
                    Log.i("Test", "startResultsData data=" +startResultsData.getString("output"));
                    // "output" holds comma-separated fields in the order category, min, max,
                    // state. For example, "A,100,500,B" gives startCat "A", startMin "100",
                    // startMax "500" and startState "B". A field that is missing, or empty at the
                    // end (split drops those), stays "".
                    String data = startResultsData.getString("output");

                    // Split data separated by comma
                    String[] separatedData = data.split(",");
                    // Only as many fields as the split produced are read, so a short output leaves
                    // the later search fields as "".
                    Log.i("Test", "separated Length=" +separatedData.length);
                    if (separatedData.length > 0) {
                        startCat = separatedData[0];
                        Log.i("Test", "cat data=" +startCat);
                    }

                    if (separatedData.length > 1) {
                        startMin = separatedData[1];
                        Log.i("Test", "min data=" +startMin);
                    }
                    if (separatedData.length > 2) {
                        startMax = separatedData[2];
                        Log.i("Test", "max data=" +startMax);
                    }

                    if (separatedData.length > 3) {
                        startState = separatedData[3];
                        Log.i("Test", "state data=" +startState);
                    }

                    Log.i("Test", "state data=" +startState);
                    Log.i("Test", "cat data=" +startCat);
                    Log.i("Test", "min data=" +startMin);
                    Log.i("Test", "max data=" +startMax);

                    // Clears the chat before leaving the screen, so the old conversation is not
                    // kept in the adapter.
                    messageAdapter.clear();

                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every
                    // back-stack entry, so the app unwinds to its root before the search runs.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // Passes category, min, max and state in that order, followed by seven empty
                    // strings for the search's remaining arguments.
                    MainActivity.getActivity().search(startCat,startMin,startMax,startState,"","","","","","","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            // Runs for every recognized intent, including "see_results" after the fragment has
            // been popped.
            MainActivity.getActivity().speaking = true;
            micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_off_android, null));

            tts.speak(speech, MainActivity.getActivity(), new TTS.TalkCallback() {
                @Override
                public void perform(Boolean status) {
                    MainActivity.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                MainActivity.getActivity().speaking = false;
                                micButton.setBackground(MainActivity.getActivity().getResources().getDrawable(R.drawable.microphone_on, null));
                                hintText.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                }
            });

            // The chat shows displayText, while TTS speaks the separate speech field, so the two
            // can differ.
            ChatBubble bubble = new ChatBubble(displayText, true);
            // whether me or remote computer add it to our list
            ChatBubbles.add(bubble);
            // tell to adapter data has been changed
            messageAdapter.notifyDataSetChanged();

            // For "see_results" the adapter is cleared again after the reply bubble was added, so
            // the chat ends up empty.
            if (intentName.equals("see_results")) {
                messageAdapter.clear();
            }
        }
    }

    public void stopHandler() {
        // Cancels any pending post of the r field on handlerInactive; nothing happens if none is
        // queued.
        handlerInactive.removeCallbacks(r);
    }

    public void startHandler() {
        // Queues the r field to run on handlerInactive after 10000 ms, that is 10 seconds.
        handlerInactive.postDelayed(r, 10000);
    }


    /**
     * Builds the category list with a fixed "All Categories" entry with id "0" at index 0,
     * followed by the server results shifted up by one. For example, three results make an array
     * of four. An entry that fails to parse leaves its slot null. A null response, a missing
     * "results" key or an empty array leaves catList without an adapter.
     */
    public void setCatList(View rootView, Activity activity) {
        SearchClass.getCategory(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean status, JSONObject jsontCategories) {

                JSONArray jsonCategories;
                try {
                    if (jsontCategories != null) {
                        if (jsontCategories.has("results")) {
                            jsonCategories = jsontCategories.getJSONArray("results");
                            if (jsonCategories.length() > 0) {
                                Category[] categories = new Category[jsonCategories.length() + 1];
                                categories[0] = new Category();
                                categories[0].setCategory("All Categories");
                                categories[0].setCatId("0");
                                for (int i = 0; i < jsonCategories.length(); i++) {
                                    try {
                                        JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                                        String catId = jsonCategory.getString("category_id");
                                        String catName = jsonCategory.getString("category_name");
                                        categories[i + 1] = new Category();
                                        categories[i + 1].setCategory(catName);
                                        categories[i + 1].setCatId(catId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                SpeechCatListAdapter dataAdapter = new SpeechCatListAdapter(MainActivity.getActivity(),
                                        R.id.spinner_row_with_check, categories);
                                catList.setAdapter(dataAdapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Divides pixels by densityDpi over 160. For example, 300 px at 480 dpi is 300 / 3, or 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
