/*
 * Renders a vertical list of categories, each holding a horizontal RecyclerView of its ChildItem
 * franchises. The inner ChildItemAdapter is non-static, so it shares the outer activity and
 * SmartPicksFragment. It reads each franchise's fields from the child's JSON and shows the box
 * checked when the fbo_id is already in the CartClass cart. On a click it adds or removes the
 * franchise under the same ten-entry limit as My List, then calls the fragment's updateBadge.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Fragments.SmartPicksFragment;
import priteRex.Objects.ChildItem;
import priteRex.Objects.ParentItem;

/**
 * Picks grouped by category: a title and a row of franchises per category. Checking a franchise
 * puts it in My List (up to 10), unchecking takes it out; the screen's badge follows.
 */
public class ParentItemAdapter extends RecyclerView.Adapter<ParentItemAdapter.ParentHolder> {

    private final Activity activity;
    private final List<ParentItem> items;
    private final SmartPicksFragment fragment;

    public ParentItemAdapter(Activity activity, List<ParentItem> items, SmartPicksFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public ParentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParentHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_parent, parent, false));
    }

    @Override
    public void onBindViewHolder(ParentHolder holder, int position) {
        ParentItem item = items.get(position);
        holder.title.setText(item.getCategory());
        // Each bind gives the inner list a new horizontal layout manager and adapter, so a
        // recycled category row never shows the previous category's children.
        holder.childList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.childList.setAdapter(new ChildItemAdapter(item.getChildItems()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ParentHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView childList;

        ParentHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.parentTitle);
            childList = (RecyclerView) view.findViewById(R.id.childList);
        }
    }

    class ChildItemAdapter extends RecyclerView.Adapter<PickHolder> {

        private final List<ChildItem> children;

        ChildItemAdapter(List<ChildItem> children) {
            this.children = children;
        }

        @Override
        public PickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PickHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(final PickHolder holder, int position) {
            final ChildItem child = children.get(position);
            final JSONObject franchise = child.getFranchise();
            final String fboId = franchise.optString("fbo_id");
            // The checked state is read from the saved cart on every bind, not kept on the child,
            // so cells show the cart as it stands when they are bound.
            holder.bind(activity, child.getFranName(), child.getLogoUrl(),
                    Arrays.asList(new CartClass(activity).getCart().split(",")).contains(fboId));
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartClass cart = new CartClass(activity);
                    // The click has already toggled the box, so unchecked means the user is taking
                    // this fbo_id out of the cart.
                    if (!holder.check.isChecked()) {
                        cart.removeFromCart(fboId, activity);
                    } else if (cart.getCart().split(",").length >= 10) {
                        holder.check.setChecked(false);
                        new CustomAlerts().setAlert(activity, new int[]{8});
                    } else {
                        // The cart entry is built from the franchise JSON keys site_id, ShortDesc,
                        // MinCapital, MaxCapital, GraphicPath and GraphicFileName; optString puts
                        // in an empty string for any key that is absent.
                        cart.addToCart(franchise.optString("site_id"), fboId, child.getFranName(), franchise.optString("ShortDesc"),
                                franchise.optString("MinCapital"), franchise.optString("MaxCapital"),
                                franchise.optString("GraphicPath"), franchise.optString("GraphicFileName"), "true", activity);
                    }
                    // Called after every branch, a refused add included, so the badge is
                    // recomputed whatever happened.
                    fragment.updateBadge();
                }
            });
        }

        @Override
        public int getItemCount() {
            return children.size();
        }
    }
}
