/*
 * Builds a franchise search form and hands the chosen filters to MainActivity.search. Categories
 * come from the server, states from a bundled "states" asset, and the price range from an
 * investment spinner on tablets or a range slider on phones. The spinner listeners and the slider
 * write the shared selected* fields. On phones, getsearchData reads those fields to ask the server
 * for a match count, which setProgress shows in a circular progress bar and uses to lift the
 * blocker. Both submit paths read the same fields, start the search, save a history entry and the
 * last search, and then leave this screen. isTablet decides which layout is inflated, and so which
 * views and click cases exist.
 */
package priteRex.Fragments;

import ai.api.android.GsonFactory;

import android.Manifest;
import android.animation.ObjectAnimator;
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
import android.view.animation.DecelerateInterpolator;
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

import androidx.core.content.ContextCompat;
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
import priteRex.Classes.LeadFormClass;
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
import java.util.HashMap;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's choices live as strings in the selected* fields. Every picker listener writes them,
 * and getsearchData and both submit handlers read them, so a new filter has to be added to the
 * listeners, the count request, the history JSON and the search call together.
 */
public class FindFranchiseNum extends Fragment implements View.OnClickListener {
	/**
	 * Bundle keys shared by newInstance and onCreate, so the two strings pass through the fragment
	 * arguments and survive re-creation.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Raw JSON arrays are kept as fields because setFinalState reads the state array from here
	 * rather than from a parameter, so setStateSpinner or setStateSpinner2 must assign it before
	 * setFinalState runs.
	 */
	JSONArray cat = null;
	JSONArray state = null;
	JSONArray investment = null;
	/**
	 * Nothing in this class assigns selectedOrderids or selectedTypeid, so every search and
	 * history entry built here carries an empty string for both.
	 */
	String selectedOrderids = "";
	/**
	 * The category, state and investment fields stay null until their picker loads or fires its
	 * listener. Min and max come from the slider on phones and from the investment spinner on
	 * tablets.
	 */
	String selectedTypeid = "", selectedCategory, selectedCatId, selectedState, selectedStateId, selectedStateCode, selectedInvestment, selectedMinValue, selectedMaxValue;
	private OnFragmentInteractionListener mListener;
	private List<ChatBubble> ChatBubbles;
	private ArrayAdapter<ChatBubble> adapter;
	private EditText editText;
	private View btnSend;
	private Spinner catSpinner, stateSpinner, investmentSpinner;
	private ImageView catDropDownImg, stateDropDownImg, investmentDropDownImg;
	private ProgressBar categorybar, statebar, investmentbar;
	private SpinAdapter dataAdapter;
	private StateSpinAdapter stateAdapter;
	private InvestmentSpinAdapter investmentAdapter;
	private ListView listView;
	View rootView;
	TextView resultTextView, franCountText;
	boolean myMessage = true;
	private String mParam1;
	private String mParam2;
	LinearLayout noView;
	RelativeLayout blocker, circle_submit;
	private Gson gson = GsonFactory.getGson();
	private SearchHistoryClass searchHistory;
	static DrawerLayout drawerLayout;
	Switch alertSwitch;
	ProgressBar mprogressBar;
	ListView alertList;

	/**
	 * Read from preferences with a default of 1. It chooses setStateSpinner, which may do a geo
	 * lookup, over setStateSpinner2, which uses only the saved state or "CA".
	 */
	int locationPermission;

	public FindFranchiseNum() { }

	/**
	 * The arguments Bundle is restored by the framework when the fragment is re-created, which is
	 * why values go there and not into constructor fields.
	 */
	public static FindFranchiseNum newInstance(String param1, String param2) {
		FindFranchiseNum fragment = new FindFranchiseNum();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Passed to setFinalState, which compares it with each state_name. Nothing in this class
	 * assigns it, so it keeps its empty value.
	 */
	String stateGeo = "";
	/**
	 * Stays true until the state spinner reports its first selection. That listener uses it to
	 * skip the count request, and the local Boolean of the same name in the submit handlers
	 * shadows it.
	 */
	boolean firstSearch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments returns null when the fragment was built with the bare constructor, as the
		// reload dialogs do, so both params then stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The package id picks per-app variations further down: the title text and the progress
		// drawable.
		String packageId = MainActivity.getActivity().getPackageName();

		if(packageId.equals("com.franchise.MyFranchise")){

		}else{

		}


		// The "FranCostPref" preferences file is shared with the submit handlers, which write the
		// "firstSearch" flag into it.
		SharedPreferences settings = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String firstStartCheck = settings.getString("firstStartCheck", "true");
		locationPermission = settings.getInt("locationPermission", 1);

		View rootView;

		// The tablet and phone layouts expose different buttons. closeBtn and blockerView exist
		// only in the tablet layout, and menu2Btn and myListBtn only in the phone one, and
		// onClick's two switches mirror this split.
		if (isTablet()) {
			rootView = inflater.inflate(R.layout.fragment_find_franchise_tablet, container, false);
			RelativeLayout blockerView = (RelativeLayout) rootView.findViewById(R.id.blockerView);

			ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);
			closeBtn.setOnClickListener(this);
			blockerView.setOnClickListener(this);
		} else {
			rootView = inflater.inflate(R.layout.fragment_find_franchise_num, container, false);
			RelativeLayout menu2Btn = (RelativeLayout) rootView.findViewById(R.id.menu2Btn);

			LinearLayout myListBtn = (LinearLayout) rootView.findViewById(R.id.myListBtn);

			myListBtn.setOnClickListener(this);
			menu2Btn.setOnClickListener(this);
		}
		resultTextView = (TextView) rootView.findViewById(R.id.resultTextView);

