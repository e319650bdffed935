package priteRex.Adapters;

import android.app.Activity;

import com.galnefen.fboapps.R;

import priteRex.Objects.Category;

/**
 * Category spinner: when open, spinner_row_with_check rows, where the spinner checks the selected
 * one.
 */
public class SpinAdapter extends TextSpinAdapter<Category> {

    public SpinAdapter(Activity context, int textViewResourceId, Category[] values) {
        // Open rows are spinner_row_with_check; closed it shows custom_spinner.
        super(context, textViewResourceId, values, R.layout.spinner_row_with_check);
    }

    @Override
    String text(Category category) {
        // The category's name is the only text shown.
        return category.getCategory();
    }
}
