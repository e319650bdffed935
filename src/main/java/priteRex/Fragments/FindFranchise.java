/*
 * Builds the franchise search form: three drop-down lists for category, state and investment
 * level, plus a search button. Category and investment choices arrive through asynchronous
 * SearchClass callbacks, while states are read from a bundled asset and preselected from search
 * history or a region lookup. Each spinner's selection listener writes into the shared selected*
 * fields, and onClick reads those fields to start the search through MainActivity and to record
 * the search in SearchHistoryClass. Two layouts are used: a tablet overlay that removes itself,
 * and a phone screen that pops the back stack and shows a saved-list badge.
 */
package priteRex.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenrenor.digitalelementsdk.ZenreNorSDK;
import com.zenrenor.digitalelementsdk.GEOInfo;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.GPSTracker;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A legacy android.app.Fragment that relies on MainActivity.getActivity() for context,
 * preferences, logging and navigation, so it only works while hosted by MainActivity.
 */
public class FindFranchise extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    static DrawerLayout drawerLayout;
    private SpinAdapter dataAdapter;
    private StateSpinAdapter stateAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private Spinner catSpinner, stateSpinner, investmentSpinner;
    /**
     * These hold the current choice in each spinner. The item-selected listeners fill them and
     * onClick reads them, so they stay null until a spinner reports a selection.
     */
    String selectedCategory, selectedCatId, selectedState, selectedStateId, selectedInvestment, selectedStateCode, selectedMinValue, selectedMaxValue;
    private ProgressBar categorybar, statebar, investmentbar;
    private ImageView catDropDownImg, stateDropDownImg, investmentDropDownImg;
    Switch alertSwitch;
    LinearLayout noView;
    ListView alertList;
    View rootView;
    private SearchHistoryClass searchHistory;
    /**
     * Raw "results" arrays. setFinalState iterates the state field and expects it to be loaded
     * first by setStateSpinner or setStateSpinner2.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;
    /**
     * Passed unchanged to MainActivity.search and stored in the history JSON. Nothing in this
     * class assigns them after initialisation.
     */
    String selectedOrderids = "";
    String selectedTypeid = "";
    /**
     * Handed to setFinalState, which preselects the state whose state_name equals it.
     */
    String stateGeo = "";

    /**
     * Read from preferences in onCreateView. A value of 1, which is also the default, chooses
     * setStateSpinner with its permission check and region lookup; any other value chooses
     * setStateSpinner2.
     */
    int locationPermission;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed can call it only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    public FindFranchise() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FindFranchise.
     */
    public static FindFranchise newInstance(String param1, String param2) {
        // Stores the two strings in the arguments Bundle rather than in fields, so the fragment
        // framework can restore them when it recreates the fragment; onCreate reads them back.
        FindFranchise fragment = new FindFranchise();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, as the retry
        // dialogs below do, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host package name is compared below to decide whether the title text is replaced.
        String packageName = MainActivity.getActivity().getPackageName();
        // Inflate the layout for this fragment
        SharedPreferences pref = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String firstStartCheck = pref.getString("firstStartCheck", "true");

        // Read before any spinner is built because it selects which state-loading method runs.
        locationPermission = pref.getInt("locationPermission", 1);

        // The screen diagonal, not the layout resource qualifier, decides the layout, and the same
        // test decides click handling in onClick. The two must agree, because each layout has
        // different clickable ids.
        if (isTablet()) {
            View view = inflater.inflate(R.layout.fragment_find_franchise_tablet, container, false);
            RelativeLayout blockerView = (RelativeLayout) view.findViewById(R.id.blockerView);
            ImageView closeBtn = (ImageView)view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            blockerView.setOnClickListener(this);

            Button searchBtn = (Button) view.findViewById(R.id.requestBtn);
            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.bodyLayout);
            // The title view is looked up by an id from a library's R class, so this layout must
            // contain a view with that id or setText below fails.
            TextView title = (TextView)view.findViewById(com.facebook.R.id.title);

            searchBtn.setOnClickListener(this);
            contentLayout.setOnClickListener(this);

            // For two specific host package names the default title is replaced with different
            // wording.
            if ((packageName.equals("com.galnefen.smallBusinessStartup"))||(packageName.equals("com.galnefen.businessforsale"))){
                title.setText("Find The Perfect Business");
            }

            categorybar = (ProgressBar) view.findViewById(R.id.catProgressBar);
            catDropDownImg = (ImageView) view.findViewById(R.id.catDropDownImg);

            statebar = (ProgressBar) view.findViewById(R.id.stateProgressBar);
            stateDropDownImg = (ImageView) view.findViewById(R.id.stateDropDownImg);

            investmentbar = (ProgressBar) view.findViewById(R.id.investmentProgressBar);
            investmentDropDownImg = (ImageView) view.findViewById(R.id.investmentDropDownImg);

            // All three loaders start here. Category and investment fill in later from network
            // callbacks, each hiding its own progress bar when done, so the spinners can appear in
            // any order.
            setCategorySpinner(view, MainActivity.getActivity());
            // setStateSpinner still checks the runtime fine-location permission itself; this
            // stored flag only chooses whether that path is tried at all.
            if (locationPermission == 1) {
                setStateSpinner(view, MainActivity.getActivity());
            } else {
                setStateSpinner2(view, MainActivity.getActivity());
            }
            setInvestmentSpinner(view, MainActivity.getActivity());

            if (!isTablet()) {
                badgeUpdate(view);
            }

            if (isTablet()) {
                ((MainActivity) getActivity()).menuOn();
                // Reports the screen to MainActivity's analytics hook. The tablet page name has a
                // space after the prefix, while the phone branch below uses no space.
                Map<String, Object> siteCat = new HashMap<>();
                siteCat.put("eVar26", MainActivity.prefix + " Search");
                siteCat.put("eVar27", " Search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Search", siteCat);
            } else {
                ((MainActivity) getActivity()).menuOn();
                Map<String, Object> siteCat = new HashMap<>();
                siteCat.put("eVar26", MainActivity.prefix + " Search");
                siteCat.put("eVar27", " Search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Search", siteCat);
                MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + "Search", siteCat);
            }

            return view;
        } else {
            // The phone layout has a menu button and a saved-list button instead of the tablet's
            // close button and blocker view, and it is the only layout whose cart badge is
            // refreshed.
            View view = inflater.inflate(R.layout.fragment_find_franchise, container, false);
            RelativeLayout menuBtn = (RelativeLayout) view.findViewById(R.id.menu2Btn);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);

            // Only the phone layout wires myListBtn here, so the tablet's myListBtn case in
            // onClick is reached only if that layout's id is otherwise clickable.
            myListBtn.setOnClickListener(this);

            Button searchBtn = (Button) view.findViewById(R.id.requestBtn);
            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.bodyLayout);
            TextView title = (TextView)view.findViewById(com.facebook.R.id.title);

            menuBtn.setOnClickListener(this);
            searchBtn.setOnClickListener(this);
            contentLayout.setOnClickListener(this);

            if((packageName.equals("com.galnefen.smallBusinessStartup"))||(packageName.equals("com.galnefen.businessforsale"))){
                title.setText("Find The Perfect Business");
            }

            categorybar = (ProgressBar) view.findViewById(R.id.catProgressBar);
            catDropDownImg = (ImageView) view.findViewById(R.id.catDropDownImg);

            statebar = (ProgressBar) view.findViewById(R.id.stateProgressBar);
            stateDropDownImg = (ImageView) view.findViewById(R.id.stateDropDownImg);

            investmentbar = (ProgressBar) view.findViewById(R.id.investmentProgressBar);
            investmentDropDownImg = (ImageView) view.findViewById(R.id.investmentDropDownImg);

            // Same loading sequence as the tablet branch. Both branches must call these with the
            // inflated view, because the callbacks look up their spinners inside it.
            setCategorySpinner(view, MainActivity.getActivity());
            if (locationPermission == 1) {
                setStateSpinner(view, MainActivity.getActivity());
            } else {
                setStateSpinner2(view, MainActivity.getActivity());
            }
            setInvestmentSpinner(view, MainActivity.getActivity());

            if (!isTablet()) {
                badgeUpdate(view);
            }

            if (isTablet()) {
                ((MainActivity) getActivity()).menuOn();
                Map<String, Object> siteCat = new HashMap<>();
                siteCat.put("eVar26", MainActivity.prefix + " Search");
                siteCat.put("eVar27", " Search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Search", siteCat);
            } else {
                ((MainActivity) getActivity()).menuOn();
                Map<String, Object> siteCat = new HashMap<>();
                siteCat.put("eVar26", MainActivity.prefix + " Search");
                siteCat.put("eVar27", " Search");
                ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Search", siteCat);
            }

            return view;
        }
    }

    /**
     * Works out the physical diagonal from pixel size and dpi. For example, 1080x1920 px at 480
     * dpi gives 2.25 in and 4 in, so sqrt(5.06+16) is about 4.59 in, which is a phone; 1600x2560
     * at 320 dpi gives 5 in and 8 in, about 9.43 in, which is a tablet.
     */
    public boolean isTablet(){
        boolean isTablet = false;
        try {
            // screen diagonal in inches
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // widthPixels is an int but xdpi is a float, so the division is done in floating point
            // and keeps fractions of an inch.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            // 6.6 inches is the cut-off; a diagonal of exactly 6.6 counts as a tablet.
            if (screenInches >= 6.6){
                isTablet = true;
            }
        }catch (Throwable e){}

        // Any Throwable while reading metrics, such as when resources are unavailable, is
        // swallowed, and the method then reports false, which selects the phone layout.
        return isTablet;
    }

    /**
     * Asks SearchClass for categories and builds the category spinner inside the callback. Because
     * of that, the catSpinner and dataAdapter fields are only set once the response arrives.
     */
    public void setCategorySpinner(View view, Activity activity) {
        SearchClass.getCategory(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean bool, JSONObject response) {
                // A null response is treated as a connection failure. The dialog's Continue button
                // replaces the container with a fresh FindFranchise, which starts every load
                // again, and an error event is sent to analytics. The check on getActivity()
                // avoids building a dialog with no activity.
                if (response == null) {
                    if ((MainActivity.getActivity() != null)) {
                        AlertDialog myAlert = new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The transaction is added to the back stack and committed
                                // allowing state loss, so it still goes through if the activity
                                // has already saved its state when the user taps Continue.
                                FragmentManager mFragmentManager = MainActivity.getActivity().getFragmentManager();
                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                                mFragmentTransaction.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                mFragmentTransaction.addToBackStack("FindFranchise");
                                mFragmentTransaction.commitAllowingStateLoss();
                            }
                        }).show();

                        Map<String, Object> siteCat = new HashMap<>();
                        siteCat.put("eVar26", MainActivity.prefix + " Error No Connection");
                        siteCat.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", siteCat);

                    }
                } else {
                    try {
                        // A response without a "results" key leaves the spinner unbuilt and its
                        // progress bar visible.
                        if (response.has("results")) {
                            int newCatIndex = 0;
                            cat = response.getJSONArray("results");

                            // An empty results array makes the method call itself again, issuing a
                            // new request; it keeps doing so for as long as the server returns an
                            // empty list.
                            if (cat.length() > 0) {
                                SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchCat = searchHistory.getLastSearchCat(MainActivity.getActivity());

                                // The array has one extra slot because index 0 is a synthetic "All
                                // Categories" row with id "0", so server entry i sits at index
                                // i+1.
                                Category[] spinnerArray = new Category[cat.length() + 1];
                                spinnerArray[0] = new Category();
                                spinnerArray[0].setCategory("All Categories");
                                spinnerArray[0].setCatId("0");


                                for (int i = 0; i < cat.length(); i++) {
                                    try {
                                        JSONObject subObj = cat.getJSONObject(i);
                                        String catId = subObj.getString("category_id");
                                        String catName = subObj.getString("category_name");

                                        spinnerArray[i + 1] = new Category();
                                        spinnerArray[i + 1].setCategory(catName);
                                        spinnerArray[i + 1].setCatId(catId);

                                        // Preselects the category last searched. If the history id
                                        // matches the server entry at i=1, newCatIndex becomes 2,
                                        // because of the extra row. With no match the index stays
                                        // 0, which is All Categories.
                                        if (lastSearchCat.equals(catId)) {
                                            newCatIndex = i + 1;
                                            selectedCategory = catName;
                                        }
                                    } catch (JSONException ee) {
                                        ee.printStackTrace();
                                    }
                                }

                                // The spinner is looked up in the view passed to onCreateView, so
                                // this only works while that view hierarchy is the one on screen.
                                catSpinner = (Spinner) view.findViewById(R.id.catSpinner);

                                dataAdapter = new SpinAdapter(activity, R.id.spinner_row_with_check, spinnerArray);
                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);

                                // The selection is set before the listener is attached below.
                                // selectedCategory may already have come from the history match,
                                // but selectedCatId stays null until onItemSelected fires.
                                catSpinner.setSelection(newCatIndex);

                                // Once the timer finishes, onFinish swaps the loading bar for the
                                // drop-down arrow on the main thread.
                                CountDownTimer cdt = new CountDownTimer(1, 1000) {
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                };
                                cdt.start();

                                // Records the chosen row's display name and id, which onClick
                                // later sends to search and writes into history. Row 0 yields id
                                // "0".
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                        Category catItem = dataAdapter.getItem(i);
                                        selectedCategory = dataAdapter.getItem(i).getCategory();
                                        selectedCatId = dataAdapter.getItem(i).getCatId();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                // The arrow image opens the spinner itself, so tapping either one
                                // shows the list.
                                catDropDownImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        catSpinner.performClick();
                                    }
                                });

                            } else {
                                // Retries the whole request with the same view and activity.
                                setCategorySpinner(view, activity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads an asset file into a String. The buffer is sized by available(), filled with a single
     * read call, and decoded with the platform default charset.
     */
    public static String jsonToStringFromAssetFolder(String fileName, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(fileName);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();

        // An IOException from opening or reading is not caught here; the state loaders catch it
        // and log it.
        return new String(formArray);
    }

    public void setStateSpinner(View view, Activity activity) {

        try {
            // States come from the bundled asset named "states", not from the network, so this
            // spinner can be filled without a connection.
            String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
            MainActivity.getActivity().Logger("statesString=" + statesString);
            JSONObject obj = null;
            try {
                obj = new JSONObject(statesString);
                // The asset must be a JSON object with a "results" array. If the key is missing,
                // getJSONArray throws and the spinner is not built.
                state = obj.getJSONArray("results");
                // Unlike the category list, there is no "all" row, so spinnerArray index i matches
                // state entry i directly.
                if (state.length() > 0) {
                    State[] spinnerArray = new State[state.length()];
                    // lastState and lastSelectedState are one-element arrays so that the anonymous
                    // region-lookup callback can change them; Java lambdas and inner classes can
                    // only capture effectively final locals.
                    String[] lastState = new String[1];

                    SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                    lastState[0] = searchHistory.getLastSearchState(MainActivity.getActivity());
                    int[] lastSelectedState = new int[1];

                    // Without fine location permission, the last search, else "CA", is preselected
                    // with no region lookup.
                    if (MainActivity.getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        if (lastState[0].equals("")) lastState[0] = "CA";
                        setFinalState(activity, view, lastState, spinnerArray, lastSelectedState, stateGeo);
                        return;
                    }

                    // Built only when fine location is granted; the returned object is not kept.
                    new GPSTracker(activity);
                    MainActivity.getActivity().Logger("State Spinner=" + lastState[0]);
                    // The region lookup runs only when history has no last state. A saved state
                    // always takes priority over the device's location.
                    if (lastState[0].equals("")) {
                        MainActivity.getActivity().Logger("No Last State");
                        // Asynchronous region lookup authorised with a token from string
                        // resources. setFinalState is called from inside the callback, so the
                        // state spinner fills only after the lookup returns.
                        ZenreNorSDK.getData(activity, activity.getString(R.string.DigitalEnvoyToken), new ZenreNorSDK.ZenreNorAPICallback() {
                            @Override
                            public void perform(Error error, GEOInfo geoInfo) {
                                // All failure cases fall back to "CA": an error, a null result,
                                // and a null or empty region.
                                if (error == null) {
                                    if (geoInfo == null) {
                                        lastState[0] = "CA";
                                    } else {
                                        MainActivity.getActivity().Logger("city=" + geoInfo.getCity());
                                        String region = geoInfo.getRegion();
                                        // Upper-casing lets a region such as "tx" match a
                                        // state_code such as "TX" in setFinalState. A region that
                                        // matches no code leaves index 0, the first state,
                                        // selected.
                                        lastState[0] = region == null ? null : region.toUpperCase();
                                        if (lastState[0] == null || lastState[0].equals("")) {
                                            lastState[0] = "CA";
                                        }
                                    }
                                } else {
                                    lastState[0] = "CA";
                                }
                                setFinalState(activity, view, lastState, spinnerArray, lastSelectedState, stateGeo);
                            }
                        });
                    } else {
                        // Uses the saved state code straight from history, with no lookup.
                        setFinalState(activity, view, lastState, spinnerArray, lastSelectedState, stateGeo);
                    }
                } else {
                    // An empty states array makes this method call itself again and re-read the
                    // same asset.
                    setStateSpinner(view, activity);
                }
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the stored locationPermission flag is not 1. It never checks permissions or looks
     * up a region: it preselects the last searched state, or "CA" when history has none.
     */
    public void setStateSpinner2(View view, Activity activity) {
        try {
            String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
            MainActivity.getActivity().Logger("statesString=" + statesString);
            JSONObject obj = null;
            try {
                obj = new JSONObject(statesString);
                state = obj.getJSONArray("results");
                // getJSONArray on the line above has already thrown if "results" is missing, so
                // this check cannot skip the block once it is reached.
                if (obj.has("results")) {
                    state = obj.getJSONArray("results");

                    if (state.length() > 0) {
                        State[] spinnerArray = new State[state.length()];
                        String[] lastState = new String[1];
                        SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                        lastState[0] = searchHistory.getLastSearchState(MainActivity.getActivity());
                        int[] lastSelectedState = new int[1];

                        // Both branches end in setFinalState; the first only swaps an empty
                        // history value for "CA" beforehand.
                        if (lastState[0].equals("")) {
                            lastState[0] = "CA";
                            setFinalState(activity, view, lastState, spinnerArray, lastSelectedState, stateGeo);

                        } else {
                            setFinalState(activity, view, lastState, spinnerArray, lastSelectedState, stateGeo);
                        }

                    } else {
                        // An empty array hands over to setStateSpinner, which then applies the
                        // permission check and region lookup instead of this method's simple
                        // default.
                        setStateSpinner(view, activity);
                    }
                }
            } catch (JSONException ee) {
                ee.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills spinnerArray from the state field, chooses the starting row, then builds the adapter
     * and listeners. The caller must have loaded state and sized spinnerArray to state.length().
     */
    public void setFinalState(Activity activity, View view, String[] lastState, State[] spinnerArray, int[] lastSelectedState, String stateGeo) {
        for (int i = 0; i < state.length(); i++) {
            try {
                JSONObject subObj = state.getJSONObject(i);
                String stateId = subObj.getString("state_id");
                String stateName = subObj.getString("state_name");
                String stateCode = subObj.getString("state_code");

                spinnerArray[i] = new State();
                spinnerArray[i].setState(stateName);
                spinnerArray[i].setStateId(stateId);
                spinnerArray[i].setStateCode(stateCode);

                // Match on state_code. lastSelectedState starts at 0, so when nothing matches the
                // first state in the asset is preselected.
                if (lastState[0].equals(stateCode)) {
                    lastSelectedState[0] = i;
                    selectedState = stateName;
                }

                MainActivity.getActivity().Logger("stateGeo=" + stateGeo + "/name=" + stateName);
                // A state_name match on stateGeo is checked after the code match in the same pass.
                // It can override it and also rewrites lastState[0] to that state's code, so a
                // name match wins whichever comes first in the list.
                if (stateGeo.equals(stateName)) {
                    lastSelectedState[0] = i;
                    selectedState = stateName;
                    lastState[0] = stateCode;
                    MainActivity.getActivity().Logger("lastSelectedState=" + lastSelectedState[0]);
                    MainActivity.getActivity().Logger("lastState=" + lastState[0]);
                    MainActivity.getActivity().Logger("selectedState=" + selectedState);
                }

            } catch (JSONException ee) {
                ee.printStackTrace();
            }
        }

        // The state spinner uses separate layouts for the closed view and for its drop-down rows.
        stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
        stateAdapter = new StateSpinAdapter(activity, R.layout.custom_spinner, spinnerArray);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);

        // As with categories, selectedState may be set from the match above, but selectedStateId
        // and selectedStateCode stay null until onItemSelected runs.
        stateSpinner.setSelection(lastSelectedState[0]);

        // Once the timer finishes, onFinish hides the state progress bar and shows the arrow. This
        // runs even when the state came from history with no network call.
        CountDownTimer stateCdt = new CountDownTimer(0, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        };
        stateCdt.start();

        // selectedStateCode is what reaches MainActivity.search and history; selectedState is only
        // the display text.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                stateAdapter.getItem(i);
                selectedState = stateAdapter.getItem(i).getState();
                selectedStateId = stateAdapter.getItem(i).getStateId();
                selectedStateCode = stateAdapter.getItem(i).getStateCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The arrow image opens the state spinner, mirroring the category arrow.
        stateDropDownImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateSpinner.performClick();
            }
        });
    }

    /**
     * Loads investment ranges from SearchClass. It follows the same error, retry and empty-list
     * handling as setCategorySpinner, including the reload dialog and the recursive retry.
     */
    public void setInvestmentSpinner(View view, Activity activity) {
        SearchClass.getInvestment(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean bool, JSONObject response) {
                if (response == null) {
                    if ((MainActivity.getActivity() != null)) {
                        AlertDialog myAlert = new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                FragmentManager mFragmentManager = MainActivity.getActivity().getFragmentManager();
                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                                mFragmentTransaction.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                mFragmentTransaction.addToBackStack("FindFranchise");
                                mFragmentTransaction.commitAllowingStateLoss();
                            }
                        }).show();


                        Map<String, Object> siteCat = new HashMap<>();
                        siteCat.put("eVar26", MainActivity.prefix + " Error No Connection");
                        siteCat.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", siteCat);

                    }
                } else {
                    try {
                        if (response.has("results")) {
                            int newInvestmentIndex = 0;
                            investment = response.getJSONArray("results");

                            if (investment.length() > 0) {
                                SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchInvestmentMin = searchHistory.getLastSearchInvestmentMin(MainActivity.getActivity());
                                String lastSearchInvestmentMax = searchHistory.getLastSearchInvestmentMax(MainActivity.getActivity());

                                // Slot 0 is a synthetic "All Levels" row with min and max "0", so
                                // server entry i goes to index i+1.
                                Investment[] spinnerArray = new Investment[investment.length() + 1];

                                spinnerArray[0] = new Investment();
                                spinnerArray[0].setInvestment("All Levels");
                                spinnerArray[0].setMinValue("0");
                                spinnerArray[0].setMaxValue("0");
                                if (lastSearchInvestmentMin.equals("0")){
                                    lastSearchInvestmentMax.equals("0");
                                }

                                for (int i = 0; i < investment.length(); i++) {
                                    try {
                                        JSONObject subObj = investment.getJSONObject(i);
                                        String investmentMinId = subObj.getString("min_value");
                                        String investmentDisplay = subObj.getString("display_value");
                                        String investmentMaxId = subObj.getString("max_value");

                                        spinnerArray[i + 1] = new Investment();
                                        spinnerArray[i + 1].setInvestment(investmentDisplay);
                                        spinnerArray[i + 1].setMinValue(investmentMinId);
                                        spinnerArray[i + 1].setMaxValue(investmentMaxId);

                                        // A row is preselected only when both min and max match
                                        // history. For example, saved min "50000" and max "100000"
                                        // matching server entry i=2 give newInvestmentIndex 3; a
                                        // row matching only one bound is not chosen.
                                        if ((lastSearchInvestmentMin.equals(investmentMinId)) && (lastSearchInvestmentMax.equals(investmentMaxId))) {
                                            newInvestmentIndex = i + 1;
                                            selectedInvestment = investmentDisplay;
                                        }
                                    } catch (JSONException ee) {
                                        ee.printStackTrace();
                                    }
                                }

                                investmentSpinner = (Spinner) view.findViewById(R.id.investmentSpinner);
                                // Uses the same closed and drop-down layouts as the state spinner.
                                investmentAdapter = new InvestmentSpinAdapter(activity, R.layout.custom_spinner, spinnerArray);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                                investmentAdapter.notifyDataSetChanged();

                                investmentSpinner.setAdapter(investmentAdapter);
                                // Set before the listener below is attached. selectedMinValue and
                                // selectedMaxValue stay null until onItemSelected runs.
                                investmentSpinner.setSelection(newInvestmentIndex);

                                // Once the timer finishes, onFinish hides the investment progress
                                // bar and shows the arrow.
                                CountDownTimer investmentCdt = new CountDownTimer(1, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);
                                        investmentDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                };
                                investmentCdt.start();

                                // Stores the chosen row's label and bounds. Row 0 gives "0" for
                                // both, and both are passed to MainActivity.search as they are.
                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                        investmentAdapter.getItem(i);
                                        selectedInvestment = investmentAdapter.getItem(i).getInvestment();
                                        selectedMaxValue = investmentAdapter.getItem(i).getMaxValue();
                                        selectedMinValue = investmentAdapter.getItem(i).getMinValue();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                investmentDropDownImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        investmentSpinner.performClick();
                                    }
                                });

                            } else {
                                // Repeats the request when the server returns an empty list, like
                                // the category loader.
                                setInvestmentSpinner(view, activity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored unless MainActivity.canClick() allows it.
        if (((MainActivity) getActivity()).canClick()) {
            // The screen test is re-run on every click rather than stored. It must give the same
            // answer as in onCreateView, or the ids switched on below will not match the inflated
            // layout.
            if (isTablet()) {
                switch (view.getId()) {
                    case R.id.closeBtn:
                        // The close button and the blocker behind the tablet overlay both remove
                        // this fragment with a plain commit, with no back-stack entry.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchise.this).commit();
                        break;
                    case R.id.blockerView:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchise.this).commit();
                        break;

                    case R.id.bodyLayout:
                        MainActivity.getActivity().Logger("Content hit");
                        break;

                    // The cart is stored as one comma-separated string, and an empty string means
                    // nothing is saved.
                    case R.id.myListBtn:
                        CartClass cart = new CartClass(MainActivity.getActivity());
                        String cartString = cart.getCart();
                        String[] cartArray = cartString.split(",");
                        // A non-empty cart opens MyListFragment with slide animations and a
                        // "myList" back-stack entry. An empty cart shows CustomAlerts type 3
                        // instead.
                        if (cartString.length() > 0) {
                            FragmentManager mFragmentManager = getFragmentManager();
                            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                            Fragment myFragment = new MyListFragment();

                            mFragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            mFragmentTransaction.replace(R.id.fragment_container, myFragment, "HELLO");
                            mFragmentTransaction.addToBackStack("myList");
                            mFragmentTransaction.commitAllowingStateLoss();
                        } else {
                            int[] alertType = new int[]{3};
                            CustomAlerts myAlert = new CustomAlerts();
                            myAlert.setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;

                    case R.id.requestBtn:
                        // The timestamp uses month/day/year plus 24-hour time in the default
                        // locale and is stored with the history entry.
                        SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        String dateTime = formater.format(cal.getTime());

                        MainActivity.getActivity().Logger("date=" + dateTime);

                        // On tablet the overlay is removed first, then the search runs with
                        // whatever the spinner listeners last recorded.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchise.this).commit();
                        // The empty string arguments and the two empty fields are passed as they
                        // are; the three names at the end are display text for MainActivity.
                        MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                        ((MainActivity) getActivity()).sortOn();

                        // The history record keeps the ids and bounds as a JSON string. With
                        // org.json, putting a null value removes the key, so unselected fields are
                        // missing from it.
                        SearchHistoryClass history = new SearchHistoryClass(MainActivity.getActivity());
                        JSONObject jObj = new JSONObject();

                        try {
                            jObj.put("selectedCatId", selectedCatId);
                            jObj.put("selectedMinValue", selectedMinValue);
                            jObj.put("selectedMaxValue", selectedMaxValue);
                            jObj.put("selectedStateCode", selectedStateCode);
                            jObj.put("selectedOrderids", selectedOrderids);
                            jObj.put("selectedTypeid", selectedTypeid);
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }

                        // Display name for the history entry, for example "Food - Texas - All
                        // Levels". Any null part appears as the text "null".
                        String name = (selectedCategory + " - " + selectedState + " - " + selectedInvestment);

                        // On tablet, history and last search are saved only when all three display
                        // names are set. The phone branch below saves them without this check.
                        if (selectedCategory != null && selectedState != null && selectedInvestment != null) {
                            history.setHistory(name, jObj.toString(), dateTime);
                            history.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // Phone layout: the menu button opens MainActivity's second menu, and searching
                // pops the back stack instead of removing the fragment.
                switch (view.getId()) {
                    case R.id.menu2Btn:
                        MainActivity.getActivity().Logger("menu2Btn Hit");
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;

                    case R.id.bodyLayout:
                        MainActivity.getActivity().Logger("Content hit");
                        break;

                    case R.id.myListBtn:
                        CartClass cart = new CartClass(MainActivity.getActivity());
                        String cartString = cart.getCart();
                        String[] cartArray = cartString.split(",");
                        if (cartString.length() > 0) {
                            FragmentManager mFragmentManager = getFragmentManager();
                            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                            Fragment myFragment = new MyListFragment();

                            mFragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            mFragmentTransaction.replace(R.id.fragment_container, myFragment, "HELLO");
                            mFragmentTransaction.addToBackStack("myList");
                            mFragmentTransaction.commitAllowingStateLoss();
                        } else {
                            int[] alertType = new int[]{3};
                            CustomAlerts myAlert = new CustomAlerts();
                            myAlert.setAlert(MainActivity.getActivity(), alertType);
                        }

                        break;

                    case R.id.requestBtn:
                        SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        String dateTime = formater.format(cal.getTime());

                        MainActivity.getActivity().Logger("date=" + dateTime);

                        Map<String, Object> siteCat = new HashMap<>();
                        // Sends a click-action analytics event with an empty property map before
                        // the search starts.
                        MainActivity.getActivity().fragmentSiteCatAction("click search button", siteCat);
                        MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass history = new SearchHistoryClass(MainActivity.getActivity());
                        JSONObject jObj = new JSONObject();

                        try {
                            jObj.put("selectedCatId", selectedCatId);
                            jObj.put("selectedMinValue", selectedMinValue);
                            jObj.put("selectedMaxValue", selectedMaxValue);
                            jObj.put("selectedStateCode", selectedStateCode);
                            jObj.put("selectedOrderids", selectedOrderids);
                            jObj.put("selectedTypeid", selectedTypeid);
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }

                        // setLastSearch stores the ids and bounds that the spinner loaders read
                        // back as preselections the next time this screen opens.
                        history.setHistory(selectedCategory + " - " + selectedState + " - " + selectedInvestment, jObj.toString(), dateTime);
                        MainActivity.getActivity().Logger("PreSearch=" + selectedCategory + "," + selectedState + "," + selectedInvestment);
                        history.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);

                        // Pops the top back-stack entry, which returns from this screen after
                        // MainActivity.search has been called.
                        MainActivity.getActivity().getFragmentManager().popBackStack();

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Forwards a URI to the host listener, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once detached.
        mListener = null;
    }

    /**
     * Refreshes the saved-list badge on the phone layout. The count shown is the number of results
     * the server returns for the cart, not the number of entries in the cart string.
     */
    public void badgeUpdate(View view) {
        ImageView cartImg = (ImageView) view.findViewById(R.id.navListImg);
        TextView cartNum = (TextView) view.findViewById(R.id.myListNum);
        Button requestBtn = (Button) view.findViewById(R.id.requestBtn);
        RelativeLayout cartBadge = (RelativeLayout) view.findViewById(R.id.CartBadge);

        CartClass cart = new CartClass(MainActivity.getActivity());
        String cartString = cart.getCart();
        String[] cartArray = cartString.split(",");
        int[] cartLength = {0};

        // An empty cart is handled locally with no request. A non-empty cart is sent to
        // SearchClass, and the views update in the callback.
        if (cartString.length() > 0) {
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartString, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean bool, JSONObject response) {

                    try {
                        // A null response or one without "results" leaves the badge exactly as it
                        // was.
                        if (response != null && response.has("results")) {
                            JSONArray myList = response.getJSONArray("results");
                            cartLength[0] = myList.length();

                            // With a count of at least 1 the badge and the filled icon are shown,
                            // for example "3" for three results. Zero hides the badge and switches
                            // to the alternate icon.
                            if (cartLength[0] > 0) {
                                cartBadge.setVisibility(View.VISIBLE);
                                cartImg.setImageResource(R.drawable.navbarmylist);
                                cartNum.setText(cartLength[0] + "");
                            } else{
                                cartBadge.setVisibility(View.INVISIBLE);
                                cartImg.setImageResource(R.drawable.navbarmylist2);
                                cartNum.setText("");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            cartBadge.setVisibility(View.INVISIBLE);
            cartImg.setImageResource(R.drawable.navbarmylist2);
            cartNum.setText("");
        }
    }

    /**
     * Callback contract the host activity must implement; it is checked in onAttach and used by
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
