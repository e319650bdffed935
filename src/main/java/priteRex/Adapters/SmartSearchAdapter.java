/*
 * Binds SearchResult items to list_item_pick cells and reports ticks to SmartPicksFragment. A
 * click first stores the new state on the result, so a rebind shows it. Then it either builds a
 * JSON pick and passes it with the fId to checkSmartList, or calls uncheckSmartList with the fId.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import priteRex.Fragments.SmartPicksFragment;
import priteRex.Objects.SearchResult;

/**
 * The smart-pick candidates as a grid of logo, name and check box. Checking one hands the screen
 * its JSON, marked "isSelected", so that later results keep it checked.
 */
public class SmartSearchAdapter extends RecyclerView.Adapter<PickHolder> {

    private final Activity activity;
    private final List<SearchResult> results;
    private final SmartPicksFragment fragment;

    public SmartSearchAdapter(Activity activity, List<SearchResult> results, SmartPicksFragment fragment) {
        this.activity = activity;
        this.results = results;
        this.fragment = fragment;
    }

    @Override
    public PickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_pick, parent, false);
        // Overrides the inflated layout's width so each cell fills its grid column.
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new PickHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickHolder holder, int position) {
        final SearchResult result = results.get(position);
        holder.bind(activity, result.getfTitle(), result.getfLogo(), result.getIsChecked());
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this runs, so this records the user's new
                // choice.
                result.setIsChecked(holder.check.isChecked());
                if (holder.check.isChecked()) {
                    // The keys match those that ParentItemAdapter reads from a franchise JSON when
                    // it adds to the cart, plus FranName, smart_pick and the isSelected marker.
                    JSONObject pick = new JSONObject();
                    try {
                        pick.put("site_id", result.getId());
                        pick.put("fbo_id", result.getfId());
                        pick.put("FranName", result.getfTitle());
                        pick.put("ShortDesc", result.getfDesc());
                        pick.put("MinCapital", result.getfMinInvestment());
                        pick.put("MaxCapital", result.getfMaxInvestment());
                        pick.put("GraphicPath", result.getGraphicPath());
                        pick.put("GraphicFileName", result.getGraphicFileName());
                        pick.put("smart_pick", result.getSmartPick());
                        pick.put("isSelected", "true");
                    } catch (JSONException e) {
                        // If a put fails, the object as built so far is still handed to the
                        // fragment.
                        e.printStackTrace();
                    }
                    fragment.checkSmartList(result.getfId(), pick);
                } else {
                    fragment.uncheckSmartList(result.getfId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
