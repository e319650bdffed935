/*
 * Shows the user's franchise alerts and lets them switch alert delivery on or off; on tablets it
 * also builds and adds a new alert from category, state and investment spinners. onCreateView
 * picks one of three layouts by screen size and the host's isCatApp and catLocked flags. It wires
 * taps to onClick and the switch to onCheckedChanged, then calls redrawList to fetch the alert
 * status and the alert list. On tablets three remote lookups fill the spinners, and their item
 * listeners store the choices in the selected* fields that the add button later reads. Remote work
 * answers through SearchClass.SearchClassCallback and goes through the static
 * MainActivity.getActivity().
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrenor.digitalelementsdk.ZenreNorSDK;
import com.zenrenor.digitalelementsdk.GEOInfo;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.AlertAdapter;
import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.NotifcationAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.FranchiseAlertsClass;
import priteRex.Classes.GPSTracker;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Alert;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.NotificationHistory;
import priteRex.Objects.State;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FranchiseAlertsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FranchiseAlertsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FranchiseAlertsFragment extends Fragment  implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Gets a brand new adapter each time redrawList receives the alert list, so it always shows
     * the last response.
     */
    ListView alertList;
    /**
     * Mirrors the server's alert status. CompoundButton.setChecked notifies the listener only when
     * the value really changes, so a status loaded in redrawList that differs from the current
     * switch state also runs onCheckedChanged, which sends turnOn or turnOff.
     */
    Switch alertSwitch;
    public ListView resentSearchListView;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Each adapter is rebuilt when its response arrives. The spinner item listeners read the
     * chosen item back from dataAdapter, stateAdapter or investmentAdapter by position, so these
     * fields must point at the adapter currently set on the spinner.
     */
    private AlertAdapter alertAdapter;
    private NotifcationAdapter searchAdapter;
    private SpinAdapter dataAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private StateSpinAdapter stateAdapter;


    /**
     * Looked up inside the response callbacks rather than in onCreateView, so each stays null
     * until its lookup succeeds; they exist only in the tablet layout.
     */
    private Spinner catSpinner;
    private Spinner investmentSpinner;
    private Spinner stateSpinner;

    /**
     * Tablet-only loading indicators. When a spinner is filled, its bar is set to GONE and the
     * matching dropdown arrow image is made visible.
     */
    private ProgressBar categorybar;
    private ProgressBar investmentbar;
    private ProgressBar statebar;

    private ImageView catDropDownImg;
    private ImageView stateDropDownImg;
    private ImageView investmentDropDownImg;
    /**
     * noView is the empty-list message in the tablet and unlocked phone layouts. noViewCat takes
     * its place in the cat-locked phone layout, where noView is never looked up and stays null.
     */
    LinearLayout noView;
    TextView noViewCat;


    /**
     * Raw arrays from the last successful lookups. setFinalState reads state directly, so
     * setStateSpinner must assign it before setFinalState runs.
     */
    JSONArray cat=null;
    JSONArray state=null;
    JSONArray investment=null;

    /**
     * Copied from the arguments bundle in onCreate; both stay null when the fragment was made with
     * the plain constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed only forwards while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Current spinner choices. The three name fields make up the alert title, while selectedCatId,
     * selectedMinValue, selectedMaxValue and selectedStateCode are sent to addAlert. The spinner
     * item listeners write all of them; the preselection loops write only the name fields.
     */
    String selectedCategory;
    String selectedInvestment;
    String selectedState;
    String selectedStateCode;
    String selectedOrderids=null;
    String selectedTypeid=null;
    String selectedMaxValue;
    String selectedMinValue;
    String selectedCatId;
    String selectedStateId;

    /**
     * Found in badgeUpdate only when the phone layout is not cat-locked; in the cat-locked case it
     * is never looked up and stays null.
     */
    RelativeLayout menuBadge;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FranchiseAlertsFragment.
     */
    public static FranchiseAlertsFragment newInstance(String param1, String param2) {
        FranchiseAlertsFragment fragment = new FranchiseAlertsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are kept across fragment recreation, unlike fields set by hand, which is why
        // the params travel in the bundle.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup data
     * has to come from the arguments bundle.
     */
    public FranchiseAlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built with new
        // FranchiseAlertsFragment(), as the refresh dialogs below do.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview=null;
        // Tablets get one layout with the alert builder shown inline. Phones get a list-only
        // layout whose add button opens a separate screen, or, when cat-locked, a layout with no
        // add or notification buttons at all.
        if(isTablet()){
            rootview = inflater.inflate(R.layout.fragment_franchise_alert_tabllet, container, false);
            // A tap on the blocker area is handled in onClick the same way as closeBtn: the
            // fragment is removed.
            RelativeLayout blockerView = (RelativeLayout) rootview.findViewById(R.id.blockerView);
            blockerView.setOnClickListener(this);

            Button addAlertBtn = (Button) rootview.findViewById(R.id.addBtn);
            addAlertBtn.setOnClickListener(this);

            ImageView closeBtn = (ImageView) rootview.findViewById(R.id.closeBtn);
            ImageView noteBtn = (ImageView) rootview.findViewById(R.id.notificationBtn);

            closeBtn.setOnClickListener(this);
            noteBtn.setOnClickListener(this);

            // Tablet wiring order matters only in that alertSwitch and alertList must be found
            // before redrawList runs, because its callbacks write to them.
            alertSwitch=(Switch)rootview.findViewById(R.id.alertSwitch);
            alertSwitch.setOnCheckedChangeListener(this);
            alertList=(ListView)rootview.findViewById(R.id.alertList);
            noView=(LinearLayout)rootview.findViewById(R.id.noView);


            categorybar=(ProgressBar)rootview.findViewById(R.id.catProgressBar);
            catDropDownImg=(ImageView) rootview.findViewById(R.id.catDropDownImg);

            statebar=(ProgressBar)rootview.findViewById(R.id.stateProgressBar);
            stateDropDownImg=(ImageView) rootview.findViewById(R.id.stateDropDownImg);

            investmentbar=(ProgressBar)rootview.findViewById(R.id.investmentProgressBar);
            investmentDropDownImg=(ImageView) rootview.findViewById(R.id.investmentDropDownImg);

            // Each lookup fills its own spinner from its own callback. The three spinners
            // therefore become ready independently, and any of them may still be showing its
            // progress bar when the user taps add.
            setCategorySpinner(rootview, MainActivity.getActivity());
            setStateSpinner(rootview, MainActivity.getActivity());
            setInvestmentSpinner(rootview, MainActivity.getActivity());

            // Loads the switch state and the alert list for the tablet layout.
            redrawList();

        }else{
            // Phone path. The layout depends on isCatApp, and within cat apps on catLocked.
            MainActivity.getActivity().Logger("isCatApp=" + MainActivity.getActivity().isCatApp);
            if(MainActivity.getActivity().isCatApp) {
                if (MainActivity.getActivity().catLocked) {
                    // The cat-locked layout wires no add or notification buttons. Its empty-state
                    // view is a TextView kept in noViewCat, which redrawList checks under the same
                    // conditions.
                    rootview = inflater.inflate(R.layout.fragment_franchise_alerts_cat, container, false);
                    noViewCat = (TextView) rootview.findViewById(R.id.noView);
                } else {
                    rootview = inflater.inflate(R.layout.fragment_franchise_alerts, container, false);
                    LinearLayout addLayout = (LinearLayout) rootview.findViewById(R.id.addBtn);
                    addLayout.setOnClickListener(this);
                    RelativeLayout noteLayout = (RelativeLayout) rootview.findViewById(R.id.noteBtn);
                    noteLayout.setOnClickListener(this);
                    noView = (LinearLayout) rootview.findViewById(R.id.noView);
                }
            }else{
                // Not a cat app: same layout and wiring as the unlocked cat case above.
                rootview = inflater.inflate(R.layout.fragment_franchise_alerts, container, false);
                LinearLayout addLayout = (LinearLayout) rootview.findViewById(R.id.addBtn);
                addLayout.setOnClickListener(this);

                RelativeLayout noteLayout = (RelativeLayout) rootview.findViewById(R.id.noteBtn);
                noteLayout.setOnClickListener(this);
                noView = (LinearLayout) rootview.findViewById(R.id.noView);
            }
            // closeBtn and myListBtn exist in every phone layout, so they are wired after the
            // branch.
            LinearLayout closeBtn = (LinearLayout) rootview.findViewById(R.id.closeBtn);
            LinearLayout myListBtn = (LinearLayout) rootview.findViewById(R.id.myListBtn);

            alertSwitch = (Switch) rootview.findViewById(R.id.alertSwitch);
            alertList = (ListView) rootview.findViewById(R.id.alertList);


            alertSwitch.setOnCheckedChangeListener(this);
            closeBtn.setOnClickListener(this);
            myListBtn.setOnClickListener(this);

            // badgeUpdate makes its own isCatApp and catLocked checks, so both branches make the
            // identical call.
            if(MainActivity.getActivity().isCatApp){
                badgeUpdate(rootview);
            }else{
                badgeUpdate(rootview);
            }
            // Fills the phone list and switch; needs alertSwitch, alertList and the right empty
            // view already assigned above.
            redrawList();
        }
        // Runs after either layout. An empty stored token shows a dialog whose only button pops
        // the back stack and leaves this screen; the same token is required later when an alert is
        // added.
        SharedPreferences preferences = MainActivity.getActivity().getSharedPreferences("FranCostPref", 0);
        String token = preferences.getString("token", "");
        if(token.equals("")||token==null){
            // Skipped while the activity is finishing, since showing a dialog on a window that is
            // going away can throw.
            if(!MainActivity.getActivity().isFinishing()) {
                new AlertDialog.Builder(MainActivity.getActivity())
                        .setMessage("Google Play Services must be installed to use these feature.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.getActivity().getFragmentManager().popBackStack();
                            }
                        }).show();
            }
        }

        return rootview;
    }

    /**
     * Decides the layout from the physical screen diagonal, not from resource qualifiers. Example:
     * 1200x1920 pixels at 240 dpi gives w = 5.0 and h = 8.0 inches, a diagonal of about 9.4, so
     * tablet. 1080x1920 at 440 dpi gives about 2.45 by 4.36 inches, a diagonal near 5.0, so phone.
     */
    public boolean isTablet() {
        boolean result = false;

        try {
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            final float h = dm.heightPixels / dm.ydpi;
            final float w = dm.widthPixels / dm.xdpi;
            // screen diagonal in inches
            final double size = Math.sqrt(w * w + h * h);
            // Screens of 6.6 inches or more count as tablets; the same test is repeated in
            // redrawList and onClick, so all three must agree.
            if (size >= 6.6) {
                result = true;
            }
        } catch (Throwable t) {
        }
        // Any exception in the metric lookup leaves result false, so the phone layout is chosen.
        return result;
    }

    /**
     * Sends two independent requests: one sets alertSwitch from the stored alert status, the other
     * rebuilds the alert list and toggles the empty-state view. It is also called after an alert
     * is added on tablets.
     */
    public void redrawList(){
        MainActivity.getActivity().Logger("redrawList");
        FranchiseAlertsClass.getStatus(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean found, JSONObject results) {
                if(results!=null){
                    try {

                        // The "results" value arrives as a string holding a JSON array. It is
                        // parsed once as an array and its first element is parsed again as an
                        // object. An empty array makes getString(0) throw JSONException, which is
                        // caught and leaves the switch as it was.
                        String sResults=results.getString("results");
                        MainActivity.getActivity().Logger("sResults="+sResults);

                        JSONArray jArray = new JSONArray(sResults);
                        MainActivity.getActivity().Logger("jArray="+jArray);
                        String jObjStr2=jArray.getString(0);
                        JSONObject jObj2=new JSONObject(jObjStr2);

                        MainActivity.getActivity().Logger("jObj2="+jObj2);

                        String alert_status = jObj2.getString("alert_status");
                        MainActivity.getActivity().Logger("alert_status="+alert_status);

                        // Only the exact value "A" checks the switch; any other status unchecks
                        // it. A change here also fires onCheckedChanged.
                        if(alert_status.equals("A")){
                            MainActivity.getActivity().Logger("Set switch on");
                            alertSwitch.setChecked(true);
                        }else{
                            MainActivity.getActivity().Logger("Set switch off");
                            alertSwitch.setChecked(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        // A null response or one without "results" changes nothing: the old list and empty view
        // remain.
        FranchiseAlertsClass.getAlerts(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean found, JSONObject response) {
                try {
                    if(response!=null) {
                        if (response.has("results")) {
                            JSONArray searchArr = response.getJSONArray("results");
                            MainActivity.getActivity().Logger("jArray="+searchArr.length());
                            // An empty list shows the empty-state view. The view is chosen with
                            // the same tablet, isCatApp and catLocked tests used in onCreateView,
                            // because only the matching field was looked up there.
                            if(searchArr.length()<1){
                                if(isTablet()){
                                    noView.setVisibility(View.VISIBLE);
                                }else{
                                    if(MainActivity.getActivity().isCatApp==true){
                                        if(MainActivity.getActivity().catLocked){
                                            noViewCat.setVisibility(View.VISIBLE);
                                        }else{
                                            noView.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        noView.setVisibility(View.VISIBLE);

                                    }
                                }

                            }else{

                                // INVISIBLE rather than GONE, so the hidden empty-state view still
                                // takes its place in the layout.
                                if(isTablet()){
                                    noView.setVisibility(View.INVISIBLE);
                                }else{
                                    if(MainActivity.getActivity().isCatApp){
                                        if(MainActivity.getActivity().catLocked){
                                            noViewCat.setVisibility(View.INVISIBLE);
                                        }else{
                                            noView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    else{
                                        noView.setVisibility(View.INVISIBLE);
                                    }

                                }

                            }
                            // One Alert per server entry. Every entry needs "title" and
                            // "device_alerts_id"; if one is missing, getString throws, the catch
                            // ends the whole callback and the previous adapter stays.
                            Alert[] searchItems = new Alert[searchArr.length()];
                            CartClass cartClass = new CartClass(MainActivity.getActivity());
                            InquiryHistoryClass inquiryHistoryClass = new InquiryHistoryClass(MainActivity.getActivity());

                            for (int i = 0; i < searchArr.length(); i++) {
                                JSONObject c = searchArr.getJSONObject(i);
                                String alertTitle = c.getString("title");
                                String alertId = c.getString("device_alerts_id");


                                searchItems[i] = new Alert();
                                searchItems[i].setAlertName(alertTitle);
                                searchItems[i].setAlertId(alertId);

                            }




                            // The adapter receives this fragment as well as the items, and it
                            // replaces whatever adapter was set before.
                            alertAdapter = new AlertAdapter(MainActivity.getActivity(), R.id.list_item_alert, searchItems,FranchiseAlertsFragment.this);
                            alertList.setAdapter(alertAdapter);
                            alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches categories and fills catSpinner, with "All Categories" first and the last searched
     * category preselected. A null response shows a retry dialog and reports the failure through
     * fragmentSiteCat.
     */
    public void setCategorySpinner(final View thisView, final Activity thisActivity){
        SearchClass.getCategory(MainActivity.getActivity(), thisActivity, new SearchClass.SearchClassCallback() {

            @Override
            public void perform(Boolean found, JSONObject results) {
                // A null result is taken as a failed connection. A non-null result without
                // "results" is silently ignored and leaves the progress bar showing.
                if(results==null){

                    if(MainActivity.getActivity()!=null) {
                        if (!MainActivity.getActivity().isFinishing()) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Continue swaps in a fresh instance of this fragment
                                            // and puts it on the back stack.
                                            // commitAllowingStateLoss lets the commit go through
                                            // even if the activity has already saved its state.
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            Fragment fragmentRefresh = new FranchiseAlertsFragment();
                                            fragmentTransaction.replace(R.id.fragment_container, fragmentRefresh,"FranchiseAlertsFragment");
                                            fragmentTransaction.addToBackStack("FranchiseAlertsFragment");
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    }).show();
                        }


                        // The failure is reported whenever the activity exists, even when the
                        // dialog was skipped because the activity is finishing.
                        HashMap<String, String> contextData = new HashMap<String, String>();
                        contextData.put("eVar26", MainActivity.prefix + " Error No Connection");
                        contextData.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", contextData);
                    }
                }else{
                    try {
                        if (results.has("results")) {
                            cat = results.getJSONArray("results");
                            // An empty category list calls this method again, which sends a new
                            // request and repeats until a non-empty list comes back.
                            if(cat.length()>0){
                                SearchHistoryClass historyClass = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchCat = historyClass.getLastSearchCat(MainActivity.getActivity());
                                // One slot longer than the server list: index 0 is "All
                                // Categories" with id "0", and server item i goes to i+1. Example:
                                // three categories give a four-item array; a saved category
                                // matching server item 1 gives catindex 2.
                                Category[] searchItems = new Category[cat.length()+1];
                                searchItems[0] =new Category();
                                searchItems[0].setCategory("All Categories");
                                searchItems[0].setCatId("0");
                                int catindex=0;
                                for (int i = 0; i < cat.length(); i++) {
                                    try {
                                        JSONObject c= cat.getJSONObject(i);
                                        String catId = c.getString("category_id");
                                        String catName = c.getString("category_name");
                                        searchItems[i+1] =new Category();
                                        searchItems[i+1].setCategory(catName);
                                        searchItems[i+1].setCatId(catId);
                                        // Matches on the category id from search history. When
                                        // nothing matches, catindex stays 0, and only
                                        // selectedCategory is set here, not selectedCatId.
                                        if(lastSearchCat.equals(catId)){
                                            selectedCategory=catName;
                                            catindex=i+1;
                                        }
                                    } catch (JSONException e) {
                                        // A malformed entry is skipped but its slot stays null, so
                                        // the array handed to SpinAdapter can hold null items.
                                        e.printStackTrace();
                                    }
                                }

                                // Looked up in the view passed in rather than getView(), since
                                // this callback can run before onCreateView has returned the root.
                                catSpinner = (Spinner) thisView.findViewById(R.id.catSpinner);
                                dataAdapter = new SpinAdapter(thisActivity, R.id.spinner_row_with_check, searchItems);
                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);
                                catSpinner.setSelection(catindex);
                                // The timer's onFinish hides the category progress bar and shows
                                // the dropdown arrow once the spinner has its adapter.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);

                                    }
                                }.start();


                                // Stores both the display name, used in the alert title, and the
                                // id, sent to addAlert; position 0 yields "All Categories" and id
                                // "0".
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        dataAdapter.getItem(position);
                                        selectedCategory=dataAdapter.getItem(position).getCategory();
                                        selectedCatId=dataAdapter.getItem(position).getCatId();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }

                                });
                            }else{
                                setCategorySpinner(thisView, thisActivity);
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
     * Fetches states and fills stateSpinner. With no saved state it first asks the geolocation SDK
     * for the user's region. Every non-empty response ends in setFinalState, which builds the
     * items and picks the selection.
     */
    public void setStateSpinner(final View thisView, final Activity thisActivity) {
        SearchClass.getStates(MainActivity.getActivity(), thisActivity, new SearchClass.SearchClassCallback() {

            // Belongs to this callback object and starts empty. It is passed to setFinalState,
            // where a state whose name equals it becomes the selection.
            String stateGeo = "";

            @Override
            public void perform(Boolean found, JSONObject results) {
                if (results == null) {

                    if (MainActivity.getActivity() != null) {
                        if (!MainActivity.getActivity().isFinishing()) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            Fragment fragmentRefresh = new FranchiseAlertsFragment();
                                            fragmentTransaction.replace(R.id.fragment_container, fragmentRefresh,"FranchiseAlertsFragment");
                                            fragmentTransaction.addToBackStack("FranchiseAlertsFragment");
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    }).show();
                        }


                        HashMap<String, String> contextData = new HashMap<String, String>();
                        contextData.put("eVar26", MainActivity.prefix + " Error No Connection");
                        contextData.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", contextData);
                    }
                } else {
                    try {
                        if (results.has("results")) {
                            // Kept in the field because setFinalState, possibly called later from
                            // the geolocation callback, reads it from there.
                            state = results.getJSONArray("results");
                            if(state.length()>0) {

                                // No "All" entry here: one slot per server state, filled in
                                // setFinalState, so spinner positions equal server indexes.
                                State[] searchItems = new State[state.length()];


                                SearchHistoryClass historyClass = new SearchHistoryClass(MainActivity.getActivity());
                                // Single-element arrays let the anonymous geolocation callback
                                // overwrite these values, which plain effectively-final locals
                                // would not allow.
                                final String[] lastState = {historyClass.getLastSearchState(MainActivity.getActivity())};
                                final int[] lastSelectedState={0};


                                final GPSTracker gps = new GPSTracker(thisActivity);
                                MainActivity.getActivity().Logger("State Spinner=" + lastState[0]);
                                // An empty saved state triggers the geolocation lookup; any saved
                                // value skips it and goes straight to setFinalState.
                                if (lastState[0].equals("")) {
                                    MainActivity.getActivity().Logger("No Last State");

                                    // no saved state: look up the region by geolocation, defaulting to "CA"
                                    String digenvKey = thisActivity.getString(R.string.DigitalEnvoyToken);
                                    ZenreNorSDK.getData(thisActivity, digenvKey, new ZenreNorSDK.ZenreNorAPICallback() {
                                        @Override
                                        public void perform(Error error, GEOInfo info) {
                                            // Cases: an error gives "CA"; no info gives "CA"; a
                                            // region is upper-cased, for example "tx" becomes "TX"
                                            // to match state_code. A null region leaves lastState
                                            // empty, so nothing matches and index 0 is selected.
                                            if(error ==null) {
                                                if (info == null) {
                                                    lastState[0] = "CA";
                                                } else {
                                                    if(info.getRegion()!=null) {

                                                        MainActivity.getActivity().Logger("city=" + info.getCity());
                                                        lastState[0] = info.getRegion().toUpperCase();
                                                        if (lastState[0] == null || lastState[0].equals("")) {
                                                            lastState[0] = "CA";
                                                        }
                                                    }
                                                }

                                                // Called on every geolocation outcome, so the
                                                // spinner is always built once the SDK answers.
                                                setFinalState(thisActivity, thisView, lastState, searchItems, lastSelectedState, stateGeo);
                                            }else{

                                                lastState[0] = "CA";
                                                setFinalState(thisActivity, thisView, lastState, searchItems, lastSelectedState, stateGeo);

                                            }
                                        }
                                    });

                                }else{
                                    setFinalState(thisActivity, thisView, lastState, searchItems, lastSelectedState, stateGeo);
                                }
                            }else{
                                // An empty state list calls this method again, which repeats the
                                // request until states come back.
                                setStateSpinner(thisView, thisActivity);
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
     * Fills searchItems from the state field and selects the entry whose state_code equals
     * lastState[0], or whose name equals stateGeo. It then attaches the adapter and the item
     * listener, so setStateSpinner must have set state first.
     */
    public void setFinalState(Activity thisActivity, View thisView, String[] lastState,State[] searchItems,int[] lastSelectedState,String stateGeo){
        for(int i=0;i<state.length();i++){
            try {
                JSONObject c = state.getJSONObject(i);
                String stateId = c.getString("state_id");
                String tempStateName = c.getString("state_name");
                String stateCode = c.getString("state_code");
                searchItems[i]=new State();
                searchItems[i].setState(tempStateName);
                searchItems[i].setStateId(stateId);
                searchItems[i].setStateCode(stateCode);
                // Code match, for example lastState "TX" against a row with state_code "TX". Only
                // selectedState is set here; selectedStateId and selectedStateCode come from the
                // item listener.
                if(lastState[0].equals(stateCode)) {

                    lastSelectedState[0] =i;
                    selectedState=tempStateName;

                }
                MainActivity.getActivity().Logger("stateGeo="+stateGeo+"/name="+tempStateName);
                // A name match on stateGeo also rewrites lastState[0] to that row's code. Because
                // the loop runs to the end, the last matching row in the array decides the
                // selection.
                if (stateGeo.equals(tempStateName)) {

                    lastSelectedState[0] =i;
                    selectedState=tempStateName;
                    lastState[0] =stateCode;
                    MainActivity.getActivity().Logger("lastSelectedState="+lastSelectedState[0]);
                    MainActivity.getActivity().Logger("lastState="+lastState[0]);
                    MainActivity.getActivity().Logger("selectedState="+selectedState);
                }
            } catch (JSONException e) {
                // A malformed row leaves its slot null and the loop goes on to the next row.
                e.printStackTrace();
            }
        }


        stateSpinner = (Spinner) thisView.findViewById(R.id.stateSpinner);
        stateAdapter = new StateSpinAdapter(thisActivity,R.layout.custom_spinner, searchItems);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        // Selects the matched row, or index 0, the first server state, when nothing matched.
        stateSpinner.setSelection(lastSelectedState[0]);

        // onFinish swaps the state progress bar for its dropdown arrow once the adapter is set.
        new CountDownTimer(0, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);

            }
        }.start();
        // Stores the name for the title, the id, and the code; the code is what addAlert sends.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateAdapter.getItem(position);
                selectedState=stateAdapter.getItem(position).getState();
                selectedStateId=stateAdapter.getItem(position).getStateId();
                selectedStateCode=stateAdapter.getItem(position).getStateCode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Fetches investment ranges and fills investmentSpinner with "All Levels" first and the last
     * searched range preselected. Failure handling and retry on an empty list mirror
     * setCategorySpinner.
     */
    public void setInvestmentSpinner(final View thisView, final Activity thisActivity){
        SearchClass.getInvestment(MainActivity.getActivity(), thisActivity, new SearchClass.SearchClassCallback() {

            @Override
            public void perform(Boolean found, JSONObject results) {
                if(results==null){

                    if(MainActivity.getActivity()!=null) {
                        if (!MainActivity.getActivity().isFinishing()) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            Fragment fragmentRefresh = new FranchiseAlertsFragment();
                                            fragmentTransaction.replace(R.id.fragment_container, fragmentRefresh,"FranchiseAlertsFragment");
                                            fragmentTransaction.addToBackStack("FranchiseAlertsFragment");
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    }).show();
                        }


                        HashMap<String, String> contextData = new HashMap<String, String>();
                        contextData.put("eVar26", MainActivity.prefix + " Error No Connection");
                        contextData.put("eVar27", " Error No Connection");
                        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", contextData);
                    }
                }else{
                    try {
                        if (results.has("results")) {
                            investment = results.getJSONArray("results");
                            if(investment.length()>0) {
                                SearchHistoryClass historyClass = new SearchHistoryClass(MainActivity.getActivity());
                                String lastSearchInvestmentMin = historyClass.getLastSearchInvestmentMin(MainActivity.getActivity());
                                String lastSearchInvestmentMax = historyClass.getLastSearchInvestmentMax(MainActivity.getActivity());
                                // Index 0 is "All Levels" with min and max both "0"; server row i
                                // goes to i+1.
                                Investment[] searchItems = new Investment[investment.length() + 1];


                                searchItems[0] = new Investment();
                                searchItems[0].setInvestment("All Levels");
                                searchItems[0].setMinValue("0");
                                searchItems[0].setMaxValue("0");


                                if (lastSearchInvestmentMin.equals("0")) {
                                    if (lastSearchInvestmentMax.equals("0")) {
                                    }

                                }
                                // Stays 0, which is "All Levels", unless a server row matches both
                                // saved bounds.
                                int investIndex=0;
                                for (int i = 0; i < investment.length(); i++) {
                                    try {
                                        JSONObject c = investment.getJSONObject(i);
                                        String minValue = c.getString("min_value");
                                        String displayValue = c.getString("display_value");
                                        String maxValue = c.getString("max_value");
                                        searchItems[i + 1] = new Investment();
                                        searchItems[i + 1].setInvestment(displayValue);
                                        searchItems[i + 1].setMinValue(minValue);
                                        searchItems[i + 1].setMaxValue(maxValue);
                                        // Both bounds must match. For example, saved min "100000"
                                        // and max "250000" select only a row with exactly those
                                        // strings; a row matching min alone is not chosen.
                                        if (lastSearchInvestmentMin.equals(minValue)) {
                                            if (lastSearchInvestmentMax.equals(maxValue)) {
                                                selectedInvestment = displayValue;
                                                investIndex=i+1;
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Looked up in the given root, since this can run before
                                // onCreateView returns.
                                investmentSpinner = (Spinner) thisView.findViewById(R.id.investmentSpinner);
                                investmentAdapter = new InvestmentSpinAdapter(thisActivity, R.layout.custom_spinner, searchItems);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                                investmentAdapter.notifyDataSetChanged();
                                investmentSpinner.setAdapter(investmentAdapter);
                                investmentSpinner.setSelection(investIndex);

                                // onFinish hides the investment progress bar and shows its
                                // dropdown arrow.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);

                                        investmentDropDownImg.setVisibility(View.VISIBLE);



                                    }
                                }.start();


                                // Stores the display text for the title and the min and max
                                // strings sent to addAlert; "All Levels" gives "0" and "0".
                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        investmentAdapter.getItem(position);
                                        selectedInvestment=investmentAdapter.getItem(position).getInvestment();
                                        selectedMaxValue=investmentAdapter.getItem(position).getMaxValue();
                                        selectedMinValue=investmentAdapter.getItem(position).getMinValue();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }

                                });
                            }else{
                                // An empty investment list requests again by calling this method.
                                setInvestmentSpinner(thisView, thisActivity);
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
     * Forwards the uri to the host only while attached; mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener. Otherwise the cast fails and a new
     * ClassCastException naming the activity is thrown, stopping the attach.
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
        super.onDetach();
        // Dropping the reference means onButtonPressed does nothing after detach and the fragment
        // holds no reference to the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Runs for user taps and for setChecked calls from redrawList alike. It updates the menu with
     * the new state, then asks the server to turn alerts on or off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity.getActivity().redrawMenu(isChecked);
        if(isChecked){
            // The response is ignored, so the switch keeps whatever value it was set to.
            FranchiseAlertsClass.turnOn(MainActivity.getActivity(),new SearchClass.SearchClassCallback() {

                @Override
                public void perform(Boolean found, JSONObject results) {
                }
            });
            MainActivity.getActivity().Logger("Switch On");
        }else{
            FranchiseAlertsClass.turnOff(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {

                @Override
                public void perform(Boolean found, JSONObject results) {
                }
            });
            MainActivity.getActivity().Logger("Switch Off");
        }
    }

    /**
     * Every tap is gated by MainActivity.canClick. The cast assumes the host activity is a
     * MainActivity. Ids are dispatched by layout, since tablet and phone layouts reuse some ids.
     */
    @Override
    public void onClick(View view) {
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet()) {
                MainActivity.getActivity().Logger("Find ID+" + view.getId());
                switch (view.getId()) {
                    // On tablets close simply removes this fragment, without popping the back
                    // stack.
                    case R.id.closeBtn:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    case R.id.notificationBtn:


                        // Opens NotificationFragment in the main container with slide animations;
                        // the back stack entry lets Back return here.
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new NotificationFragment();
                        fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        fragmentTransaction.replace(R.id.fragment_container, fragment, "notification");
                        fragmentTransaction.addToBackStack("notification");
                        fragmentTransaction.commit();
                        break;

                    case R.id.blockerView:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                        break;
                    // Builds the alert from the spinner selections. Example: "Food", "Texas" and
                    // "All Levels" give the title "Food - Texas - All Levels".
                    case R.id.addBtn:
                        String alertTitle = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        SharedPreferences preferences = MainActivity.getActivity().getSharedPreferences("FranCostPref", 0);
                        String token = preferences.getString("token", "");
                        boolean check=true;
                        // Unless the stored token equals the text "null", the alert is sent.
                        // Otherwise a dialog asks the user to allow push notifications and does
                        // nothing more.
                        if(token.equals(null)||token.equals("null")){
                            check=false;
                        }else{
                            check=true;
                        }

                        if(check){
                            // Whatever the response, the callback reloads the alert list and
                            // switch through redrawList.
                            FranchiseAlertsClass.addAlert(MainActivity.getActivity(),token, alertTitle, selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, new SearchClass.SearchClassCallback() {

                                @Override
                                public void perform(Boolean found, JSONObject results) {
                                    redrawList();
                                }
                            });
                        }else{
                            if(!MainActivity.getActivity().isFinishing()) {
                                new AlertDialog.Builder(MainActivity.getActivity())
                                        .setMessage("Push Notifications must be allowed to setup franchise alerts. Please allow push notifications and try again.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }
                        break;

                }
            } else {
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());
                switch (view.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");

                        // Phone close goes back one step when there is a back stack, and otherwise
                        // removes this fragment directly.
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        int count = fm.getBackStackEntryCount();
                        if (count > 0) {

                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {

                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        break;
                    case R.id.noteBtn:
                        FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
                        Fragment fragment2 = new NotificationFragment();
                        fragmentTransaction2.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        fragmentTransaction2.replace(R.id.fragment_container, fragment2, "notification");
                        fragmentTransaction2.addToBackStack("notification");
                        fragmentTransaction2.commit();


                        break;
                    // Opens AddAlertFragment with all animations set to 0, meaning none, and
                    // commits with allowed state loss.
                    case R.id.addBtn:
                        FragmentTransaction fragmentTransaction3 = getFragmentManager().beginTransaction();
                        Fragment fragment3 = new AddAlertFragment();
                        fragmentTransaction3.setCustomAnimations(0,0,0,0);
                        fragmentTransaction3.replace(R.id.fragment_container, fragment3, "addAlert");
                        fragmentTransaction3.addToBackStack("addAlert");
                        fragmentTransaction3.commitAllowingStateLoss();


                        break;

                    case R.id.myListBtn:


                        // My List opens only when the stored cart string is non-empty.
                        CartClass cc0 = new CartClass(MainActivity.getActivity());
                        String cart0 = cc0.getCart();
                        boolean bypass0 = false;

                        if (cart0.length() > 0) {
                            bypass0 = true;
                        }
                        if (bypass0) {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            Fragment fragment = new MyListFragment();
                            fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "HELLO");
                            fragmentTransaction.addToBackStack("myList");
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            // With an empty cart a CustomAlerts message is shown instead of
                            // opening the list.
                            new CustomAlerts().setAlert(MainActivity.getActivity(), new int[]{3});
                        }


                        break;
                }
            }
        }
    }


    /**
     * Updates the phone top bar badges: the notification badge from the stored message count and
     * the cart badge from a remote count of the cart items.
     */
    public void badgeUpdate(View rootView){

        ImageView navImg=(ImageView)rootView.findViewById(R.id.navListImg);
        final TextView numItem=(TextView) rootView.findViewById(R.id.myListNum);
        Button requestBtn=(Button) rootView.findViewById(R.id.requestBtn);

        final CartClass cc = new CartClass(MainActivity.getActivity());
        String cart = cc.getCart();
        // A one-slot array so the response callback can write the count.
        final int[] cartLength = new int[1];
        cartLength[0]=0;

        final TextView menuNum=(TextView) rootView.findViewById(R.id.notificationBadge);

        ArrayList<NotificationHistory> messages=cc.getMessages();

        // Cat-locked layouts skip the menuBadge lookup, and every later use of menuBadge repeats
        // the same check.
        if(MainActivity.getActivity().isCatApp){
            if(MainActivity.getActivity().catLocked){

            }else{
                menuBadge=(RelativeLayout) rootView.findViewById(R.id.menuBadge);
            }
        }else{
            menuBadge=(RelativeLayout) rootView.findViewById(R.id.menuBadge);
        }
        final RelativeLayout cartBadge=(RelativeLayout) rootView.findViewById(R.id.CartBadge);

        // Example: three stored messages make the badge visible with the text "3".
        if(messages.size()>0){

            int msgCount=messages.size();
            if(MainActivity.getActivity().isCatApp){
                if(MainActivity.getActivity().catLocked){

                }else{
                    menuBadge.setVisibility(View.VISIBLE);
                    menuNum.setText(msgCount+"");
                }
            }else{
                menuBadge.setVisibility(View.VISIBLE);
                menuNum.setText(msgCount+"");
            }



        }else{
            // No messages hides the menu badge but keeps its space.
            if(MainActivity.getActivity().isCatApp){
                if(MainActivity.getActivity().catLocked){

                }else{
                    menuBadge.setVisibility(View.INVISIBLE);
                }
            }else{
                menuBadge.setVisibility(View.INVISIBLE);
            }

        }



        // A non-empty cart string is sent to getMyListResults, and the badge shows how many
        // results come back, not how long the string is.
        if(cart.length() > 0){
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {

                @Override
                public void perform(Boolean found, JSONObject results) {
                    try {
                        // If the request fails or the results have no "results" key, the badge
                        // keeps its previous state.
                        if (results != null && results.has("results")) {
                            JSONArray searchArr = results.getJSONArray("results");
                            cartLength[0] = searchArr.length();
                            // Zero results hide the badge and clear its number.
                            if (cartLength[0] > 0) {
                                cartBadge.setVisibility(View.VISIBLE);
                                numItem.setText("" + cartLength[0]);
                            } else {
                                cartBadge.setVisibility(View.INVISIBLE);
                                numItem.setText("");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }else{
            // An empty cart hides the badge, clears the number and switches the nav icon to
            // navbarmylist2 without any network call.
            cartBadge.setVisibility(View.INVISIBLE);
            navImg.setImageResource(R.drawable.navbarmylist2);
            numItem.setText("");
        }





    }
}
