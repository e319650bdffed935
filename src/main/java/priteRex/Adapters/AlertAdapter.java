/*
 * Binds each Alert to a list_item_alert row showing its name, and wires the row's delete button to
 * FranchiseAlertsClass.deleteAlert, whose callback hands control back to the owning fragment.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import org.json.JSONObject;

import priteRex.Classes.FranchiseAlertsClass;
import priteRex.Classes.SearchClass;
import priteRex.Fragments.FranchiseAlertsFragment;
import priteRex.Objects.Alert;

/**
 * The device's franchise alerts, each with a Delete button; after a delete the screen redraws its
 * list.
 */
public class AlertAdapter extends ArrayAdapter<Alert> {

    /**
     * Held only so the delete callback can ask the fragment to rebuild its list.
     */
    private final FranchiseAlertsFragment fragment;

    public AlertAdapter(Activity context, int textViewResourceId, Alert[] values, FranchiseAlertsFragment fragment) {
        super(context, textViewResourceId, values);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused instead of inflating a new one, so every field on it has to be
        // set again below.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_alert, parent, false);
        final Alert alert = getItem(position);
        ((TextView) row.findViewById(R.id.alertName)).setText(alert.getAlertName());
        // A new listener is set on every bind, replacing the one left by the row's earlier item,
        // so a recycled row deletes the alert it now shows.
        row.findViewById(R.id.alertDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FranchiseAlertsClass.deleteAlert(getContext(), alert.getAlertId(), new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject result) {
                        // The redraw runs whatever success reports, so the list is refreshed after
                        // a failed delete as well.
                        fragment.redrawList();
                    }
                });
            }
        });
        return row;
    }
}
