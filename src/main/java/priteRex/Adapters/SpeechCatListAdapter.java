package priteRex.Adapters;

import android.app.Activity;

import priteRex.Objects.Category;

/**
 * The categories voice search knows, listed by name.
 */
public class SpeechCatListAdapter extends SpinAdapter {

    /**
     * SpinAdapter rows and layouts under another name.
     */
    public SpeechCatListAdapter(Activity context, int textViewResourceId, Category[] values) {
        super(context, textViewResourceId, values);
    }
}
