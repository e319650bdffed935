/*
 * Shows TrendsResults as list_item_pick cells without check boxes and opens a ProfileFragment for
 * the franchise the user taps.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import java.util.ArrayList;

import priteRex.Fragments.ProfileFragment;
import priteRex.Fragments.TrendsFragment;
import priteRex.Objects.TrendsResults;

/**
 * A row of trending franchises, logo and name; a tap opens the franchise's profile.
 */
public class TrendsAdapter extends RecyclerView.Adapter<PickHolder> {

    private final Activity activity;
    private final ArrayList<TrendsResults> items;
    private final TrendsFragment fragment;

    public TrendsAdapter(Activity activity, ArrayList<TrendsResults> items, TrendsFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public PickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PickHolder holder = new PickHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_pick, parent, false));
        // Trends cannot be selected, so the box is hidden once per holder and always bound
        // unchecked.
        holder.check.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(PickHolder holder, int position) {
        final TrendsResults item = items.get(position);
        holder.bind(activity, item.getFran_name(), item.getImage_url(), false);
        // Replaces PickHolder's own cell listener, so a tap opens the profile instead of toggling
        // the hidden box.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the TrendsFragment's FragmentManager; the profile replaces
                // fragment_container and is pushed as "profile" so Back returns here.
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                // ProfileFragment gets the franchise through the "fboID" argument.
                bundle.putString("fboID", item.getFbo_id());
                profileFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, profileFragment, "profile");
                transaction.addToBackStack("profile");
                // The commit runs even after the activity's state is saved; the change may then be
                // lost on restore.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