		Button requestBtn = (Button) rootView.findViewById(R.id.requestBtn);
		requestBtn.setOnClickListener(this);
		LinearLayout bodyLayout = (LinearLayout) rootView.findViewById(R.id.bodyLayout);
		bodyLayout.setOnClickListener(this);

		TextView title = (TextView) rootView.findViewById(R.id.title);

		// Two package ids replace the layout's title text. Every other app keeps the text from the
		// XML.
		if(packageId.equals("com.galnefen.smallBusinessStartup") || packageId.equals("com.galnefen.businessforsale")){
			title.setText("Find The Perfect Business");
		}

		categorybar =  (ProgressBar) rootView.findViewById(R.id.catProgressBar);
		catDropDownImg = (ImageView)  rootView.findViewById(R.id.catDropDownImg);

		statebar =  (ProgressBar) rootView.findViewById(R.id.stateProgressBar);
		stateDropDownImg = (ImageView)  rootView.findViewById(R.id.stateDropDownImg);

		investmentbar =  (ProgressBar) rootView.findViewById(R.id.investmentProgressBar);
		investmentDropDownImg = (ImageView)  rootView.findViewById(R.id.investmentDropDownImg);


		circle_submit = (RelativeLayout)  rootView.findViewById(R.id.circle_submit);

		// The blocker covers the form from the start. It is hidden only by setProgress, which runs
		// on phones once a count arrives.
		blocker = (RelativeLayout)  rootView.findViewById(R.id.blocker);
		blocker.setVisibility(View.VISIBLE);

		TextView investText = (TextView)  rootView.findViewById(R.id.investText);
		RelativeLayout investmentPickerView = (RelativeLayout)  rootView.findViewById(R.id.investmentPickerView);


		// Loads categories asynchronously. When the spinner is filled, its listener receives the
		// first selection, and that sets selectedCatId and triggers the first count request.
		setCategorySpinner(rootView, MainActivity.getActivity());

		if(locationPermission == 1){
			setStateSpinner(rootView,MainActivity.getActivity());
		}else{
			setStateSpinner2(rootView,MainActivity.getActivity());
		}

		// Fetches a lead-form id and stores its destinationID on MainActivity. A null result is
		// ignored, and a missing key is only printed.
		LeadFormClass.getLeadFormID(MainActivity.getActivity(), MainActivity.getActivity(), new LeadFormClass.LeadClassCallback() {
			@Override
			public void perform(Boolean success, JSONObject result) {
				if (result != null) {
					try {
						MainActivity.getActivity().Logger("result=" + result.toString());
						JSONObject dObj = result.getJSONObject("results");
						MainActivity.getActivity().Logger("dObj=" + dObj.toString());
						MainActivity.getActivity().destinationID=dObj.getString("destinationID");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});


		// Phone circle submit. It follows the same steps as the phone requestBtn case in onClick
		// and differs only in its analytics label.
		circle_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remember that a search has been made
				SharedPreferences settings = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
				// getBoolean defaults to false, so the flag is written and copied to MainActivity
				// only on the first search ever made.
				Boolean firstSearch = Boolean.valueOf(settings.getBoolean("firstSearch", false));
				if(!firstSearch){
					settings.edit().putBoolean("firstSearch", true).apply();
					((MainActivity) getActivity()).firstSearch=true;
				}


				// Month/day/year with 24-hour time, built in the device's default locale and time
				// zone. It becomes the timestamp of the history entry.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");

				Calendar c = Calendar.getInstance();

				String date = sdf.format(c.getTime());

				MainActivity.getActivity().Logger("date=" + date);

				HashMap<String, String> countmap = new HashMap<String, String>();

				MainActivity.getActivity().fragmentSiteCatAction("click search count button", countmap);
				// The two empty-string slots are passed as fixed values, and the three display
				// names follow the ids, in the order MainActivity.search expects.
				MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
				((MainActivity) getActivity()).sortOn();

				SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());

				// The history payload mirrors the filter fields by name. JSONObject.put with a
				// null value removes the key, so a filter that was never chosen is simply absent
				// from the stored JSON.
				JSONObject obj = new JSONObject();
				try {
					obj.put("selectedCatId", selectedCatId);
					obj.put("selectedMinValue", selectedMinValue);
					obj.put("selectedMaxValue", selectedMaxValue);
					obj.put("selectedStateCode", selectedStateCode);
					obj.put("selectedOrderids", selectedOrderids);
					obj.put("selectedTypeid", selectedTypeid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The title joins the three display names, for example "All Categories - Ohio -
				// All Levels". The JSON carries the ids needed to repeat the search.
				shc.setHistory(selectedCategory + " - " + selectedState + " - " + selectedInvestment, obj.toString(), date);

				MainActivity.getActivity().Logger("PreSearch="+selectedCategory+","+selectedState+","+selectedInvestment);

				// These saved values are what getLastSearchCat, getLastSearchState and the
				// investment min/max getters return next time, so the pickers reopen on this
				// choice.
				shc.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);

				// Pops the back stack to leave the form once the search has been handed to
				// MainActivity.
				MainActivity.getActivity().getFragmentManager().popBackStack();
			}
		});

