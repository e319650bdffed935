/*
 * Binds each MyListResults row to a franchise card and keeps My List, the row's own check flag and
 * the fragment's badge in step. A click on the box decides from its new state whether to remove
 * the franchise through CartClass, refuse a full list or add it back. It then stores the outcome
 * on the item and calls the fragment's badgeUpdate2. The adapter keeps the caller's list, so the
 * flags it sets on items outlive view recycling.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import java.util.List;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Fragments.MyListFragment;
import priteRex.Objects.MyListResults;

/**
 * My List: logo, name, description and cash required, with a check box that is checked while the
 * franchise is in the list. Unchecking takes it out, checking puts it back (up to 10); the
 * screen's badge follows.
 */
public class MyListAdapter2 extends RecyclerView.Adapter<MyListAdapter2.RowHolder> {

    private final Activity activity;
    private final List<MyListResults> items;
    private final MyListFragment fragment;

    public MyListAdapter2(Activity activity, List<MyListResults> items, MyListFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_search_results_franchise, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final MyListResults item = items.get(position);
        holder.name.setText(item.getfTitle());
        holder.desc.setText(Html.fromHtml(item.getfDesc()));
        holder.investment.setText("Cash Required: " + item.getfMinInvestment());
        PicassoTrustAll.getInstance(activity).load(item.getfLogo()).placeholder(R.drawable.navbarlogogrey).into(holder.logo);
        // The box shows the item's stored flag rather than the cart, so a recycled row shows the
        // state from the last click.
        holder.checkBox.setChecked(item.getIsChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartClass cart = new CartClass(activity);
                // CheckBox.performClick toggles the box before the listener runs, so isChecked()
                // is the state the user just chose; unchecked means remove by fId.
                if (!holder.checkBox.isChecked()) {
                    cart.removeFromCart(item.getfId(), activity);
                } else if (cart.getCart().split(",").length >= 10) {
                    holder.checkBox.setChecked(false);
                    new CustomAlerts().setAlert(activity, new int[]{8});
                } else {
                    cart.addToCart(item.getId(), item.getfId(), item.getfTitle(), item.getfDesc(), item.getfMinInvestment(),
                            item.getfMaxInvestment(), item.getfLogo(), item.getfLogo(), "true", activity);
                }
                // Runs after all three branches, so a refused add also leaves the item unchecked.
                item.setIsChecked(holder.checkBox.isChecked());
                fragment.badgeUpdate2();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView investment;
        final ImageView logo;
        final CheckBox checkBox;

        RowHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.franName);
            desc = (TextView) view.findViewById(R.id.franDesc);
            investment = (TextView) view.findViewById(R.id.FranInvestment);
            logo = (ImageView) view.findViewById(R.id.FranLogo);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Hidden once when the holder is created, which holds for every later bind of this
            // holder.
            view.findViewById(R.id.smart_pick).setVisibility(View.GONE);
            view.findViewById(R.id.checkBoxView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the wider area is forwarded to the box, which toggles it and runs
                    // the listener set in onBindViewHolder.
                    checkBox.performClick();
                }
            });
        }
    }
}
