/*
 * Shows a search popup where the user picks a category, a state and an investment range, then
 * hands the search to the host activity and records it in search history. onCreateView starts
 * three loaders: categories and investment levels arrive through SearchClass network callbacks,
 * and states come from a bundled "states" asset. Each loader builds its spinner, preselects the
 * value from the last saved search, then swaps its progress bar for a dropdown arrow. Each
 * spinner's selection listener writes into the shared selected* fields. The request button's click
 * handler reads those fields to run the search and to save it as both a history entry and the last
 * search.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrenor.digitalelementsdk.ZenreNorSDK;
import com.zenrenor.digitalelementsdk.GEOInfo;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.GPSTracker;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted as a fragment in the activity's fragment_container. onAttach requires the host activity
 * to implement OnFragmentInteractionListener.
 */
public class find_franchise_popup extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so onButtonPressed forwards
     * nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private ProgressBar categorybar;
    private Spinner catSpinner;
    private SpinAdapter dataAdapter;
    /**
     * Raw "results" array from the category response. It is kept as a field, and the spinner is
     * built from a copy that has an extra first entry.
     */
    JSONArray cat = null;
    private ProgressBar statebar;
    private ProgressBar investmentbar;
    private Spinner stateSpinner;
    private Spinner investmentSpinner;
    private StateSpinAdapter stateAdapter;
    private ImageView stateDropDownImg;
    private InvestmentSpinAdapter investmentAdapter;
    private ImageView investmentDropDownImg;
    private ImageView catDropDownImg;
    /**
     * Parsed from the states asset by setStateSpinner and read again by setFinalState, so
     * setStateSpinner must run first.
     */
    JSONArray state = null;
    JSONArray investment = null;
    /**
     * Filled by the spinner selection listeners and by the preselection passes, then read together
     * by onClick when the search is requested.
     */
    String selectedCatId, selectedCategory, selectedState, selectedStateId, selectedStateCode, selectedInvestment, selectedMaxValue, selectedMinValue;
    /**
     * Sent to the search and stored in history as it is. No code here changes it.
     */
    String selectedOrderids = "";
    /**
     * Stores both strings in the argument bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static find_franchise_popup newInstance(String param1, String param2) {
        find_franchise_popup fragment = new find_franchise_popup();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public find_franchise_popup() {
        // Required empty public constructor
    }

    /**
     * Copies the factory arguments into fields. A fragment built with the plain constructor has no
     * arguments, so both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the popup, wires the click targets, starts the three spinner loaders, and sends an
     * analytics page event for the search screen. The category and investment loaders fill their
     * spinners later, from network callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find_franchise_popup, container, false);
        // The package name lets one shared layout change its heading per app build.
        String packageName = MainActivity.getActivity().getPackageName();
        Button requestBtn = (Button)v.findViewById(R.id.requestBtn);
        RelativeLayout menu2Btn = (RelativeLayout)v.findViewById(R.id.menu2Btn);
        requestBtn.setOnClickListener(this);
        // blockerView covers the area around the popup. Tapping it reaches onClick, which removes
        // this fragment.
        RelativeLayout blockerView = (RelativeLayout)v.findViewById(R.id.blockerView);
        blockerView.setOnClickListener(this);
        categorybar  = (ProgressBar) v.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView)v.findViewById(R.id.catDropDownImg);
        statebar  = (ProgressBar) v.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView)v.findViewById(R.id.stateDropDownImg);
        investmentbar  = (ProgressBar) v.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView)v.findViewById(R.id.investmentDropDownImg);
        TextView title = (TextView) v.findViewById(R.id.title);
        // Only these two package names get the business-oriented heading. Every other build keeps
        // the layout's default title.
        if(packageName.equals("com.galnefen.smallBusinessStartup") || packageName.equals("com.galnefen.businessforsale")){
            title.setText("Find The Perfect Business");
        }
        setCategorySpinner(v, MainActivity.getActivity());
        setStateSpinner(v, MainActivity.getActivity());
        setInvestmentSpinner(v, MainActivity.getActivity());
        // The event name and the two extra variables are both built from MainActivity.prefix, so
        // the page is reported under the app's own prefix.
        HashMap eVars = new HashMap();
        eVars.put("eVar26", MainActivity.prefix + " Search");
        eVars.put("eVar27", " Search");
        ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix + " Search",eVars);
        // The voice search button is wired only on screens that isTablet judges smaller than 6.6
        // inches diagonal.
        if (!isTablet()) {
            ImageView voiceSearchBtn = (ImageView) v.findViewById(R.id.voiceSearchBtn);
            voiceSearchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops the back stack first, which removes this popup's entry, then puts
                    // TalkSearch in the container. Pressing back then returns to the screen below
                    // the popup.
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    TalkSearch myF = new TalkSearch();
                    ft.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                    ft.replace(R.id.fragment_container,myF, "TalkSearch");
                    ft.addToBackStack("TalkSearch");
                    // commitAllowingStateLoss lets the switch go through even if the activity has
                    // already saved its state.
                    ft.commitAllowingStateLoss();
                }
            });
        }
        return v;
    }

    /**
     * Works out the physical screen diagonal from pixel counts and dpi. For example, 1080x1920
     * pixels at 440 dpi gives about 2.45 by 4.36 inches, a diagonal of about 5.0 inches, so the
     * result is false.
     */
    public boolean isTablet()
    {
        boolean xlarge = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // xdpi and ydpi are the true physical densities per axis, so dividing gives inches
            // rather than density-independent units.
            float widthInches = metrics.widthPixels/metrics.xdpi;
            float heightInches = metrics.heightPixels/metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonalInches >= 6.6) {
                xlarge = true;
            }
        }
        catch(Throwable t)
        {

        }
        return xlarge;
    }

    /**
     * Requests the category list and builds the category spinner inside the callback. The view and
     * activity are passed in as finals so that the callback can reach them after onCreateView has
     * returned.
     */
    public void setCategorySpinner(final View view, final Activity activity){
        SearchClass.getCategory(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean complete, final JSONObject jsonObject) {
                // A null response counts as a connection failure. The user gets a retry dialog,
                // and an analytics error event is sent.
                if(jsonObject == null){
                    if(MainActivity.getActivity() != null){
                        //Alert the user and offer to try again
                        if (!MainActivity.getActivity().isFinishing()) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue",
                                            new DialogInterface.OnClickListener() {
                                                // Continue puts a fresh popup into the container,
                                                // and its onCreateView starts all three loaders
                                                // again.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                                    find_franchise_popup myF = new find_franchise_popup();
                                                    ft.replace(R.id.fragment_container,myF, "find_franchise_popup");
                                                    ft.addToBackStack("find_franchise_popup");
                                                    ft.commitAllowingStateLoss();
                                                }
                                            }).show();
                        }

                        HashMap eVars = new HashMap();
                        eVars.put("eVar26", MainActivity.prefix + " Error No Connection");
                        eVars.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", eVars);
                    }
                }else{
                    try {
                        if (jsonObject.has("results")) {
                            cat = jsonObject.getJSONArray("results");
                            // An empty results array makes the whole request run again, through a
                            // recursive call, until a non-empty list arrives.
                            if(cat.length() > 0){
                                SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
                                String lastCat = "";
                                // The id from the last saved search is compared with each
                                // category_id below to choose the starting selection.
                                lastCat = shc.getLastSearchCat(MainActivity.getActivity());

                                // Slot 0 is the synthetic "All Categories" entry with id "0", so
                                // server item i goes to slot i+1. For example, with three results
                                // the array holds four entries, and if the saved id matches the
                                // second result, the selection is 2.
                                Category[] categorys = new Category[cat.length()+1];
                                Category category1 = new Category();
                                categorys[0] = category1;
                                categorys[0].setCategory("All Categories");
                                categorys[0].setCatId("0");
                                int selectedPosition = 0;
                                for (int i = 0; i < cat.length(); i++) {
                                    // A malformed entry is only logged, which leaves its slot null
                                    // in the array handed to the adapter.
                                    try {
                                        JSONObject catObj = cat.getJSONObject(i);
                                        String id = catObj.getString("category_id");
                                        // This local String shadows the cat field inside the loop.
                                        // The field still holds the JSON array that the loop
                                        // condition reads.
                                        String cat = catObj.getString("category_name");
                                        categorys[i+1] = new Category();
                                        categorys[i+1].setCategory(cat);
                                        categorys[i+1].setCatId(id);
                                        if (lastCat.equals(id)) {
                                            selectedPosition = i+1;
                                            // Only the name is preset here. selectedCatId stays
                                            // unset until the spinner's selection listener runs.
                                            selectedCategory = cat;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                catSpinner = (Spinner) view.findViewById(R.id.catSpinner);
                                dataAdapter = new SpinAdapter(activity, R.id.spinner_row_with_check, categorys);
                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);
                                // Applies the remembered category, or slot 0 ("All Categories")
                                // when nothing matched.
                                catSpinner.setSelection(selectedPosition);
                                // A one-millisecond timer defers hiding the progress bar and
                                // showing the dropdown arrow to a later pass of the main thread,
                                // after the adapter has been set.
                                new CountDownTimer(1, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        // You can monitor the progress here as well by changing the onTick() time
                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();

                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        dataAdapter.getItem(i);
                                        // Both the name and the id are copied from the adapter
                                        // entry. The id goes into the search, and the name goes
                                        // into the history label.
                                        selectedCategory = dataAdapter.getItem(i).getCategory();
                                        selectedCatId = dataAdapter.getItem(i).getCatId();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                                // The arrow image is a separate view, so a tap on it has to open
                                // the spinner explicitly.
                                catDropDownImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        catSpinner.performClick();
                                    }
                                });
                            }else{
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
     * Reads a whole asset into a String. The buffer is sized from available(), filled with one
     * read call, and decoded with the platform's default charset.
     */
    public static String jsonToStringFromAssetFolder(String fileName, Context context)
            throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(fileName);
        byte[] data = new byte[file.available()];
        file.read(data);
        file.close();
        return new String(data);
    }

    /**
     * Passed to setFinalState, which selects a state whose name equals this value.
     */
    String stateGeo = "";
    /**
     * Parses the bundled states list, then decides which state code to preselect before calling
     * setFinalState. The order is: the saved last state; otherwise, if the permission is granted,
     * the SDK's region; otherwise "CA".
     */
    public void setStateSpinner(final View view, final Activity activity){
        try {
            String jsonLocation = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
            JSONObject jsonObject = new JSONObject(jsonLocation);
            // The state list is stored in the state field so that setFinalState can walk it later,
            // including from inside the SDK callback.
            state = jsonObject.getJSONArray("results");
            if(state.length() > 0){
                State[] states = new State[state.length()];
                // Single-element arrays let the anonymous SDK callback write the chosen code and
                // position, which a captured local variable could not do.
                final String[] lastState = new String[1];
                SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
                lastState[0] = shc.getLastSearchState(MainActivity.getActivity());
                final int[] selectedPosition = new int[1];

                // Only checks whether the permission is granted and never asks for it. Without it,
                // the saved code, else the default code, is used.
                int permissionCheck = MainActivity.getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.getActivity().getPackageName());
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    GPSTracker gpsTracker = new GPSTracker(activity);
                    // The geolocation lookup is tried only when no state is saved from an earlier
                    // search.
                    if (lastState[0].equals("")) {
                        //check the DE for location info
                        String accessToken = activity.getString(R.string.DigitalEnvoyToken);
                        ZenreNorSDK.getData(activity, accessToken, new ZenreNorSDK.ZenreNorAPICallback() {
                            @Override
                            public void perform(Error error, GEOInfo geoInfo) {
                                if (error == null) {
                                    if (geoInfo != null) {
                                        String city = geoInfo.getCity();
                                        MainActivity.getActivity().Logger("city=" + city);
                                        String region = geoInfo.getRegion();
                                        // The region is upper-cased before setFinalState compares
                                        // it with state_code values. A missing or empty region
                                        // falls back to "CA".
                                        lastState[0] = region != null ? region.toUpperCase() : null;
                                        if (lastState[0] == null || lastState[0].equals("")) {
                                            lastState[0] = "CA";
                                        }
                                        setFinalState(activity,view,lastState,states,selectedPosition,stateGeo);
                                    }
                                } else {
                                    // Handle the error
                                    lastState[0] = "CA";
                                    setFinalState(activity,view,lastState,states,selectedPosition,stateGeo);
                                }
                            }
                        });
                    }else{
                        setFinalState(activity,view,lastState,states,selectedPosition,stateGeo);
                    }
                }else{
                    // Without the location permission, the saved code is used if there is one, and
                    // "CA" otherwise.
                    if (lastState[0].equals("")) lastState[0] = "CA";
                    setFinalState(activity,view,lastState,states,selectedPosition,stateGeo);
                }
            }else{
                setStateSpinner(view, activity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the states array from the state field and marks the entry whose code matches
     * lastState[0]. It then attaches the adapter and selection listener, and swaps the progress
     * bar for the arrow.
     */
    public void setFinalState(final Activity activity, final View view, final String[] lastState, final State[] states, final int[] selectedPosition, String stateGeo){
        for (int i = 0; i < state.length(); i++) {
            try {
                JSONObject stateObj = state.getJSONObject(i);
                String id = stateObj.getString("state_id");
                String stateName = stateObj.getString("state_name");
                String stateCode = stateObj.getString("state_code");
                states[i] = new State();
                states[i].setState(stateName);
                states[i].setStateId(id);
                states[i].setStateCode(stateCode);
                // If no code matches, selectedPosition[0] keeps its default of 0, so the first
                // state in the asset is selected.
                if (lastState[0].equals(stateCode)){
                    selectedPosition[0] = i;
                    selectedState = stateName;
                }
                // A name match also rewrites lastState[0] to that state's code. This runs after
                // the code check, so it wins if both match different entries.
                if(stateGeo.equals(stateName)){
                    selectedPosition[0] = i;
                    selectedState = stateName;
                    lastState[0] = stateCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
        stateAdapter = new StateSpinAdapter(activity, R.layout.custom_spinner, states);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        // Setting the selection is what normally makes the listener below report the state, and
        // that fills selectedStateId and selectedStateCode.
        stateSpinner.setSelection(selectedPosition[0]);
        // A zero-length CountDownTimer calls onFinish right away inside start(), so the arrow
        // appears as soon as the adapter is set.
        new CountDownTimer(0, 1000) {
            public void onTick(long millisUntilFinished) {
                // You can monitor the progress here as well by changing the onTick() time
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                stateAdapter.getItem(pos);
                // All three values come from the same adapter entry. The code is the value that is
                // sent to the search and saved as the last state.
                selectedState = stateAdapter.getItem(pos).getState();
                selectedStateId = stateAdapter.getItem(pos).getStateId();
                selectedStateCode = stateAdapter.getItem(pos).getStateCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        stateDropDownImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateSpinner.performClick();
            }
        });
    }

    /**
     * Requests the investment levels and builds the investment spinner in the callback. This
     * follows the same pattern as the category loader: retry dialog on null, recursive retry on an
     * empty list.
     */
    public void setInvestmentSpinner(final View view, final Activity activity){
        SearchClass.getInvestment(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean complete, final JSONObject jsonObject) {
                // On failure only the retry dialog appears. Continue reloads the whole popup, as
                // it does for categories.
                if(jsonObject == null){
                    if(MainActivity.getActivity() != null){
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                .setPositiveButton("Continue",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                                find_franchise_popup myF = new find_franchise_popup();
                                                ft.replace(R.id.fragment_container,myF, "find_franchise_popup");
                                                ft.addToBackStack("find_franchise_popup");
                                                ft.commitAllowingStateLoss();
                                            }
                                        }).show();
                    }
                }else{
                    try {
                        if (jsonObject.has("results")) {
                            investment = jsonObject.getJSONArray("results");
                            if(investment.length() > 0){
                                SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
                                // The saved minimum and maximum must both match a level's values
                                // for that level to be preselected.
                                String lastMinInvestment = shc.getLastSearchInvestmentMin(MainActivity.getActivity());
                                String lastMaxInvestment = shc.getLastSearchInvestmentMax(MainActivity.getActivity());
                                // Slot 0 is "All Levels" with both bounds "0", so server level i
                                // goes to slot i+1.
                                Investment[] investments = new Investment[investment.length()+1];
                                Investment investment1 = new Investment();
                                investments[0] = investment1;
                                investments[0].setInvestment("All Levels");
                                investments[0].setMinValue("0");
                                investments[0].setMaxValue("0");
                                int selectedInvestmentPosition = 0;
                                if (lastMinInvestment.equals("0")) {
                                    if (lastMaxInvestment.equals("0")) {

                                    }
                                }
                                for (int i = 0; i < investment.length(); i++) {
                                    try {
                                        JSONObject investmentObj = investment.getJSONObject(i);
                                        String min = investmentObj.getString("min_value");
                                        String inv = investmentObj.getString("display_value");
                                        String max = investmentObj.getString("max_value");
                                        investments[i+1] = new Investment();
                                        investments[i+1].setInvestment(inv);
                                        investments[i+1].setMinValue(min);
                                        investments[i+1].setMaxValue(max);
                                        // Values are compared as strings. "5000" and "5,000" would
                                        // therefore not count as the same bound.
                                        if (lastMinInvestment.equals(min)) {
                                            if (lastMaxInvestment.equals(max)) {
                                                selectedInvestmentPosition = i+1;
                                                selectedInvestment = inv;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                investmentSpinner = (Spinner) view.findViewById(R.id.investmentSpinner);
                                investmentAdapter = new InvestmentSpinAdapter(activity, R.layout.custom_spinner, investments);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                                investmentAdapter.notifyDataSetChanged();
                                investmentSpinner.setAdapter(investmentAdapter);
                                // Applies the remembered level, or slot 0 when no pair matched.
                                investmentSpinner.setSelection(selectedInvestmentPosition);

                                // The same one-millisecond deferral as in the category loader,
                                // used here to reveal the investment arrow.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // You can monitor the progress here as well by changing the onTick() time
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);
                                        investmentDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();

                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        investmentAdapter.getItem(i);
                                        selectedInvestment = investmentAdapter.getItem(i).getInvestment();
                                        // The bounds are stored separately from the display label.
                                        // The search and the last-search record use the bounds,
                                        // and the history label uses the display text.
                                        selectedMaxValue = investmentAdapter.getItem(i).getMaxValue();
                                        selectedMinValue = investmentAdapter.getItem(i).getMinValue();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                                investmentDropDownImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        investmentSpinner.performClick();
                                    }
                                });
                            }else{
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

    /**
     * Passes a URI to the host's listener, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Casts the host activity to the listener interface. If the host does not implement it, the
     * fragment fails at attach time with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding on to a detached activity.
        super.onDetach();
        mListener = null;
    }

    /**
     * Sent as the type filter. In the code shown it always stays an empty string.
     */
    String selectedTypeid = "";
    /**
     * Every click goes through the activity's canClick gate first. If the gate returns false, the
     * click is ignored.
     */
    public void onClick(View v) {
        if(((MainActivity)getActivity()).canClick()) {
            switch (v.getId()) {
                case R.id.menu2Btn:
                    ((MainActivity)getActivity()).secondMenuClick();
                    break;
                case R.id.blockerView:
                    // Tapping outside the panel removes the fragment directly, without a
                    // back-stack entry.
                    MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                    break;
                case R.id.requestBtn:
                    // The timestamp has minute precision and is stored with the history entry.
                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                    Date date = Calendar.getInstance().getTime();
                    final String selectedDate = dateFormat.format(date);
                    // The popup is removed before the search starts. The search uses the field
                    // values, which are still held by this object.
                    MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                    MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                    ((MainActivity)getActivity()).sortOn();
                    SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
                    // The history entry stores the raw filter ids and bounds as JSON next to a
                    // readable label, presumably so the same search can be rebuilt.
                    JSONObject historyObj = new JSONObject();
                    try {
                        historyObj.put("selectedCatId", selectedCatId);
                        historyObj.put("selectedMinValue", selectedMinValue);
                        historyObj.put("selectedMaxValue", selectedMaxValue);
                        historyObj.put("selectedStateCode", selectedStateCode);
                        historyObj.put("selectedOrderids", selectedOrderids);
                        historyObj.put("selectedTypeid", selectedTypeid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The label joins the readable names with " - ", for example "Food - Texas -
                    // All Levels".
                    shc.setHistory(selectedCategory + " - " + selectedState + " - " + selectedInvestment, historyObj.toString(), selectedDate);
                    // The last search stores the ids and bounds that the three loaders compare
                    // against on the next open, plus a comma-joined label.
                    shc.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);
                    break;
            }
        }
    }

    /**
     * The host activity must implement this interface, as onAttach enforces. onButtonPressed is
     * the only caller shown.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
