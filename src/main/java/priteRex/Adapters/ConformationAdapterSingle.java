/*
 * Binds each MyListResults to a franchise row with its title, HTML description, cash requirement
 * and logo. The check box both reads from and writes to the item, so the checked state lives in
 * the data, not in the row.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnefen.fboapps.R;

import priteRex.Classes.PicassoTrustAll;
import priteRex.Objects.MyListResults;

/**
 * Franchises offered after a single lead, each with a check box; the screen sends a lead to the
 * checked ones.
 */
public class ConformationAdapterSingle extends ArrayAdapter<MyListResults> {

    public ConformationAdapterSingle(Activity context, int textViewResourceId, MyListResults[] values, Fragment fragment) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_results_franchise, parent, false);
        // Final so the click listeners below can write to this exact item.
        final MyListResults item = getItem(position);
        final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
        ((TextView) row.findViewById(R.id.franName)).setText(item.getfTitle());
        ((TextView) row.findViewById(R.id.franDesc)).setText(Html.fromHtml(item.getfDesc()));
        ((TextView) row.findViewById(R.id.FranInvestment)).setText("Cash Required: " + item.getfMinInvestment());
        // The smart-pick badge is part of the layout but is never shown in this list.
        row.findViewById(R.id.smart_pick).setVisibility(View.GONE);
        // The logo loads in the background; the grey placeholder fills the image until it arrives
        // and also replaces a recycled row's old logo.
        PicassoTrustAll.getInstance(getContext()).load(item.getfLogo()).placeholder(R.drawable.navbarlogogrey).into((ImageView) row.findViewById(R.id.FranLogo));
        // Restored from the item on every bind, so a recycled row never carries the previous
        // item's check.
        checkBox.setChecked(item.getIsChecked());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box's new state back to the item, which is where the screen reads the
                // chosen franchises from.
                item.setIsChecked(checkBox.isChecked());
            }
        });
        // A tap anywhere on the wider area is forwarded to the box, and performClick toggles it
        // and runs the listener above, so the item stays in step.
        row.findViewById(R.id.checkBoxView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.performClick();
            }
        });
        return row;
    }
}
