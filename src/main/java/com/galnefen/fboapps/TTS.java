/*
 * Drives one shared, static text-to-speech engine for the whole app. The first speak call creates
 * the engine through init and parks its text and callback; calls made while the engine starts
 * replace them, so onInit speaks only the latest. Once ready, each speak flushes anything queued
 * or playing and installs a fresh progress listener, so completion goes to the most recent call's
 * callback. Every utterance uses the same id.
 */
package com.galnefen.fboapps;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;

public class TTS {
    /**
     * Public and static; init resets it to true and speak logs it.
     */
    public static boolean canTalk = true;
    private static TextToSpeech textToSpeech;
    /**
     * The text and callback of the latest call made while the engine is starting, which onInit
     * speaks; the text is null once the engine is ready.
     */
    private static String startText;
    /**
     * Paired with startText: onInit hands this callback the end of the parked utterance.
     */
    private static TalkCallback startCallback;
    public TTS() {
        // Constructor

    }
    /**
     * Does nothing beyond resetting canTalk when the engine already exists, so a second init does
     * not restart it.
     */
    public static void init(final Context context, final String text, final TalkCallback talkCallback) {
        canTalk = true;

        if(textToSpeech == null) {
               startText = text;
               startCallback = talkCallback;
               textToSpeech =  new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                   @Override
                   public void onInit(int status) {
                       Log.i("test", "speak text init=" + startText);
                       HashMap<String, String> params = new HashMap();
                       params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                       // The latest text is spoken only once the engine reports ready. The status
                       // is not checked, so a failed init still tries to speak.
                       textToSpeech.speak(startText, TextToSpeech.QUEUE_FLUSH, params);
                       startText = null;
                       // Copied to a final local so the listener keeps the callback chosen at
                       // startup.
                       final TalkCallback callback = startCallback;
                       textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                           @Override
                           public void onStart(String utteranceId) {
                               MainActivity.getActivity().Logger("Start of Talk");
                           }

                           @Override
                           public void onDone(String utteranceId) {
                               // Both completion and error report true, so the callback cannot
                               // tell a failed utterance from a finished one.
                               callback.perform(true);
                               MainActivity.getActivity().Logger("End of Talk");

                           }

                           @Override
                           public void onError(String utteranceId) {
                               callback.perform(true);
                               MainActivity.getActivity().Logger("End of Talk");

                           }
                       });
                   }
               });


        }


    }
    /**
     * Three cases: no engine yet starts it, an engine still starting has its parked text replaced,
     * and a ready engine speaks at once.
     */
    public static void speak(final String text, final Context context, final TalkCallback talkCallback) {
        if(textToSpeech == null){
            Log.i("test", "init");
            init (context,   text, talkCallback);

        }else if(startText != null){
            // The engine is still starting: its onInit speaks this text in place of the earlier one.
            startText = text;
            startCallback = talkCallback;
        }else {
            Log.i("test", "speak text=" + text);

            HashMap<String, String> params = new HashMap();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
            Log.i("test","canTalk=" + canTalk);

            // QUEUE_FLUSH drops whatever is playing or queued, so a new call cuts off the previous
            // utterance.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    MainActivity.getActivity().Logger("Start of Talk");
                }

                @Override
                public void onDone(String utteranceId) {
                    talkCallback.perform(true);
                    MainActivity.getActivity().Logger("End of Talk");

                }

                @Override
                public void onError(String utteranceId) {
                    talkCallback.perform(true);
                    MainActivity.getActivity().Logger("End of Talk");

                }
            });


        }
    }
   /**
    * The engine is not stopped here.
    */
   public void stopSpeak(){
    }


    public interface TalkCallback {
        void perform(Boolean success);
    }

}
