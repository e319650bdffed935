package priteRex.Adapters;

import android.app.Activity;

import com.galnefen.fboapps.R;

import priteRex.Objects.State;

/**
 * Spinner of states, custom_spinner_row rows when open.
 */
public class StateSpinAdapter extends TextSpinAdapter<State> {

    public StateSpinAdapter(Activity context, int textViewResourceId, State[] values) {
        // Open rows are custom_spinner_row; closed it shows custom_spinner.
        super(context, textViewResourceId, values, R.layout.custom_spinner_row);
    }

    @Override
    String text(State state) {
        // The state's name is the only text shown.
        return state.getState();
    }
}
