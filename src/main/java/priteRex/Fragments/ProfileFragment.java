/*
 * Shows one franchise's profile and lets the user add it to the cart kept by CartClass.
 * onCreateView reads fboID, wires the close and add buttons, requests the profile through
 * SearchClass.getProfile and reports an analytics event. The callback hides the progress view,
 * then does one of three things: shows an error dialog whose button closes the screen, shows the
 * unlisted text when results are empty, or hands the first result to showProfile. showProfile
 * stores that JSON in franchise, fills the views and sets the add button from the cart. The add
 * handler requires franchise, so a tap before the profile loads does nothing.
 */
package priteRex.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Classes.SearchClass;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A franchise's profile (argument "fboID"): name, logo, description and figures from
 * SearchClass.getProfile, with a button that adds it to My List.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    String fboID;
    /**
     * Null until showProfile runs, and onClick ignores the add button while it is null.
     */
    JSONObject franchise;
    TextView franName, franDesc, franFigures;
    ImageView franLogo;
    Button addBtn;
    View profileProgress;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // The fragment must be created with arguments holding fboID, because getArguments()
        // returns null otherwise and this line would throw.
        fboID = getArguments().getString("fboID");
        franName = (TextView) v.findViewById(R.id.franName);
        franDesc = (TextView) v.findViewById(R.id.franDesc);
        franFigures = (TextView) v.findViewById(R.id.franFigures);
        franLogo = (ImageView) v.findViewById(R.id.franLogo);
        addBtn = (Button) v.findViewById(R.id.addBtn);
        profileProgress = v.findViewById(R.id.profileProgress);
        addBtn.setOnClickListener(this);
        v.findViewById(R.id.closeBtn).setOnClickListener(this);

        SearchClass.getProfile(MainActivity.getActivity(), MainActivity.getActivity(), fboID, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject jObj) {
                profileProgress.setVisibility(View.GONE);
                // The callback decides by jObj alone and does not check the success flag.
                if (jObj == null) {
                    // While the activity is finishing, no dialog is built, so the screen is not
                    // closed either.
                    if (!MainActivity.getActivity().isFinishing()) {
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        close();
                                    }
                                }).show();
                    }
                    return;
                }
                try {
                    JSONArray results = jObj.getJSONArray("results");
                    // With no results, the figures stay empty and the add button keeps its layout
                    // visibility, since only showProfile shows it.
                    if (results.length() == 0) {
                        franName.setText(R.string.profile_unlisted);
                        return;
                    }
                    // Only the first result is shown, even if the array holds more.
                    showProfile(results.getJSONObject(0));
                } catch (JSONException e) {
                    // If the results array is missing, the error is only logged and the views stay
                    // blank.
                    e.printStackTrace();
                }
            }
        });

        HashMap<String, String> map = new HashMap<>();
        map.put("eVar26", MainActivity.prefix + " Profile");
        map.put("eVar27", " Profile");
        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Profile", map);
        return v;
    }

    /**
     * Fills the screen from one franchise object. optString gives an empty string for a missing
     * key, so absent fields show as blank instead of throwing.
     */
    public void showProfile(JSONObject fran) {
        franchise = fran;
        franName.setText(fran.optString("FranName"));
        franDesc.setText(Html.fromHtml(fran.optString("ShortDesc")));
        PicassoTrustAll.getInstance(MainActivity.getActivity())
                .load("https://" + fran.optString("GraphicPath") + fran.optString("GraphicFileName"))
                .placeholder(R.drawable.navbarlogogrey).into(franLogo);
        // Each row pairs a label with its value. The Investment value joins two fields, so it
        // reads " - " when both are empty.
        String[][] figures = {
                {"Investment", fran.optString("MinCapital") + " - " + fran.optString("MaxCapital")},
                {"Franchise Fee", fran.optString("franchise_fees")},
                {"Royalty", fran.optString("royalty_amt")},
                {"Franchised Units", fran.optString("fr_units_2013")},
                {"Company Units", fran.optString("company_units")},
                {"Established", fran.optString("established")},
                {"Franchising Since", fran.optString("franchising_since")},
                {"Agreement Term", fran.optString("agreement_term")},
                {"Category", fran.optString("category_name")}};
        StringBuilder text = new StringBuilder();
        for (String[] figure : figures) {
            // Rows with empty values are dropped. For example, MinCapital "" and MaxCapital ""
            // give " - ", which is skipped, while "50,000" and "" give "50,000 - ", which is kept.
            if (figure[1].length() > 0 && !figure[1].equals(" - ")) {
                // A newline goes before each kept row except the first, so the text has no leading
                // blank line.
                text.append(text.length() > 0 ? "\n" : "").append(figure[0]).append(": ").append(figure[1]);
            }
        }
        franFigures.setText(text);
        // The cart is a comma-separated id string. Splitting it and matching whole entries keeps
        // id "12" from matching inside "123".
        boolean inList = Arrays.asList(new CartClass(MainActivity.getActivity()).getCart().split(",")).contains(fboID);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setEnabled(!inList);
        addBtn.setText(inList ? R.string.profile_in_list : R.string.profile_add);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            close();
        } else if (v.getId() == R.id.addBtn && franchise != null) {
            // Same rule as the search results: My List holds at most 10 franchises.
            CartClass cart = new CartClass(MainActivity.getActivity());
            // An empty cart string splits into one element, so the count is 1 rather than 0. The
            // add is refused once the split gives 10 or more parts.
            if (cart.getCart().split(",").length >= 10) {
                new CustomAlerts().setAlert(MainActivity.getActivity(), new int[]{8});
                return;
            }
            // Built the same way as the logo URL that showProfile loads.
            String logo = "https://" + franchise.optString("GraphicPath") + franchise.optString("GraphicFileName");
            cart.addToCart(fboID, fboID, franchise.optString("FranName"), franchise.optString("ShortDesc"),
                    franchise.optString("MinCapital"), franchise.optString("MaxCapital"), logo, logo, "true", MainActivity.getActivity());
            // Disabling the button at once blocks a second tap from adding the same franchise
            // again.
            addBtn.setEnabled(false);
            addBtn.setText(R.string.profile_in_list);
            MainActivity.getActivity().badgeUpdate();
        }
    }

    public void close() {
        // getFragmentManager() is null once the fragment is detached, for example when the dialog
        // is dismissed after leaving the screen. In that case nothing is popped.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
