/*
 * Shows each NotificationHistory by its name in a recent_search_row view.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.NotificationHistory;

import java.util.ArrayList;

/**
 * The stored push messages, one text row each; the screen handles the taps.
 */
public class NotifcationAdapter extends ArrayAdapter<NotificationHistory> {

    public NotifcationAdapter(Activity context, int textViewResourceId, ArrayList<NotificationHistory> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. The root of recent_search_row must be a TextView
        // for this cast, and this getView ignores the textViewResourceId passed to the
        // constructor.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.recent_search_row, parent, false));
        row.setText(getItem(position).getName());
        return row;
    }
}
