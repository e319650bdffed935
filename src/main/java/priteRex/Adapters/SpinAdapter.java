package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Objects.Category;

/**
 * Category spinner: custom_spinner when closed; when open, spinner_row_with_check rows, where the
 * spinner checks the selected one. A null slot (a row that failed to parse) shows blank.
 */
public class SpinAdapter extends ArrayAdapter<Category> {

    public SpinAdapter(Activity context, int textViewResourceId, Category[] values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(R.layout.custom_spinner, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(R.layout.spinner_row_with_check, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        Category category = getItem(position);
        row.setText(category != null ? category.getCategory() : "");
        return row;
    }
}
