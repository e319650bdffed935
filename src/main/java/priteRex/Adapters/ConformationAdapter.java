/*
 * Binds each Lead to the shared list_item_inquiry layout and holds the two static helpers that
 * InquiryHistoryAdapter also uses. Both helpers reset colour, text and visibility on every call,
 * since rows are recycled.
 */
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
        // The status text and its colour both come from this one helper.
        setStatus((TextView) row.findViewById(R.id.leadStatus), lead.getStatus());
        ((TextView) row.findViewById(R.id.leadInvestment)).setText(lead.getInvestmentLevel());
        // The date field belongs to the shared layout and is hidden here, since only inquiry
        // history fills it.
        row.findViewById(R.id.leadDate).setVisibility(View.GONE);
        setMessage((TextView) row.findViewById(R.id.leadMessage), lead.getMessage());
        return row;
    }

    /**
     * Shows a lead status, "success", "duplicate" or a failure, in words and colour.
     */
    static void setStatus(TextView view, String status) {
        // "success" gives "Sent" and "duplicate" gives "Already Sent"; any other value, null
        // included, gives "Not Sent", because equals is called on the literal.
        view.setText("success".equals(status) ? "Sent" : "duplicate".equals(status) ? "Already Sent" : "Not Sent");
        // Only "success" gets the success colour; "duplicate" gets the fail colour, like an
        // outright failure.
        view.setTextColor(view.getResources().getColor("success".equals(status) ? R.color.success : R.color.fail));
    }

    static void setMessage(TextView view, String message) {
        view.setText(message);
        // Null or empty hides the view, so a recycled row that showed a message loses it when the
        // new item has none.
        view.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
