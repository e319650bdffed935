package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.fboapps.R;

/**
 * A spinner of items shown by their text: custom_spinner when closed, the given row layout when
 * open. A null slot (a row that failed to parse) shows blank.
 */
abstract class TextSpinAdapter<T> extends ArrayAdapter<T> {

    private final int dropDownLayout;

    TextSpinAdapter(Activity context, int textViewResourceId, T[] values, int dropDownLayout) {
        super(context, textViewResourceId, values);
        this.dropDownLayout = dropDownLayout;
    }

    /**
     * The text a row shows for a non-null item.
     */
    abstract String text(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner always uses custom_spinner, whatever layout the caller passed.
        return getRow(R.layout.custom_spinner, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(dropDownLayout, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        // The root of both row layouts must be a TextView, or the cast fails. A recycled row is
        // reused.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        T item = getItem(position);
        // A null slot shows blank and text() is never called for it.
        row.setText(item != null ? text(item) : "");
        return row;
    }
}
