/*
 * Lets the user build a franchise alert from three dropdowns (category, state and investment
 * level) and submit it. onCreateView inflates the layout, wires the close, blocker and request
 * views to onClick, then starts three independent SearchClass requests. Each request's callback
 * builds an array of model objects, attaches an adapter, picks a default row from the saved search
 * history, swaps the progress bar for the dropdown arrow and installs a listener. That listener
 * copies the chosen row into the shared selected* fields. onClick later reads those fields to name
 * and send the alert through FranchiseAlertsClass, then pops this fragment off the back stack.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.FranchiseAlertsClass;
import priteRex.Classes.GPSTracker;
import priteRex.Classes.GoogleMapsClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAlertFragment extends Fragment  implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    static DrawerLayout drawerLayout;

    private Spinner catSpinner, stateSpinner, investmentSpinner;
    private ProgressBar categorybar, statebar, investmentbar;
    private ImageView catDropDownImg, stateDropDownImg, investmentDropDownImg;
    private StateSpinAdapter stateAdapter;
    private SpinAdapter dataAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    /**
     * Raw results arrays from the three requests, kept after their spinners are built.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;
    String selectedOrderids = null;
    String selectedTypeid = null;
    /**
     * Written by the preselection loops and by the spinner listeners, and read by onClick when the
     * alert is sent; a field no listener or loop has set stays null.
     */
    String selectedCategory, selectedInvestment, selectedState, selectedStateId, selectedStateCode;
    String selectedMaxValue, selectedMinValue, selectedCatId;
    private SearchHistoryClass searchHistory;


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public AddAlertFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddAlertFragment.
     */
    public static AddAlertFragment newInstance(String param1, String param2) {
        // Stores the two values in the arguments bundle so they are restored when the framework
        // recreates the fragment; onCreate reads them back.
        AddAlertFragment fragment = new AddAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created through the empty constructor rather
        // than newInstance, so the parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_add_alert, container, false);

        Button requestBtn = (Button)view.findViewById(R.id.requestBtn) ;
        ImageView closeButton = (ImageView)view.findViewById(R.id.closeBtn);
        RelativeLayout blockerView = (RelativeLayout) view.findViewById(R.id.blockerView);
        // button onClick handler
        closeButton.setOnClickListener(this);
        // The blocker view is the area around the form; tapping it dismisses the fragment the same
        // way the close button does.
        blockerView.setOnClickListener(this);
        requestBtn.setOnClickListener(this);

        // Each dropdown has a progress bar and an arrow image; the callbacks below hide the bar
        // and show the arrow once their adapter is in place.
        categorybar = (ProgressBar) view.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView) view.findViewById(R.id.catDropDownImg);
        statebar = (ProgressBar) view.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) view.findViewById(R.id.stateDropDownImg);
        investmentbar = (ProgressBar) view.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView) view.findViewById(R.id.investmentDropDownImg);

        // All three loads run asynchronously and in no fixed order relative to each other, so each
        // callback touches only its own spinner and fields.
        setCategorySpinner(view);
        setStateSpinner(view);
        setInvestmentSpinner(view);

        return view;
    }

    public void setCategorySpinner(final View view){
        // Asks for the category list; nothing else in this method runs until the callback fires.
        SearchClass.getCategory(MainActivity.getActivity(), MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean b, JSONObject obj) {
                // A null response leaves the spinner without an adapter and the progress bar still
                // visible.
                if(obj != null){
                    try {
                        cat = obj.getJSONArray("results");

                        if(cat.length()>0){

                            // Id of the category from the last saved search, used only to choose
                            // the starting row.
                            String default_selected_catid=new SearchHistoryClass(MainActivity.getActivity()).getLastSearchCat(MainActivity.getActivity());

                            // Spinner Drop down elements
                            Category[] categorys = new Category[cat.length()+1];
                            // Row 0 is a synthetic "All Categories" entry with id "0", so server
                            // item i lands at index i+1. For example, a saved id that matches the
                            // third result (i = 2) gives pos_of_selected = 3.
                            categorys[0]=new Category();
                            categorys[0].setCategory("All Categories");
                            categorys[0].setCatId("0");
                            int pos_of_selected=0;
                            for (int i = 0; i < cat.length(); i++) {
                                // A malformed entry is skipped, leaving its array slot null.
                                try {
                                    JSONObject catobj = cat.getJSONObject(i);
                                    String catId=catobj.getString("category_id");
                                    String category=catobj.getString("category_name");
                                    categorys[i+1] = new Category();
                                    categorys[i+1].setCategory(category);
                                    categorys[i+1].setCatId(catId);

                                    // selectedCategory is set here only on a match; otherwise it
                                    // waits for the listener. selectedCatId is set only by the
                                    // listener.
                                    if(default_selected_catid.equals(catId)){
                                        pos_of_selected=i+1;
                                        selectedCategory = category;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Creating adapter for spinner
                            catSpinner = (Spinner) view.findViewById(R.id.catSpinner);
                            // The category adapter uses a row id and not a layout resource like
                            // the other two spinners.
                            dataAdapter = new SpinAdapter(MainActivity.getActivity(), R.id.spinner_row_with_check, categorys);
                            // attaching data adapter to spinner
                            dataAdapter.notifyDataSetChanged();
                            catSpinner.setAdapter(dataAdapter);
                            // Applies the history-based default before the listener is attached.
                            catSpinner.setSelection(pos_of_selected);

                            // With a 1 ms duration the timer ends almost at once, so onFinish runs
                            // on a later main-thread message, just after the adapter has been set.
                            // onTick does nothing.
                            new CountDownTimer(1, 1000) {

                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    categorybar.setVisibility(View.GONE);
                                    catDropDownImg.setVisibility(View.VISIBLE);
                                }
                            }.start();


                            catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    // Both name and id come from the adapter row, so the synthetic
                                    // row yields "All Categories" and "0".
                                    selectedCategory=dataAdapter.getItem(position).getCategory();
                                    selectedCatId=dataAdapter.getItem(position).getCatId();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }

                            });
                        }
                        else{
                            // An empty results list sends the same request again by calling this
                            // method once more, with no limit on attempts.
                            setCategorySpinner(view);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setStateSpinner(final View view){
        // Unlike the category load, a response without a "results" key is also ignored, leaving
        // the spinner empty.
        SearchClass.getStates(MainActivity.getActivity(), MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean b, JSONObject obj) {
                try {
                    if(obj == null || !obj.has("results")){
                        return;
                    }
                    state = obj.getJSONArray("results");

                    if(state.length()>0){

                        // A saved state code is used first. When there is none, the device
                        // location is used, and "CA" when location is unavailable.
                        String default_selected_state=new SearchHistoryClass(MainActivity.getActivity()).getLastSearchState(MainActivity.getActivity());
                        // A one-element array, so the anonymous lookup callback can write the
                        // detected state name into it.
                        final String[] dist_state={""};
                        GPSTracker gpsTracker=new GPSTracker(MainActivity.getActivity());
                        MainActivity.getActivity().Logger("State=" + default_selected_state);
                        if(default_selected_state.equals("")) {
                            if (gpsTracker.canGetLocation()) {
                                double latitude = gpsTracker.getLatitude();
                                double longitude = gpsTracker.getLongitude();
                                // The reverse lookup completes in its own callback, after the
                                // spinner below is built, so that callback selects the found state.
                                new GoogleMapsClass().getState(MainActivity.getActivity(), "" + latitude, "" + longitude, new SearchClass.SearchClassCallback() {
                                    @Override
                                    public void perform(Boolean b, JSONObject obj) {
                                        try {
                                            // The lookup returns a state name, which is compared
                                            // with each row's name and not its code. All rows are
                                            // scanned and the last match wins. The loop relies on
                                            // stateAdapter and stateSpinner already being
                                            // assigned.
                                            dist_state[0] = obj.getString("state");
                                            for (int i = 0; i < stateAdapter.getCount(); i++) {
                                                if (dist_state[0].equals(stateAdapter.getItem(i).getState())) {
                                                    stateSpinner.setSelection(i);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Fallback default compared against state_code in the loop below.
                                default_selected_state = "CA";
                            }
                        }

                        // Spinner Drop down elements
                        State[] states = new State[state.length()];
                        int pos_of_selected=0;
                        for (int i = 0; i < state.length(); i++) {
                            try {
                                JSONObject stateobj = state.getJSONObject(i);
                                String stateId=stateobj.getString("state_id");
                                String statevalue=stateobj.getString("state_name");
                                String statecode=stateobj.getString("state_code");
                                states[i] = new State();
                                states[i].setState(statevalue);
                                states[i].setStateId(stateId);
                                states[i].setStateCode(statecode);
                                // Saved or fallback codes are matched against state_code, and only
                                // this branch fills selectedState.
                                if(default_selected_state.equals(statecode)){
                                    pos_of_selected=i;
                                    selectedState=statevalue;
                                }
                                // This takes effect only if the lookup callback has already stored
                                // a state name by the time this loop runs. A match here overrides
                                // a code match found at an earlier index.
                                if(dist_state[0].equals(statevalue)){
                                    pos_of_selected=i;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Creating adapter for spinner
                        stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
                        stateAdapter = new StateSpinAdapter(MainActivity.getActivity(), R.layout.custom_spinner, states);
                        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                        // attaching data adapter to spinner
                        stateAdapter.notifyDataSetChanged();
                        stateSpinner.setAdapter(stateAdapter);
                        // selectedStateId and selectedStateCode are filled only by the listener
                        // below.
                        stateSpinner.setSelection(pos_of_selected);

                        // A zero duration makes start() call onFinish immediately, so the state
                        // progress bar is hidden synchronously. The other two spinners use a 1 ms
                        // timer instead.
                        new CountDownTimer(0, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                statebar.setVisibility(View.GONE);
                                stateDropDownImg.setVisibility(View.VISIBLE);
                            }
                        }.start();


                        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                // The state code chosen here is what onClick sends with the alert,
                                // while the name goes into the alert title.
                                selectedState=stateAdapter.getItem(position).getState();
                                selectedStateId=stateAdapter.getItem(position).getStateId();
                                selectedStateCode=stateAdapter.getItem(position).getStateCode();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });
                    }
                    else{
                        // An empty list sends the request again, as the other loaders do.
                        setStateSpinner(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setInvestmentSpinner(final View view){
        SearchClass.getInvestment(MainActivity.getActivity(), MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean b, JSONObject obj) {
                try {
                    // A null response or one missing "results" leaves the investment spinner
                    // unfilled.
                    if(obj != null && obj.has("results")) {
                        investment = obj.getJSONArray("results");

                        if(investment.length()>0){
                            // The saved minimum and maximum together identify the previously
                            // chosen investment band.
                            SearchHistoryClass searchHistoryClass = new SearchHistoryClass(MainActivity.getActivity());
                            String default_selected_investmentmin=searchHistoryClass.getLastSearchInvestmentMin(MainActivity.getActivity());
                            String default_selected_investmentmax=searchHistoryClass.getLastSearchInvestmentMax(MainActivity.getActivity());

                            // Spinner Drop down elements
                            Investment[] investments = new Investment[investment.length()+1];
                            // Row 0, "All Levels", carries min and max "0", so server item i sits
                            // at index i+1.
                            investments[0] = new Investment();
                            investments[0].setInvestment("All Levels");
                            investments[0].setMinValue("0");
                            investments[0].setMaxValue("0");
                            int pos_of_selected=0;
                            if(default_selected_investmentmin.equals("0")){
                                default_selected_investmentmax.equals("0");
                            }
                            for (int i = 0; i < investment.length(); i++) {
                                try {
                                    JSONObject investmentObj = investment.getJSONObject(i);
                                    String minvalue=investmentObj.getString("min_value");
                                    String displayvalue=investmentObj.getString("display_value");
                                    String maxvalue=investmentObj.getString("max_value");
                                    investments[i+1] = new Investment();
                                    investments[i+1].setInvestment(displayvalue);
                                    investments[i+1].setMinValue(minvalue);
                                    investments[i+1].setMaxValue(maxvalue);
                                    // Both bounds must match. For example, if the saved min and
                                    // max equal the first result's min_value and max_value,
                                    // pos_of_selected becomes 1.
                                    if(default_selected_investmentmin.equals(minvalue) && default_selected_investmentmax.equals(maxvalue)){
                                        pos_of_selected=i+1;
                                        selectedInvestment = displayvalue;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Creating adapter for spinner
                            investmentSpinner = (Spinner) view.findViewById(R.id.investmentSpinner);
                            investmentAdapter = new InvestmentSpinAdapter(MainActivity.getActivity(), R.layout.custom_spinner, investments);
                            investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                            // attaching data adapter to spinner
                            investmentAdapter.notifyDataSetChanged();
                            investmentSpinner.setAdapter(investmentAdapter);
                            investmentSpinner.setSelection(pos_of_selected);

                            // Same near-immediate timer as the category spinner; it only swaps the
                            // progress bar for the arrow.
                            new CountDownTimer(1, 1000) {

                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    investmentbar.setVisibility(View.GONE);
                                    investmentDropDownImg.setVisibility(View.VISIBLE);
                                }
                            }.start();

                            investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    // Min and max are later sent as the investment range; the
                                    // display text goes into the alert title.
                                    selectedInvestment=investmentAdapter.getItem(position).getInvestment();
                                    selectedMaxValue=investmentAdapter.getItem(position).getMaxValue();
                                    selectedMinValue=investmentAdapter.getItem(position).getMinValue();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }

                            });
                        }
                        else
                            setInvestmentSpinner(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // MainActivity.canClick gates every click handled here, so a refused click does nothing at
        // all.
        if (((MainActivity) getActivity()).canClick()) {
            int id = view.getId();
            if (id == R.id.requestBtn) {
                // The title is built from the current selection fields, for example "Food - Texas
                // - All Levels"; a field never set is concatenated as the text "null".
                String alertName = selectedCategory + " - " + selectedState + " - " + selectedInvestment;

                SharedPreferences pref = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
                // The stored session token is passed with the alert, and defaults to an empty
                // string when none is saved.
                String token = pref.getString("token", "");

                // The id, range and state code are sent as they are; the category and investment
                // "All" rows send "0".
                new FranchiseAlertsClass().addAlert(MainActivity.getActivity(), token, alertName, selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean b, JSONObject obj) {
                        // The fragment closes only after a non-null response while its activity is
                        // still present and not finishing; otherwise it stays open.
                        if (obj != null) {
                            if (getActivity() != null ) {
                                if (!getActivity().isFinishing())
                                    MainActivity.getActivity().getFragmentManager().popBackStack();
                            }
                        }
                    }
                });
            } else if (id == R.id.blockerView) {
                // Dismisses without saving; guarded so no fragment transaction runs on a missing
                // or finishing activity.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing())
                        MainActivity.getActivity().getFragmentManager().popBackStack();
                }
            } else if (id == R.id.closeBtn) {
                // Same dismissal as the blocker view.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing())
                        MainActivity.getActivity().getFragmentManager().popBackStack();
                }
            }
        }
    }


    /**
     * Forwards a URI to the host activity, and does nothing before attach or after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
