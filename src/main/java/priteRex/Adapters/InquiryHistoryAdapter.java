/*
 * Binds each InquiryHistory to the shared list_item_inquiry row, filling the date that the
 * lead-outcome list hides. Status and message go through ConformationAdapter's helpers, so both
 * lists show the same words and colours.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.InquiryHistory;

import java.util.ArrayList;

/**
 * The franchises leads were sent to: name, status, investment, date and any message.
 */
public class InquiryHistoryAdapter extends ArrayAdapter<InquiryHistory> {

    public InquiryHistoryAdapter(Activity context, int textViewResourceId, ArrayList<InquiryHistory> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_inquiry, parent, false);
        InquiryHistory inquiry = getItem(position);
        ((TextView) row.findViewById(R.id.leadName)).setText(inquiry.getName());
        // Same mapping as there: only "success" shows "Sent" in the success colour.
        ConformationAdapter.setStatus((TextView) row.findViewById(R.id.leadStatus), inquiry.getStatus());
        ((TextView) row.findViewById(R.id.leadInvestment)).setText(inquiry.getInvestment());
        ((TextView) row.findViewById(R.id.leadDate)).setText(inquiry.getDate());
        // An empty or null message hides its line and clears what a recycled row showed.
        ConformationAdapter.setMessage((TextView) row.findViewById(R.id.leadMessage), inquiry.getMessage());
        return row;
    }
}