		// Tablets get the investment spinner. Phones use the slider set up below, plus the cart
		// and message badges.
		if(isTablet()){
			setInvestmentSpinner(rootView, MainActivity.getActivity());
		}else {
			badgeUpdate(rootView);
		}

		// Both branches send the same analytics map. Only the page name differs: the phone name
		// has no space between the prefix and "Search".
		if(isTablet()){
			((MainActivity)getActivity()).menuOn();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("eVar26", MainActivity.prefix+" Search");
			map.put("eVar27", " Search");
			((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" Search",map);
		}else{
			((MainActivity)getActivity()).menuOn();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("eVar26", MainActivity.prefix+" Search");
			map.put("eVar27", " Search");
			((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+"Search",map);
		}




		// The count text, the progress ring and the slider exist only in the phone layout, so they
		// are looked up only on phones.
		if(!isTablet()) {
			franCountText = (TextView) rootView.findViewById(R.id.franCountText);

			mprogressBar = (ProgressBar) rootView.findViewById(R.id.circular_progress_bar);

			// Two package ids get their own ring drawable. Any other package keeps the one set in
			// the layout.
			if(packageId.equals("com.galnefen.FranchiseCost")) {
				mprogressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circular_progressbar_button));
			}
			else if(packageId.equals("gator.franchise")) {
				mprogressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circular_progressbar_button2));
			}




			RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) rootView.findViewById(R.id.rangeSeekBarTextColorWithCode);
			// The slider runs from 0 to 200000.
			rangeSeekBar.setRangeValues(0, 200000);

			// Both thumbs start at the ends, which matches the values set just below.
			rangeSeekBar.setSelectedMinValue(0);
			rangeSeekBar.setSelectedMaxValue(200000);

			// 999999 is the value that stands for "no upper limit", so a count taken before any
			// drag covers the full range.
			selectedMinValue = "0";
			selectedMaxValue = "999999";

			// Every change the slider reports rewrites both bounds and starts a new count request,
			// which shows the blocker again until the result arrives.
			rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
					MainActivity.getActivity().Logger("min=" + minValue + "/max=" + maxValue);

					// For example, thumbs at 25000 and 200000 give selectedMinValue "25000" and
					// selectedMaxValue "999999". Thumbs at 25000 and 150000 keep "150000".
					selectedMinValue = minValue + "";
					selectedMaxValue = maxValue + "";

					// The top of the slider means no upper limit
					if (selectedMaxValue.equals("200000")) {
						selectedMaxValue = "999999";
					}

					getsearchData();
				}
			});

			// The same slider view is looked up again as a raw type, only to set the color of the
			// values drawn above the thumbs.
			RangeSeekBar rangeSeekBarTextColor = (RangeSeekBar) rootView.findViewById(R.id.rangeSeekBarTextColorWithCode);

			rangeSeekBarTextColor.setTextAboveThumbsColorResource(R.color.mainText);
		}

		return rootView;
	}

	/**
	 * Shows the blocker, then asks the server for the match count for the current category, range
	 * and state. The blocker is hidden only in setProgress, so a null result or a missing key
	 * leaves it visible. The tablet layout has no count to show, so tablets ask for none.
	 */
	public void getsearchData(){
		if (isTablet()) {
			return;
		}
		blocker.setVisibility(View.VISIBLE);

		// The current selections are sent as they stand, so a category or state that has not
		// loaded yet goes out as null.
		SearchClass.getSearchCount(MainActivity.getActivity(), MainActivity.getActivity(), selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, new SearchClass.SearchClassCallback() {
			@Override
			public void perform(Boolean success,JSONObject result) {
				if (result != null) {
					try {
						MainActivity.getActivity().Logger("getsearchData result=" + result.toString());

						// A result without either key throws here, is only printed, and leaves the
						// blocker visible.
						String franPercent = result.getString("franPercent");
						String franCount = result.getString("franCount");

						MainActivity.getActivity().Logger("franCount="+franCount+"/franPercent="+franPercent);

						setProgress(franCount,franPercent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * Shows the count string as received and hides the blocker. The percentage has to be a plain
	 * integer string: Integer.parseInt throws NumberFormatException on "42.5" or "", and nothing
	 * here catches it.
	 */
	public void setProgress(String onResultTotal, String onPercentageTotal){
		franCountText.setText(onResultTotal);

		blocker.setVisibility(View.INVISIBLE);

		// Animates the ring's progress property from 0 up to the percentage over 1.5 seconds,
		// slowing toward the end.
		ObjectAnimator anim2 = ObjectAnimator.ofInt(mprogressBar, "progress", 0, Integer.parseInt(onPercentageTotal));
		anim2.setDuration(1500);
		anim2.setInterpolator(new DecelerateInterpolator());
		anim2.start();
	}

	/**
	 * Decides between layouts by the physical diagonal in inches. For example, 1080x1920 pixels at
	 * 420 dpi gives 2.57 by 4.57 inches, a diagonal of about 5.24, so a phone. 1600x2560 at 320
	 * dpi gives 5 by 8, about 9.43, so a tablet.
	 */
	public boolean isTablet() {
		try {
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

			// 6.6 inches is the threshold. Any exception, such as calling getResources while
			// detached, falls through to false and so to the phone behavior.
			return size >= 6.6;
		} catch(Throwable t) {
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every click first passes MainActivity.canClick. When that returns false the click is
		// dropped without feedback.
		if(((MainActivity)getActivity()).canClick()) {

			if (isTablet()) {
				switch (v.getId()) {
					case R.id.closeBtn:
						// On tablets this form is an overlay. Close and a tap on the backdrop
						// remove it with a plain transaction rather than popping the back stack.
						getActivity().getFragmentManager().beginTransaction().remove(this).commit();
						break;
					case R.id.blockerView:
						getActivity().getFragmentManager().beginTransaction().remove(this).commit();
						break;
					// A tap on the form body only logs. The listener is attached so that the tap
					// is not treated as a backdrop tap.
					case R.id.bodyLayout:
						MainActivity.getActivity().Logger("Content hit");
						break;

					case R.id.myListBtn:
						// The cart is a comma-separated id string. An empty string shows alert
						// type 3; otherwise the list screen replaces this one with its own
						// back-stack entry.
						CartClass cart = new CartClass(MainActivity.getActivity());
						String cartList = cart.getCart();
						String cartListIDs[] = cartList.split(",");
						if (cartList.length() > 0) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							Fragment myList = new MyListFragment();
							// The same slide animations are used for enter, exit and their pop
							// counterparts.
							fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
							fragmentTransaction.replace(R.id.fragment_container, myList, "HELLO");
							fragmentTransaction.addToBackStack("myList");
							fragmentTransaction.commitAllowingStateLoss();
						} else {
							int alertType[] = {3};
							CustomAlerts alert = new CustomAlerts();
							alert.setAlert(MainActivity.getActivity(), alertType);
						}
						break;

					case R.id.requestBtn:

						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");

						Calendar c = Calendar.getInstance();

						String date = sdf.format(c.getTime());

						MainActivity.getActivity().Logger("date=" + date);

						// The tablet path removes the overlay first and then starts the search.
						// Unlike the phone path, it does not touch the firstSearch preference or
						// send an analytics action.
						MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

						MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");

						((MainActivity) getActivity()).sortOn();

						SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());

						JSONObject obj = new JSONObject();
						try {
							obj.put("selectedCatId", selectedCatId);
							obj.put("selectedMinValue", selectedMinValue);
							obj.put("selectedMaxValue", selectedMaxValue);
							obj.put("selectedStateCode", selectedStateCode);
							obj.put("selectedOrderids", selectedOrderids);
							obj.put("selectedTypeid", selectedTypeid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String title = selectedCategory + " - " + selectedState + " - " + selectedInvestment;

						// History and the last search are saved only when all three display names
						// are known, so a tablet search run before the spinners load leaves both
						// unchanged.
						if (selectedCategory == null || selectedState == null || selectedInvestment == null) {

						} else {
							shc.setHistory(title, obj.toString(), date);
							shc.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);
						}
						break;
				}
			} else {
				switch (v.getId()) {
					case R.id.bodyLayout:
						MainActivity.getActivity().Logger("Content hit");
						break;
					// Opens MainActivity's second menu. This button exists only in the phone
					// layout.
					case R.id.menu2Btn:
						MainActivity.getActivity().Logger("menu2Btn Hit");
						((MainActivity) getActivity()).secondMenuClick();
						break;

					case R.id.myListBtn:
						// The cart is a comma-separated id string. An empty string shows alert
						// type 3; otherwise the list screen replaces this one with its own
						// back-stack entry.
						CartClass cart = new CartClass(MainActivity.getActivity());
						String cartList = cart.getCart();
						String cartListIDs[] = cartList.split(",");
						if (cartList.length() > 0) {
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							Fragment myList = new MyListFragment();
							fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
							fragmentTransaction.replace(R.id.fragment_container, myList, "HELLO");
							fragmentTransaction.addToBackStack("myList");
							fragmentTransaction.commitAllowingStateLoss();
						} else {
							int alertType[] = {3};
							CustomAlerts alert = new CustomAlerts();
							alert.setAlert(MainActivity.getActivity(), alertType);
						}
						break;

					case R.id.requestBtn:

						// Marks that a search has been made. The flag is written and copied to
						// MainActivity only the first time, because getBoolean defaults to false.
						SharedPreferences settings = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
						Boolean firstSearch = Boolean.valueOf(settings.getBoolean("firstSearch", false));
						if(!firstSearch){
							settings.edit().putBoolean("firstSearch", true).apply();
							((MainActivity) getActivity()).firstSearch=true;
						}


						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");

						Calendar c = Calendar.getInstance();

						String date = sdf.format(c.getTime());

						MainActivity.getActivity().Logger("date=" + date);

						HashMap<String, String> countmap = new HashMap<String, String>();

						// Same steps as the circle submit handler, logged as "click search
						// button". It always saves history, even when some names are still null,
						// which then appear as "null" in the title.
						MainActivity.getActivity().fragmentSiteCatAction("click search button", countmap);
						MainActivity.getActivity().search(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
						((MainActivity) getActivity()).sortOn();

						SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());

						JSONObject obj = new JSONObject();
						try {
							obj.put("selectedCatId", selectedCatId);
							obj.put("selectedMinValue", selectedMinValue);
							obj.put("selectedMaxValue", selectedMaxValue);
							obj.put("selectedStateCode", selectedStateCode);
							obj.put("selectedOrderids", selectedOrderids);
							obj.put("selectedTypeid", selectedTypeid);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						shc.setHistory(selectedCategory + " - " + selectedState + " - " + selectedInvestment, obj.toString(), date);

						MainActivity.getActivity().Logger("PreSearch="+selectedCategory+","+selectedState+","+selectedInvestment);

						shc.setLastSearch(MainActivity.getActivity(), selectedCatId, selectedStateCode, selectedMinValue, selectedMaxValue, selectedCategory + "," + selectedState + "," + selectedInvestment);

						// Pops this form off the back stack after the search has been handed to
						// MainActivity.
						MainActivity.getActivity().getFragmentManager().popBackStack();
						break;
				}
			}
		}
	}



	public void setCategorySpinner(final View view, final Activity activity) {
		// Asynchronous. The spinner, the timer and the listeners are set up only inside the
		// callback, once the server has answered.
		SearchClass.getCategory(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
			@Override
			public void perform(Boolean success, JSONObject result) {
				// A null result means no data came back. Unless the activity is finishing, the
				// user gets a dialog whose button replaces this screen with a fresh instance, and
				// an error page view is sent to analytics either way.
				if (result == null) {
					if (MainActivity.getActivity() != null) {
						if (!MainActivity.getActivity().isFinishing()) {
							new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Reload this screen
									FragmentManager fm = MainActivity.getActivity().getFragmentManager();
									FragmentTransaction fragmentTransaction = fm.beginTransaction();
									Fragment myInfo = new FindFranchiseNum();
									fragmentTransaction.replace(R.id.fragment_container, myInfo, "FindFranchise");
									fragmentTransaction.addToBackStack("FindFranchise");
									fragmentTransaction.commitAllowingStateLoss();

								}
							}).show();
						}

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("eVar26", MainActivity.prefix + " Error No Connection");
						map.put("eVar27", " Error No Connection");
						MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", map);
					}
				} else {
					try {
						if (result.has("results")) {
							cat = result.getJSONArray("results");

							if (cat.length() > 0) {
								SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
								String lastSearchCat = shc.getLastSearchCat(MainActivity.getActivity());

								// Slot 0 is a synthetic "All Categories" entry with id "0", so
								// server item i lands at index i+1. For example, with three
								// categories, the array has length 4, and a saved id matching the
								// second item (i=1) selects position 2.
								Category[] category = new Category[cat.length() + 1];
								category[0] = new Category();
								category[0].setCategory("All Categories");
								category[0].setCatId("0");
								// Stays 0, the "All Categories" entry, when the saved category id
								// matches no server item.
								int pos = 0;

								for (int i = 0; i < cat.length(); i++) {
									try {
										JSONObject categories = cat.getJSONObject(i);
										// Storing each json item in variable
										String category_id = categories.getString("category_id");
										String category_name = categories.getString("category_name");
										category[i + 1] = new Category();
										category[i + 1].setCategory(category_name);
										category[i + 1].setCatId(category_id);

										if (lastSearchCat.equals(category_id)) {
											pos = i + 1;
											selectedCategory = category_name;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								catSpinner = (Spinner) view.findViewById(R.id.catSpinner);

								dataAdapter = new SpinAdapter(activity, R.id.spinner_row_with_check, category);
								dataAdapter.notifyDataSetChanged();
								catSpinner.setAdapter(dataAdapter);
								// The listener added below still receives this initial selection
								// once the spinner lays out, which sets selectedCatId and triggers
								// the first count request.
								catSpinner.setSelection(pos);


								// A 1 ms countdown, so onFinish runs almost at once on the main
								// thread. It swaps the loading spinner for the drop-down arrow.
								CountDownTimer cdt = new CountDownTimer(1, 1000) {
									@Override
									public void onTick(long l) {

									}

									@Override
									public void onFinish() {
										categorybar.setVisibility(View.GONE);
										catDropDownImg.setVisibility(View.VISIBLE);
									}
								}.start();

								catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										Category catItem = dataAdapter.getItem(position);
										selectedCategory = dataAdapter.getItem(position).getCategory();
										selectedCatId = dataAdapter.getItem(position).getCatId();
										getsearchData();
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});

								// The arrow image opens the spinner as if the spinner itself had
								// been tapped.
								catDropDownImg.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										catSpinner.performClick();
									}
								});
							} else {
								// An empty results array makes it request the categories again.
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
	 * Sizes the buffer from available(), fills it with a single read, and decodes the bytes with
	 * the platform default charset.
	 */
	public static String jsonToStringFromAssetFolder(String fileName, Context context) throws IOException {
		AssetManager manager = context.getAssets();
		InputStream file = manager.open(fileName);
		byte[] formArray = new byte[file.available()];
		file.read(formArray);
		file.close();

		return new String(formArray);
	}

	/**
	 * Loads states from the "states" asset. It uses the last searched state, or, when there is
	 * none, "CA" without the fine-location permission, else the region from ZenreNorSDK, with
	 * "CA" whenever that lookup fails or returns no region. An empty
	 * results array makes it call itself again on the same asset, which does not change and so
	 * loops without end.
	 */
	public void setStateSpinner(final View view, final Activity activity) {
		try {
			String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
			MainActivity.getActivity().Logger("statesString="+statesString);
			JSONObject states = new JSONObject(statesString);
			state = states.getJSONArray("results");
			if(state.length()>0){
				final State[]stateList  = new State[state.length()];
				SearchHistoryClass shc  = new SearchHistoryClass(MainActivity.getActivity());
				// One-element arrays let the anonymous callback below write values that
				// setFinalState later reads.
				final String [] lastState  = {shc.getLastSearchState(MainActivity.getActivity())};
				final int [] lastSelectedState  = {0};

				// The permission is checked at call time through PackageManager, so a grant made
				// after launch is seen the next time the spinner is built.
				int hasFineLocationPermission = MainActivity.getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.getActivity().getPackageName());

				if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
					//You do not have permissions to use GPS
					if(lastState[0].equals("")) lastState[0] = "CA";

					setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
				} else {
					GPSTracker tracker = new GPSTracker(activity);

					MainActivity.getActivity().Logger("State Spinner="+lastState[0]);

					if(lastState[0].equals("")){
						MainActivity.getActivity().Logger("No Last State");

						// The geo lookup is done only when there is no saved state and the
						// location permission is granted. The token comes from a string resource.
						ZenreNorSDK.getData(activity, activity.getString(R.string.DigitalEnvoyToken),new ZenreNorSDK.ZenreNorAPICallback() {
							@Override
							public void perform(Error error, GEOInfo geo) {
								if(error == null) {
									if (geo == null) {
										//No Data
										lastState[0] = "CA";
									} else {
										if(geo.getRegion() != null) {
											// Upper-cased so that it can match a state_code; for
											// example, a region "tx" becomes "TX" and selects the
											// entry with that code.
											lastState[0] = geo.getRegion().toUpperCase();

											if (lastState[0] == null || lastState[0].equals("")) {
												lastState[0] = "CA";
											}
										}else{
											lastState[0] = "CA";
										}
									}

									// setFinalState runs inside the callback, so the state spinner
									// is filled only after the lookup answers.
									setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
								} else {
									lastState[0] = "CA";

									setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
								}
							}
						});
					}else{
						setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
					}
				}
			}else{
				setStateSpinner(view, activity);
			}
		} catch (IOException e){
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();

		}
	}

	public void setStateSpinner2(final View view, final Activity activity) {
		try {
			String statesString = jsonToStringFromAssetFolder("states", MainActivity.getActivity());
			MainActivity.getActivity().Logger("statesString=" + statesString);
			JSONObject states = new JSONObject(statesString);
			state = states.getJSONArray("results");
			// Unlike setStateSpinner, no permission check or geo lookup is done. An empty saved
			// state falls back to "CA", and either branch goes on to setFinalState.
			if(states.has("results")){
				state = states.getJSONArray("results");

				if(state.length()>0){
					final State[]stateList  = new State[state.length()];
					SearchHistoryClass shc  = new SearchHistoryClass(MainActivity.getActivity());
					final String [] lastState  = {shc.getLastSearchState(MainActivity.getActivity())};
					final int [] lastSelectedState  = {0};

					if(lastState[0].equals("")){
						lastState[0] = "CA";

						setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
					}else{
						setFinalState(activity, view, lastState, stateList, lastSelectedState, stateGeo);
					}
				}else{
					setStateSpinner(view, activity);
				}
			}
		}catch (IOException e){
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();

		}
	}


	/**
	 * Builds one State per entry of the state field, with no synthetic first entry, so spinner
	 * index equals array index. For example, if lastState is "CA" and entry 4 has code "CA",
	 * position 4 is selected. When nothing matches, position 0 is selected and selectedState stays
	 * null until the listener fires.
	 */
	public void setFinalState(final Activity activity, final View view, String lastState [], State[] stateList, int [] lastSelectedState, String stateGeo){
		for (int i=0;i<state.length();i++) {
			try {
				JSONObject stateObj = state.getJSONObject(i);

				String state_id = stateObj.getString("state_id");
				String state_name = stateObj.getString("state_name");
				String state_code = stateObj.getString("state_code");
				stateList[i] = new State();
				stateList[i].setState(state_name);
				stateList[i].setStateId(state_id);
				stateList[i].setStateCode(state_code);

				if(lastState[0].equals(state_code)) {
					lastSelectedState[0] = i;
					selectedState = state_name;
					selectedStateCode = state_code;
				}

				MainActivity.getActivity().Logger("stateGeo="+stateGeo+"/name="+state_name);
				// A match by name against stateGeo is checked after the code match for the same
				// entry, so for a later entry it replaces the earlier choice. It also rewrites
				// lastState to that entry's code.
				if(stateGeo.equals(state_name)) {
					lastSelectedState[0] = i;
					selectedState = state_name;
					lastState[0] = state_code;
					MainActivity.getActivity().Logger("lastSelectedState="+lastSelectedState[0]);
					MainActivity.getActivity().Logger("lastState="+lastState[0]);
					MainActivity.getActivity().Logger("selectedState="+selectedState);
					selectedStateCode = state_code;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);

		stateAdapter = new StateSpinAdapter(activity, R.layout.custom_spinner, stateList);
		stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
		stateAdapter.notifyDataSetChanged();
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setSelection(lastSelectedState[0]);

		// With a 0 ms length, CountDownTimer runs onFinish inside start() itself, so the arrow
		// appears before the listener is attached.
		CountDownTimer stateCdt = new CountDownTimer(0, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				statebar.setVisibility(View.GONE);
				stateDropDownImg.setVisibility(View.VISIBLE);
			}
		}.start();


		// Every selection refreshes all three state fields. The first selection, the one made
		// during setup, is excluded from counting by the firstSearch flag.
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				State stateItem = stateAdapter.getItem(position);
				selectedState = stateAdapter.getItem(position).getState();
				selectedStateId = stateAdapter.getItem(position).getStateId();
				selectedStateCode  = stateAdapter.getItem(position).getStateCode();

				// The initial selection does not trigger a count request
				if(!firstSearch) {
					getsearchData();
				}

				firstSearch = false;
			}

			@Override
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

	public void setInvestmentSpinner(final View view, final Activity activity) {
		// Only tablets call this. The investment list comes from the server, and all spinner
		// wiring happens inside the callback.
		SearchClass.getInvestment(MainActivity.getActivity(), activity, new SearchClass.SearchClassCallback() {
			@Override
			public void perform(Boolean success, JSONObject result) {
				// A null result shows the reload dialog, as for categories, but no analytics event
				// is sent here.
				if (result == null) {
					if (MainActivity.getActivity() != null) {
						if (!MainActivity.getActivity().isFinishing()) {
							new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Reload this screen
									FragmentManager fm = MainActivity.getActivity().getFragmentManager();
									FragmentTransaction fragmentTransaction = fm.beginTransaction();
									Fragment myInfo = new FindFranchiseNum();
									fragmentTransaction.replace(R.id.fragment_container, myInfo, "FindFranchise");
									fragmentTransaction.addToBackStack("FindFranchise");
									fragmentTransaction.commitAllowingStateLoss();
								}
							}).show();
						}
					}
				} else {
					try {
						if (result.has("results")) {
							investment = result.getJSONArray("results");
							if (investment.length() > 0) {
								SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
								String lastSearchInvestmentMin = shc.getLastSearchInvestmentMin(MainActivity.getActivity());
								String lastSearchInvestmentMax = shc.getLastSearchInvestmentMax(MainActivity.getActivity());


								// Slot 0 is "All Levels" with min "0" and max "0". Server item i
								// sits at index i+1, and an item is preselected only when both its
								// min and max strings equal the saved ones.
								Investment[] invests = new Investment[investment.length() + 1];
								invests[0] = new Investment();
								invests[0].setInvestment("All Levels");
								invests[0].setMinValue("0");
								invests[0].setMaxValue("0");

								if (lastSearchInvestmentMin.equals("0")) {
									lastSearchInvestmentMax.equals("0");
								}

								int pos = 0;

								for (int i = 0; i < investment.length(); i++) {
									try {
										JSONObject investmentObj = investment.getJSONObject(i);
										// Storing each json item in variable
										String min_value = investmentObj.getString("min_value");
										String display_value = investmentObj.getString("display_value");
										String max_value = investmentObj.getString("max_value");
										invests[i + 1] = new Investment();
										invests[i + 1].setInvestment(display_value);
										invests[i + 1].setMinValue(min_value);
										invests[i + 1].setMaxValue(max_value);

										if (lastSearchInvestmentMin.equals(min_value) && lastSearchInvestmentMax.equals(max_value)) {
											pos = i + 1;
											selectedInvestment = display_value;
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
								investmentSpinner.setSelection(pos);


								// A 1 ms countdown that swaps the loading spinner for the
								// drop-down arrow on the main thread.
								CountDownTimer investmentCdt = new CountDownTimer(1, 1000) {
									@Override
									public void onTick(long l) {

									}

									@Override
									public void onFinish() {
										investmentbar.setVisibility(View.GONE);
										investmentDropDownImg.setVisibility(View.VISIBLE);
									}
								}.start();

								// A selection sets the investment name and both bounds. It
								// requests no count, which matches getsearchData's early return on
								// tablets.
								investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										Investment investmentItem = investmentAdapter.getItem(position);
										selectedInvestment = investmentAdapter.getItem(position).getInvestment();
										selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
										selectedMinValue = investmentAdapter.getItem(position).getMinValue();
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});
							} else {
								// An empty results array makes it request the investment list
								// again.
								setInvestmentSpinner(view, activity);
							}

							// The arrow is wired only when the result has a "results" key, whether
							// the list was filled or re-requested.
							investmentDropDownImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									investmentSpinner.performClick();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Forwards the Uri to the host activity's listener, if one is attached.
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
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach so the fragment holds no reference to the old activity.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Runs only on phones. The message badge shows the count of saved messages. The cart badge
	 * shows how many results the server returns for the cart ids, not how many ids are stored
	 * locally.
	 */
	public void badgeUpdate(View view) {
		ImageView navListImg = (ImageView) view.findViewById(R.id.navListImg);

		TextView myListNum = (TextView) view.findViewById(R.id.myListNum);

		Button requestBtn = (Button) view.findViewById(R.id.requestBtn);
		CartClass cart = new CartClass(MainActivity.getActivity());
		String cartList = cart.getCart();
		String cartListIDs[] = cartList.split(",");

		final int[] cartLength = {0};
		final RelativeLayout cartBadge = (RelativeLayout) view.findViewById(R.id.CartBadge);

		TextView notificationBadge = (TextView) view.findViewById(R.id.notificationBadge);

		ArrayList savedMessages = cart.getMessages();


		final RelativeLayout menuBadge = (RelativeLayout) view.findViewById(R.id.menuBadge);

		// An empty message list hides the badge but leaves its old text in place.
		if (savedMessages.size() > 0) {
			int nbadge = savedMessages.size();
			notificationBadge.setText(nbadge + "");
			menuBadge.setVisibility(View.VISIBLE);
		} else {
			menuBadge.setVisibility(View.INVISIBLE);
		}


		if (cartList.length() > 0) {
			// Asynchronous: the badge updates only when the server answers. A null result or one
			// without "results" leaves the badge as the layout defined it.
			SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartList, new SearchClass.SearchClassCallback() {
				@Override
				public void perform(Boolean success, JSONObject result) {
					try {

						if (result != null) {
							if (result.has("results")) {
								JSONArray myList = result.getJSONArray("results");
								cartLength[0] = myList.length();
								if (cartLength[0] > 0) {
									cartBadge.setVisibility(View.VISIBLE);
									myListNum.setText(cartLength[0] + "");
								} else {
									cartBadge.setVisibility(View.INVISIBLE);
									myListNum.setText("");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// An empty cart hides the badge, clears the number and switches the list icon to its
			// alternate drawable.
			cartBadge.setVisibility(View.INVISIBLE);
			navListImg.setImageResource(R.drawable.navbarmylist2);
			myListNum.setText("");
		}
	}

}
