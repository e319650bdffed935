/*
 * Hands custom_spinner_row to TextSpinAdapter and supplies, through text(), the string shown for
 * each Investment.
 */
package priteRex.Adapters;

import android.app.Activity;

import com.galnefen.fboapps.R;

import priteRex.Objects.Investment;

/**
 * Spinner of investment levels, custom_spinner_row rows when open.
 */
public class InvestmentSpinAdapter extends TextSpinAdapter<Investment> {

    public InvestmentSpinAdapter(Activity context, int textViewResourceId, Investment[] values) {
        super(context, textViewResourceId, values, R.layout.custom_spinner_row);
    }

    @Override
    String text(Investment investment) {
        // The label is the level's own text, unchanged.
        return investment.getInvestment();
    }
}
