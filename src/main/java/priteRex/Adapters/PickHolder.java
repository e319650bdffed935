/*
 * Holds the logo, name and check box of a list_item_pick cell for the category-pick, smart-search
 * and trends adapters.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import priteRex.Classes.PicassoTrustAll;

/**
 * A list_item_pick cell: logo, name and check box; a tap anywhere on it works the check box.
 */
class PickHolder extends RecyclerView.ViewHolder {
    final ImageView logo;
    final TextView name;
    final CheckBox check;

    PickHolder(View view) {
        super(view);
        logo = (ImageView) view.findViewById(R.id.pickLogo);
        name = (TextView) view.findViewById(R.id.pickName);
        check = (CheckBox) view.findViewById(R.id.pickCheck);
        // Until an adapter replaces this listener, a tap on the cell is forwarded to the box,
        // which toggles it and fires the adapter's click listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.performClick();
            }
        });
    }

    void bind(Activity activity, String title, String logoUrl, boolean checked) {
        name.setText(title);
        PicassoTrustAll.getInstance(activity).load(logoUrl).placeholder(R.drawable.navbarlogogrey).into(logo);
        // setChecked does not fire the box's click listener, so binding a cell never changes the
        // cart or the picks.
        check.setChecked(checked);
    }
}
