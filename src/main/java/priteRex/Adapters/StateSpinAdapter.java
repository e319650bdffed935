package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.State;

/**
 * Spinner of states: custom_spinner when closed, custom_spinner_row rows when open. A null
 * slot (a row that failed to parse) shows blank.
 */
public class StateSpinAdapter extends ArrayAdapter<State> {

    public StateSpinAdapter(Activity context, int textViewResourceId, State[] values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(R.layout.custom_spinner, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(R.layout.custom_spinner_row, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        State state = getItem(position);
        row.setText(state != null ? state.getState() : "");
        return row;
    }
}
