package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.Investment;

/**
 * Spinner of investment levels: custom_spinner when closed, custom_spinner_row rows when open. A null
 * slot (a row that failed to parse) shows blank.
 */
public class InvestmentSpinAdapter extends ArrayAdapter<Investment> {

    public InvestmentSpinAdapter(Activity context, int textViewResourceId, Investment[] values) {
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
        Investment investment = getItem(position);
        row.setText(investment != null ? investment.getInvestment() : "");
        return row;
    }
}
