/*
 * Shows a search form with three drop-downs (category, state and investment range), fills each
 * one, preselects the user's last search, and on the request button hands the chosen values to the
 * host activity's search and records them in search history. Category and investment lists arrive
 * through asynchronous SearchClass callbacks. The state list is parsed from a bundled asset and
 * preselected from the saved state code, a geo lookup or the fallback "CA". Each spinner's
 * selection listener writes the selected* fields, and onClick reads those fields, so a search uses
 * whatever the listeners last reported. isTablet picks both the layout and which onClick branch
 * runs, and only the phone layout gets cart and message badges.
 */
package priteRex.Fragments;

import ai.api.android.GsonFactory;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.gson.Gson;
import com.galnefen.fboapps.ChatBubble;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every view wired with setOnClickListener(this)
 * arrives in the single onClick below, which dispatches on the view id and on isTablet().
 */
public class FindFranchiseB extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static DrawerLayout drawerLayout;
    ListView alertList;
    Switch alertSwitch;
    LinearLayout noView;
    /**
     * Current selections from the three spinners. Each selection listener overwrites its own
     * group, and setCategorySpinner and setFinalState may also preset the display names. Until a
     * listener fires they stay null, and onClick passes them to search and history unchanged.
     */
    String selectedCatId;
    String selectedCategory;
    String selectedState;
    String selectedMaxValue;
    String selectedMinValue;
    String selectedStateCode;
    String selectedStateId;
    String selectedInvestment;
    TextView resultTextView;
    /**
     * Raw "results" arrays from the latest loads. setFinalState walks the state array, so
     * setStateSpinner or setStateSpinner2 must assign it before calling setFinalState.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;
    /**
     * Sent with every search and stored in the history JSON. Nothing in this class assigns them
     * anything other than the empty string.
     */
    String selectedOrderids = "";
    String selectedTypeid = "";
    private Spinner catSpinner;
    private Spinner stateSpinner;
    private Spinner investmentSpinner;
    private ProgressBar categorybar;
    private ProgressBar statebar;
    private ProgressBar investmentbar;
    private ImageView catDropDownImg;
    private ImageView stateDropDownImg;
    private ImageView investmentDropDownImg;
    private String mParam1;
    private String mParam2;
    View rootView;
    private OnFragmentInteractionListener mListener;
    private SpinAdapter dataAdapter;
    private StateSpinAdapter stateAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private List<ChatBubble> ChatBubbles;
    private ListView listView;
    private EditText editText;
    private View btnSend;
    private ArrayAdapter<ChatBubble> adapter;
    private SearchHistoryClass searchHistory;
    boolean myMessage = true;
    private Gson gson = GsonFactory.getGson();
    /**
     * Read from preferences in onCreateView. The default value 1 routes the state list through
     * setStateSpinner, with its permission check and possible geo lookup. Any other value routes
     * it through setStateSpinner2, which uses only the saved state or "CA".
     */
    int locationPermission;
    /**
     * Passed to setFinalState as geoState. A state whose name equals it becomes the selection and
     * overrides a match on the saved state code.
     */
    String stateGeo = "";

    /**
     * Factory that stores both strings in the argument Bundle rather than in fields, so the
     * framework can hand them back through getArguments() when it recreates the fragment; onCreate
     * copies them into mParam1 and mParam2.
     */
    public static FindFranchiseB newInstance(String param1, String param2) {
        FindFranchiseB fragment = new FindFranchiseB();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FindFranchiseB() {
        // Required empty public constructor
    }

    /**
     * Reads the factory arguments. A fragment built with the no-argument constructor has no
     * arguments, so both params stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        // The package name is compared below to choose the title text, so one layout serves
        // several app builds.
        final String packageName = MainActivity.getActivity().getPackageName();
        packageName.equals("com.franchise.MyFranchise");

        // "locationPermission" defaults to 1 when it was never written, which selects the
        // geo-capable state loader further down.
        SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String firstStartCheck = prefs.getString("firstStartCheck", "true");
        locationPermission = prefs.getInt("locationPermission", 1);

        // Tablets get a layout whose close button and blocker view both remove this fragment in
        // onClick. Phones get a layout with a second-menu button and a My List button instead.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_find_franchise_tablet, container, false);
            RelativeLayout blocker = (RelativeLayout) view.findViewById(R.id.blockerView);
            ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);

            closeBtn.setOnClickListener(this);
            blocker.setOnClickListener(this);

        } else {
            view = inflater.inflate(R.layout.fragment_find_franchise_b, container, false);
            RelativeLayout menu2Btn = (RelativeLayout) view.findViewById(R.id.menu2Btn);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);

            menu2Btn.setOnClickListener(this);
            myListBtn.setOnClickListener(this);
        }

        // Only two specific package names replace the title text, and every other build keeps the
        // text from the layout.
        TextView titleText = (TextView) view.findViewById(com.facebook.R.id.title);

        if (packageName.equals("com.galnefen.smallBusinessStartup") || packageName.equals("com.galnefen.businessforsale")) {
            titleText.setText("Find The Perfect Business");
        }
        resultTextView = (TextView) view.findViewById(R.id.resultTextView);

        // Both the request button and the body layout route to onClick. On tablets a body tap is
        // only logged, and on phones no case handles it.
        Button requestBtn = (Button) view.findViewById(R.id.requestBtn);
        LinearLayout bodyLayout = (LinearLayout) view.findViewById(R.id.bodyLayout);
        requestBtn.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);

        // Each progress bar stays visible until its spinner has been filled, when a short
        // CountDownTimer hides it and shows the matching drop-down arrow.
        categorybar = (ProgressBar) view.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView) view.findViewById(R.id.catDropDownImg);

        statebar = (ProgressBar) view.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) view.findViewById(R.id.stateDropDownImg);

        investmentbar = (ProgressBar) view.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView) view.findViewById(R.id.investmentDropDownImg);
        TextView investText = (TextView) view.findViewById(R.id.investText);
        RelativeLayout investmentView = (RelativeLayout) view.findViewById(R.id.investmentPickerView);
        //Category Spinner Call
        setCategorySpinner(view, MainActivity.getActivity());

        // All three loaders start here without waiting on one another. Category and investment
        // complete in network callbacks, and the state list completes at once unless a geo lookup
        // is needed.
        if (locationPermission == 1) {
            //State Spinner Call
            setStateSpinner(view, MainActivity.getActivity());
        } else {
            setStateSpinner2(view, MainActivity.getActivity());
        }
        //Investment Spinner Call
        setInvestmentSpinner(view, MainActivity.getActivity());

        // Only the phone layout has the cart and message badges, so badgeUpdate must not run
        // against the tablet layout.
        if (!isTablet()) {
            badgeUpdate(view);
        }

        // Both branches turn the activity menu on and report a screen view by passing a page name
        // plus a two-entry map to the activity's fragmentSiteCat.
        if (isTablet()) {
            ((MainActivity) getActivity()).menuOn();
            HashMap<String, Object> data2 = new HashMap<String, Object>();
            data2.put("eVar26", MainActivity.prefix + " Search");
            data2.put("eVar27", " Search");

            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Search", data2);
        } else {
            ((MainActivity) getActivity()).menuOn();
            HashMap<String, Object> data2 = new HashMap<String, Object>();
            data2.put("eVar26", MainActivity.prefix + " Search");
            data2.put("eVar27", " Search");

            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Search", data2);
        }

        // Visibility of the voice search button follows the activity's voiceAB value. Only "B"
        // shows it, and INVISIBLE keeps its space in the layout so the other views do not shift.
        if (!isTablet()) {
            LinearLayout talkBtn = (LinearLayout) view.findViewById(R.id.talkBtn);
            String voiceAB = MainActivity.getActivity().voiceAB;
            if (voiceAB.equals("B")) {
                talkBtn.setVisibility(View.VISIBLE);
            } else {
                talkBtn.setVisibility(View.INVISIBLE);
            }
            // Swaps the content area for TalkSearch and pushes it on the back stack, so Back
            // returns to this form. commitAllowingStateLoss lets the commit go through even after
            // the activity has saved its state.
            talkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = MainActivity.getActivity().getFragmentManager()
                            .beginTransaction();
                    ft.replace(R.id.fragment_container, new TalkSearch(), "TalkSearch");
                    ft.addToBackStack("TalkSearch");
                    ft.commitAllowingStateLoss();
                }
            });
        }
        return view;
    }

    /**
     * Estimates the diagonal in inches from pixel counts and physical dpi. For example, 1200x1920
     * px at 240 dpi gives 5 and 8 inches, a diagonal of about 9.4, so the device counts as a
     * tablet. 1080x1920 px at 420 dpi gives about 2.6 and 4.6 inches, a diagonal of about 5.2, so
     * it does not. Any exception leaves the result false, which means phone.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            xlarge = screenInches >= 6.6; // Device is a 7" tablets
        } catch (Throwable t) {
        }
        return xlarge;
    }

    /**
     * Requests the category list and builds the spinner inside the callback, so nothing here is
     * ready when the method returns. The view passed in is the inflated fragment layout used to
     * find the spinner.
     */
    public void setCategorySpinner(final View view, final Activity activity) {
        SearchClass.getCategory(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                // A null response means the request failed. If the activity is still alive, a
                // dialog offers Continue, which replaces the content with a new instance of this
                // fragment, and that restarts all three loads.
                if (response == null) {
                    if (MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager()
                                                .beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchiseB(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    }
                                })
                                .show();
                    }
                } else {
                    try {
                        if (response.has("results")) {
                            cat = response.getJSONArray("results");
                            if (cat.length() > 0) {
                                // The last searched category id comes from search history, so the
                                // form reopens on the previous choice.
                                SearchHistoryClass search = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchCat = search.getLastSearchCat(MainActivity.getActivity());
                                int catLevel = 0;

                                // Slot 0 holds a synthetic "All Categories" entry with id "0", so
                                // server entries shift up by one. With three results the array has
                                // four slots, and server item i goes to slot i + 1.
                                Category category[] = new Category[cat.length() + 1];

                                category[0] = new Category();
                                category[0].setCategory("All Categories");
                                category[0].setCatId("0");
                                for (int i = 0; i < cat.length(); i++) {
                                    try {
                                        JSONObject c = cat.getJSONObject(i);
                                        String catId = c.getString("category_id");
                                        String catName = c.getString("category_name");

                                        category[i + 1] = new Category();
                                        category[i + 1].setCategory(catName);
                                        category[i + 1].setCatId(catId);
                                        // If the saved id matches server item 1, catLevel becomes
                                        // 2, its display name is preset, and that slot is selected
                                        // below. With no match the selection stays on "All
                                        // Categories".
                                        if (lastSearchCat.equals(catId)) {
                                            catLevel = i + 1;
                                            selectedCategory = catName;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                catSpinner = (Spinner) view.findViewById(R.id.catSpinner);
                                dataAdapter = new SpinAdapter(activity, R.id.spinner_row_with_check, category);
                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);
                                // The selection is set before the listener is attached. The
                                // spinner still reports its selected item to the listener once it
                                // lays out, and that fills selectedCatId and selectedCategory even
                                // if the user never touches it.
                                catSpinner.setSelection(catLevel);

                                // Uses a one-millisecond countdown to swap the progress bar for
                                // the drop-down arrow in a later callback rather than inline.
                                new CountDownTimer(1, 1000) { // adjust the milli seconds here
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();

                                // Copies the chosen item's display name and id into the fields
                                // that onClick sends to search and saves to history.
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        Category catItem = dataAdapter.getItem(position);

                                        selectedCategory = dataAdapter.getItem(position).getCategory();
                                        selectedCatId = dataAdapter.getItem(position).getCatId();
                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                                // The arrow image is a separate view, so tapping it opens the
                                // spinner's list through performClick.
                                catDropDownImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        catSpinner.performClick();
                                    }
                                });
                            } else {
                                // An empty results array sends the same category request again. A
                                // response without a "results" key builds nothing, and the
                                // progress bar stays visible.
                                setCategorySpinner(view, activity);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    //reads a file from the asset folder into a String
    public static String jsonToStringFromAssetFolder(String fileName,
                                                     Context context) throws IOException {
        // Sizes the buffer from available() and fills it with a single read, then decodes the
        // bytes with the platform default charset. An IOException from open or read reaches the
        // caller.
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(fileName);
        byte[] data = new byte[file.available()];
        file.read(data);
        file.close();
        return new String(data);
    }

    /**
     * Loads states from the bundled "states" asset rather than the network. It decides which state
     * code to preselect, then hands off to setFinalState, either directly or from inside the geo
     * lookup callback.
     */
    public void setStateSpinner(final View view, final Activity activity) {
        try {
            String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
            JSONObject object = new JSONObject(statesString);
            state = object.getJSONArray("results");

            if (state.length() > 0) {
                // Sized exactly to the results, with no "All" entry, so spinner positions match
                // the JSON indices one to one.
                State states[] = new State[state.length()];
                SearchHistoryClass search = new SearchHistoryClass(MainActivity.getActivity());
                // One-element arrays let the anonymous geo callback below replace the saved code,
                // because captured local variables cannot be reassigned.
                final String[] lastState = {search.getLastSearchState(MainActivity.getActivity())};
                final int[] stateLevel = {0};
                PackageManager pm = MainActivity.getActivity().getPackageManager();
                // Checks the manifest permission at run time, independently of the
                // locationPermission preference that led here.
                int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.getActivity().getPackageName());
                // Without fine-location permission there is no geo lookup: the saved state code,
                // else "CA".
                if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                    if (lastState[0].equals("")) lastState[0] = "CA";
                    setFinalState(activity, view, lastState, states, stateLevel, stateGeo);

                } else {
                    GPSTracker mGPS = new GPSTracker(activity);
                    // A saved state code skips the geo lookup entirely, so a previous search
                    // always outranks the device's location.
                    if (lastState[0].equals("")) {
                        MainActivity.getActivity().Logger("No Last State");
                        // The geo lookup is asynchronous, so the state spinner stays empty with
                        // its progress bar showing until the callback runs. Every path in the
                        // callback ends in setFinalState: an error, a null result, a null region
                        // or an empty region all fall back to "CA".
                        ZenreNorSDK.getData(activity, activity.getString(R.string.DigitalEnvoyToken), new ZenreNorSDK.ZenreNorAPICallback() {
                            @Override
                            public void perform(Error error, GEOInfo geoInfo) {
                                if (error == null) {
                                    if (geoInfo == null) {
                                        lastState[0] = "CA";
                                        setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                                    } else {
                                        if (geoInfo.getRegion() != null) {
                                            // The region is upper-cased because setFinalState
                                            // compares it exactly with each state_code, so a
                                            // lowercase region would otherwise match nothing.
                                            lastState[0] = geoInfo.getRegion().toUpperCase();
                                            if (lastState[0] == null || lastState[0].equals("")) {
                                                lastState[0] = "CA";
                                            }
                                        } else {
                                            lastState[0] = "CA";
                                        }
                                        setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                                    }
                                } else {
                                    lastState[0] = "CA";
                                    setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                                }
                            }
                        });
                    } else {
                        setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                    }
                }
            } else {
                setStateSpinner(view, activity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant used when the locationPermission preference is not 1. It reads the same asset but
     * never checks permissions or calls the geo service, and it preselects the saved state code,
     * or "CA" when none is saved.
     */
    public void setStateSpinner2(final View view, final Activity activity) {
        try {
            String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
            // Logs the entire asset text through the activity's Logger before parsing.
            MainActivity.getActivity().Logger("statesString=" + statesString);
            JSONObject object = new JSONObject(statesString);
            state = object.getJSONArray("results");

            if (object.has("results")) {
                state = object.getJSONArray("results");
                if (state.length() > 0) {
                    State states[] = new State[state.length()];
                    SearchHistoryClass search = new SearchHistoryClass(MainActivity.getActivity());
                    final String[] lastState = {search.getLastSearchState(MainActivity.getActivity())};
                    final int[] stateLevel = {0};
                    // Both branches call setFinalState with the same arguments, and the empty
                    // saved value is replaced by "CA" first.
                    if (lastState[0].equals("")) {
                        lastState[0] = "CA";
                        setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                    } else {
                        setFinalState(activity, view, lastState, states, stateLevel, stateGeo);
                    }
                } else {
                    // An empty state array falls through to setStateSpinner, the
                    // permission-checking loader.
                    setStateSpinner(view, activity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the caller's states array from the shared state JSON, works out the initial position,
     * installs the adapter and the selection listener, and reveals the arrow. lastState and
     * stateLevel are one-element holders that this method updates in place.
     */
    public void setFinalState(Activity activity, final View view, final String[] lastState, State[] states, final int[] stateLevel, String geoState) {
        for (int i = 0; i < state.length(); i++) {
            try {
                JSONObject c = state.getJSONObject(i);
                String stateId = c.getString("state_id");
                String stateName = c.getString("state_name");
                String stateCode = c.getString("state_code");

                // A JSON entry that fails to parse is logged and skipped, and the loop moves on to
                // the next index.
                states[i] = new State();
                states[i].setState(stateName);
                states[i].setStateId(stateId);
                states[i].setStateCode(stateCode);

                // A match on state code sets the position. If several entries matched, the last
                // one would win, because the loop keeps overwriting stateLevel.
                if (lastState[0].equals(stateCode)) {
                    stateLevel[0] = i;
                    selectedState = stateName;
                }

                // Runs after the code check for the same entry, so a name match on geoState takes
                // precedence and also rewrites lastState to that state's code.
                if (geoState.equals(stateName)) {
                    stateLevel[0] = i;
                    selectedState = stateName;
                    lastState[0] = stateCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
        // The adapter uses custom_spinner for the closed view and custom_spinner_row for the
        // drop-down rows.
        stateAdapter = new StateSpinAdapter(activity, R.layout.custom_spinner, states);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);

        // Position equals the JSON index. For example, a saved code found at index 4 selects the
        // fifth row, and with no match the first row is selected.
        stateSpinner.setSelection(stateLevel[0]);

        // With a zero duration, the countdown's start runs onFinish straight away, so the bar is
        // hidden and the arrow shown on this pass.
        new CountDownTimer(0, 1000) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();

        // Writes the display name, id and code. The code is what search and setLastSearch receive,
        // so the next visit can preselect this state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                State stateItem = stateAdapter.getItem(position);

                selectedState = stateAdapter.getItem(position).getState();
                selectedStateId = stateAdapter.getItem(position).getStateId();
                selectedStateCode = stateAdapter.getItem(position).getStateCode();
            }

            public void onNothingSelected(AdapterView<?> parent) {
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
     * Requests the investment ranges and builds the spinner in the callback. It follows the same
     * failure-dialog and empty-result pattern as setCategorySpinner.
     */
    public void setInvestmentSpinner(final View view, final Activity activity) {
        SearchClass.getInvestment(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                if (response == null) {
                    if (MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager()
                                                .beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchiseB(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    }
                                })
                                .show();
                    }
                } else {
                    try {
                        if (response.has("results")) {
                            investment = response.getJSONArray("results");

                            if (investment.length() > 0) {
                                SearchHistoryClass search = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchInvestmentMin = search.getLastSearchInvestmentMin(MainActivity.getActivity());
                                String lastSearchInvestmentMax = search.getLastSearchInvestmentMax(MainActivity.getActivity());
                                int investLevel = 0;
                                // Slot 0 is a synthetic "All Levels" range of 0 to 0, so server
                                // ranges shift up by one. For example, server item 2 sits at
                                // position 3.
                                Investment invests[] = new Investment[investment.length() + 1];
                                invests[0] = new Investment();
                                invests[0].setInvestment("All Levels");
                                invests[0].setMinValue("0");
                                invests[0].setMaxValue("0");
                                if (lastSearchInvestmentMin.equals("0")) {
                                    lastSearchInvestmentMax.equals("0");
                                }
                                for (int i = 0; i < investment.length(); i++) {
                                    try {
                                        JSONObject c = investment.getJSONObject(i);
                                        String minValue = c.getString("min_value");
                                        String displayValue = c.getString("display_value");
                                        String maxValue = c.getString("max_value");

                                        invests[i + 1] = new Investment();
                                        invests[i + 1].setInvestment(displayValue);
                                        invests[i + 1].setMinValue(minValue);
                                        invests[i + 1].setMaxValue(maxValue);

                                        // A range is restored only when both the saved min and the
                                        // saved max equal the entry's values. Saved min "0" with
                                        // max "0" matches no server entry and therefore stays on
                                        // "All Levels".
                                        if (lastSearchInvestmentMin.equals(minValue) && lastSearchInvestmentMax.equals(maxValue)) {
                                            investLevel = i + 1;
                                            selectedInvestment = displayValue;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                investmentSpinner = (Spinner) view.findViewById(R.id.investmentSpinner);
                                investmentAdapter = new InvestmentSpinAdapter(activity, R.layout.custom_spinner, invests);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                                investmentAdapter.notifyDataSetChanged();
                                investmentSpinner.setAdapter(investmentAdapter);
                                investmentSpinner.setSelection(investLevel);

                                new CountDownTimer(1, 1000) { // adjust the milli seconds here
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);
                                        investmentDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();

                                // Stores the display label and the min and max strings. The min
                                // and max are sent to search, while the label is used only in the
                                // history header.
                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        Investment investmentItem = investmentAdapter.getItem(position);
                                        selectedInvestment = investmentAdapter.getItem(position).getInvestment();
                                        selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
                                        selectedMinValue = investmentAdapter.getItem(position).getMinValue();
                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } else {
                                // An empty results array repeats the investment request.
                                setInvestmentSpinner(view, activity);
                            }
                            // Attached whenever a "results" key exists, including the empty case
                            // that re-requests. The arrow then taps through to investmentSpinner,
                            // which may still be unassigned.
                            investmentDropDownImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    investmentSpinner.performClick();
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every action is gated by the activity's canClick(). The tablet and phone branches differ:
     * tablets remove this fragment before searching and save history conditionally, while phones
     * mark the first search, log an analytics action, always save history and then pop the back
     * stack.
     */
    @Override
    public void onClick(View v) {
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet()) {
                switch (v.getId()) {
                    // Tapping outside the panel or on the close button removes this fragment with
                    // a plain commit.
                    case R.id.blockerView:
                        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    case R.id.closeBtn:
                        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    // The cart is a comma-separated id string. A non-empty string opens
                    // MyListFragment with slide animations and a back stack entry, and an empty
                    // one shows CustomAlerts type 3 instead.
                    case R.id.myListBtn:
                        CartClass myCart = new CartClass(MainActivity.getActivity());
                        String cart = myCart.getCart();
                        String[] franIdArray = cart.split(",");

                        if (cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alertType = new int[1];
                            alertType[0] = 3;
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                    case R.id.bodyLayout:
                        MainActivity.getActivity().Logger("Content hit");
                        break;
                    // Builds the history timestamp as month/day/year with 24-hour hours and
                    // minutes.
                    case R.id.requestBtn:
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Date date = Calendar.getInstance().getTime();
                        String dateTime = sdf.format(date); // Find todays date

                        // This fragment is removed before search runs, and the selected fields are
                        // then passed in search's argument order, with empty strings in the two
                        // unused slots.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");

                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());

                        // The history entry stores ids and range bounds, not display names, so a
                        // saved search can be replayed. A JSONException leaves the object partly
                        // filled.
                        JSONObject searchObjectForHistory = new JSONObject();
                        try {
                            searchObjectForHistory.put("selectedCatId", selectedCatId);
                            searchObjectForHistory.put("selectedMinValue", selectedMinValue);
                            searchObjectForHistory.put("selectedMaxValue", selectedMaxValue);
                            searchObjectForHistory.put("selectedStateCode", selectedStateCode);
                            searchObjectForHistory.put("selectedOrderids", selectedOrderids);
                            searchObjectForHistory.put("selectedTypeid", selectedTypeid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String searchCategoryHeader = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        // History and last-search are written only when all three display names
                        // are set. The header joins them with " - " and the last-search summary
                        // joins them with commas.
                        if (selectedCategory != null && selectedState != null && selectedInvestment != null) {
                            searchHistory.setHistory(searchCategoryHeader, searchObjectForHistory.toString(), dateTime);
                            searchHistory.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);
                        }
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.myListBtn:
                        CartClass myCart = new CartClass(MainActivity.getActivity());
                        String cart = myCart.getCart();
                        String[] franIdArray = cart.split(",");

                        if (cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alertType = new int[1];
                            alertType[0] = 3;
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;

                    // Records in preferences, and on the activity, that the user has searched at
                    // least once. The flag is written only on the first search.
                    case R.id.requestBtn:
                        SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
                        Boolean searchCheck = Boolean.valueOf(prefs.getBoolean("firstSearch", false));
                        if (searchCheck == false) {
                            prefs.edit().putBoolean("firstSearch", true).apply();
                            ((MainActivity) getActivity()).firstSearch = true;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Date date = Calendar.getInstance().getTime();

                        String dateTime = sdf.format(date); // Find todays date

                        HashMap<String, Object> data2 = new HashMap<String, Object>();
                        // Reports the button press as an analytics action with an empty data map.
                        MainActivity.getActivity().fragmentSiteCatAction("click search button", data2);
                        MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());

                        JSONObject searchObjectForHistory = new JSONObject();
                        try {
                            searchObjectForHistory.put("selectedCatId", selectedCatId);
                            searchObjectForHistory.put("selectedMinValue", selectedMinValue);
                            searchObjectForHistory.put("selectedMaxValue", selectedMaxValue);
                            searchObjectForHistory.put("selectedStateCode", selectedStateCode);
                            searchObjectForHistory.put("selectedOrderids", selectedOrderids);
                            searchObjectForHistory.put("selectedTypeid", selectedTypeid);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the tablet branch, this writes history even when some names are
                        // null, so a header can contain the text "null".
                        searchHistory.setHistory(selectedCategory + " - " + selectedState + " - " + selectedInvestment, searchObjectForHistory.toString(), dateTime);
                        searchHistory.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);
                        // Pops the top back stack entry after the search has been started,
                        // provided the fragment is still attached.
                        if (getActivity() != null)
                            MainActivity.getActivity().getFragmentManager().popBackStack();
                        break;

                    // Hands the second-menu button to the activity.
                    case R.id.menu2Btn:
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                }
            }
        }
    }

    /**
     * Forwards a Uri to the host only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener and fails fast with a
     * ClassCastException naming the activity if it does not.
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

    /**
     * Drops the host reference so the detached fragment does not keep the activity alive.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Refreshes two phone-layout badges: the saved-message count and the My List count. The
     * message badge is set synchronously, while the list badge may wait for a server reply.
     */
    public void badgeUpdate(View view) {
        final ImageView navListImg = (ImageView) view.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView) view.findViewById(R.id.myListNum);
        Button requestBtn = (Button) view.findViewById(R.id.requestBtn);

        final CartClass myCart = new CartClass(MainActivity.getActivity());
        String cart = myCart.getCart();
        String[] franIdArray = cart.split(",");
        final int[] inCart = {0};

        final RelativeLayout cartBadge = (RelativeLayout) view.findViewById(R.id.CartBadge);
        final TextView notificationBadge = (TextView) view.findViewById(R.id.notificationBadge);

        ArrayList savedMessages;
        savedMessages = myCart.getMessages();
        RelativeLayout notificationCart = (RelativeLayout) view.findViewById(R.id.menuBadge);

        // The message badge shows the size of the saved message list and is hidden when that list
        // is empty.
        if (savedMessages.size() > 0) {
            notificationBadge.setText("" + savedMessages.size());
            notificationCart.setVisibility(View.VISIBLE);
        } else {
            notificationCart.setVisibility(View.INVISIBLE);
        }

        // The badge count is the number of results the server returns for the cart ids, not the
        // number of ids. A cart of three ids with two results shows "2", and zero results hide the
        // badge.
        if (cart.length() > 0) {
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {
                    try {
                        // A null response or a missing "results" key leaves the badge exactly as
                        // it was.
                        if (response != null && response.has("results")) {
                            JSONArray franchise = response.getJSONArray("results");
                            inCart[0] = franchise.length();
                            if (inCart[0] > 0) {
                                cartBadge.setVisibility(View.VISIBLE);

                                myListNum.setText("" + inCart[0]);
                            } else {
                                cartBadge.setVisibility(View.INVISIBLE);

                                myListNum.setText("");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // An empty cart hides the badge, clears the count and switches the nav icon to the
            // navbarmylist2 image without contacting the server.
            cartBadge.setVisibility(View.INVISIBLE);

            navListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }

    private void runOnUiThread(Runnable runnable) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
