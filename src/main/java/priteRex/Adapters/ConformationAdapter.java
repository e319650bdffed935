package priteRex.Adapters;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.Lead;

/**
 * The outcome of a multi-franchise lead, one row per franchise: name, status, investment level
 * and, for a failure, the reason.
 */
public class ConformationAdapter extends ArrayAdapter<Lead> {

    public ConformationAdapter(Activity context, int textViewResourceId, Lead[] values, Fragment fragment) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_inquiry, parent, false);
        Lead lead = getItem(position);
        ((TextView) row.findViewById(R.id.leadName)).setText(lead.getFranName());
        ((TextView) row.findViewById(R.id.leadStatus)).setText(getStatusText(lead.getStatus()));
        ((TextView) row.findViewById(R.id.leadInvestment)).setText(lead.getInvestmentLevel());
        row.findViewById(R.id.leadDate).setVisibility(View.GONE);
        setMessage((TextView) row.findViewById(R.id.leadMessage), lead.getMessage());
        return row;
    }

    /**
     * The words a lead status is shown as: "success", "duplicate" or a failure.
     */
    static String getStatusText(String status) {
        return "success".equals(status) ? "Sent" : "duplicate".equals(status) ? "Already Sent" : "Not Sent";
    }

    static void setMessage(TextView view, String message) {
        view.setText(message);
        view.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
