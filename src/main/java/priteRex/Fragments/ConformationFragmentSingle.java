/*
 * Shows the confirmation screen after a single-franchise lead is submitted. onCreateView parses
 * the server reply passed in the "results" argument, fills the header and franchise name, sends
 * analytics events and updates the stored cart. It then fetches the cart's franchises so drawTable
 * can list them, with cart members checked. The layout depends on MainActivity's catLocked flag
 * and on isTablet's screen-diagonal test, and tablets get two footers, one of which a post-layout
 * step shows. The fields Searchusers, fbo_id and cartID set there are read later by onClick, which
 * resubmits the checked franchises as a multi lead or asks MainActivity for similar franchises;
 * leadResults opens the multi confirmation screen when that resubmission succeeds.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Target;
import com.adobe.mobile.TargetLocationRequest;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.ConformationAdapterSingle;
import priteRex.Adapters.MyListAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.IPFinder;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Objects.Lead;
import priteRex.Objects.MyListResults;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach checks. It must also be a
 * MainActivity, because onCreateView and onClick cast getActivity() to it.
 */
public class ConformationFragmentSingle extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Raw JSON reply read from the arguments in onCreateView; the whole screen is built from it.
     */
    public String results;
	public ListView conformationList;
    AppEventsLogger logger;
    Button rightBtn;
	Button rightBtn2;
	ImageView footerBadge;
	ImageView footerBadge2;
	LinearLayout content;
    private MyListAdapter myListAdapter;
    /**
     * Rows of the drawn table. The array starts empty, so a submit click before drawTable finishes
     * finds no checked rows. drawTable replaces the array as a whole rather than appending to it.
     */
    private MyListResults[] Searchusers = new MyListResults[0];
    private ConformationAdapterSingle conformationAdapterSingle;
    RelativeLayout sendingBlocker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The last "results" array that drawTable parsed, or an empty array when that parse failed.
     */
    private JSONArray searchArray = null;
    /**
     * productString and franList keep their empty defaults when parsing stops before they are set.
     * The analytics call at the end of onCreateView then sends empty values for them.
     */
    String productString="";
    String franList="";
    /**
     * Id of the first franchise in the reply. onClick reuses it for findSimFrans, and onCreateView
     * uses it for the first Target request.
     */
    String fbo_id="";
    String evar28 ="";
    String AB_Check;
	/**
	 * Built in onCreateView from the stored cart id, a timestamp and a per-package suffix. It is
	 * sent to analytics and to both Target requests.
	 */
	String cartID="";
	Boolean firstLead = false;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public ConformationFragmentSingle() {
    }

    /**
     * Stores only param1 and param2. A caller that needs the confirmation screen must also put a
     * "results" string into the arguments, which onCreateView reads.
     */
    public static ConformationFragmentSingle newInstance(String param1, String param2) {
        ConformationFragmentSingle fragment = new ConformationFragmentSingle();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the no-argument constructor without
        // setArguments, so both params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


		// logger is created only for this one package. The Facebook events further down run under
		// a matching package test, and logger stays null for every other package.
		if(MainActivity.getActivity().PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup")){
			logger = AppEventsLogger.newLogger(getActivity());
		}
		View layout;
		// Four layouts are possible: catLocked or not, tablet or phone. Only the tablet layouts
		// bind closeBtn, blockerView and the second button pair.
		if(MainActivity.getActivity().catLocked){
			if(isTablet()){
				layout = inflater.inflate(R.layout.fragment_conformation_tablet_fragment_single_cat, container, false);

				final ImageView button = (ImageView) layout.findViewById(R.id.closeBtn);
				final RelativeLayout button2 = (RelativeLayout) layout.findViewById(R.id.blockerView);
				button.setOnClickListener(this);
				button2.setOnClickListener(this);
				Button leftBtn = (Button)layout.findViewById(R.id.leftBtn);
				// This local shadows the rightBtn field, which stays null in the catLocked
				// layouts. The relabel step below is skipped when catLocked, so it never reads the
				// field there.
				Button rightBtn = (Button)layout.findViewById(R.id.rightBtn);
				leftBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);

				Button leftBtn2 = (Button)layout.findViewById(R.id.leftBtn2);
				Button rightBtn2 = (Button)layout.findViewById(R.id.rightBtn2);
				leftBtn2.setOnClickListener(this);
				rightBtn2.setOnClickListener(this);
			}else{
				layout = inflater.inflate(R.layout.fragment_conformation_fragment_single_cat, container, false);
				Button leftBtn = (Button)layout.findViewById(R.id.leftBtn);
				Button rightBtn = (Button)layout.findViewById(R.id.rightBtn);
				leftBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);
			}
		}else{
			if(isTablet()){


				layout = inflater.inflate(R.layout.fragment_conformation_tablet_fragment_single, container, false);

				final ImageView button = (ImageView) layout.findViewById(R.id.closeBtn);
				final RelativeLayout button2 = (RelativeLayout) layout.findViewById(R.id.blockerView);
				button.setOnClickListener(this);
				button2.setOnClickListener(this);
				Button leftBtn = (Button)layout.findViewById(R.id.leftBtn);
				// Assigned to the field here, unlike the catLocked branch, because the relabel
				// step below needs rightBtn and rightBtn2.
				rightBtn = (Button)layout.findViewById(R.id.rightBtn);
				leftBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);

				Button leftBtn2 = (Button)layout.findViewById(R.id.leftBtn2);
				rightBtn2 = (Button)layout.findViewById(R.id.rightBtn2);
				leftBtn2.setOnClickListener(this);
				rightBtn2.setOnClickListener(this);

				// The footerBadge fields are only set in the non-catLocked layouts; the relabel
				// step is the only code that reads them.
				footerBadge = (ImageView) layout.findViewById(R.id.footerBadge);
				footerBadge2 = (ImageView) layout.findViewById(R.id.footerBadge2);
			} else {
				layout = inflater.inflate(R.layout.fragment_conformation_fragment_single, container, false);

				Button leftBtn = (Button) layout.findViewById(R.id.leftBtn);
				rightBtn = (Button) layout.findViewById(R.id.rightBtn);
				leftBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);
				footerBadge = (ImageView) layout.findViewById(R.id.footerBadge);
			}
		}
		// Tablet layouts carry two footers, each with its own right button and badge, and both are
		// labelled. The "_cat" layouts keep their own label and have no badge.
		if(!MainActivity.getActivity().catLocked){
			if(isTablet()){
				rightBtn.setText("SmartPicks\u00AE");
				rightBtn2.setText("SmartPicks\u00AE");
				footerBadge.setVisibility(View.VISIBLE);
				footerBadge2.setVisibility(View.VISIBLE);

			}else{
				rightBtn.setText("SmartPicks\u00AE");
				footerBadge.setVisibility(View.VISIBLE);
			}
		}



		final TextView headerText =	(TextView) layout.findViewById(R.id.headerText);
        final TextView franNameText =	(TextView) layout.findViewById(R.id.franNameText);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());
        // getArguments() must be non-null and must hold a "results" string carrying the reply
        // JSON. newInstance does not set this key.
        results = this.getArguments().getString("results");
		LinearLayout failImg = (LinearLayout)layout.findViewById(R.id.failImg);
        conformationList = (ListView) layout.findViewById(R.id.conformationList);
        sendingBlocker = (RelativeLayout)layout.findViewById(R.id.sendingBlocker);

String packageName = MainActivity.getActivity().getPackageName();

        // The pattern gives twelve digits. "hh" is the 12-hour hour, so a morning and an evening
        // time with the same clock reading format alike.
        String timeStamp = new SimpleDateFormat("yyyyMMddhhmm").format(new Date());

// Reads the stored cart id before resetCartID runs at the end of this method. Every use of cartID
// below sees the suffixed value built here.
CartClass cc = new CartClass(MainActivity.getActivity());
       cartID = cc.getCartID(MainActivity.getActivity());
        // Each known package name appends its own "-a-XX" suffix, and two packages share the FO
        // suffix. For a package not listed, cartID stays the bare stored id with no timestamp or
        // suffix.
        if(packageName.equals("com.Franchiseopportunities.OwnAFranchise"))
        {
            cartID =	cartID + "-" + timeStamp + "-a-FO";

        }
        else if(packageName.equals("gator.franchise"))
        {
            cartID =	cartID + "-" + timeStamp + "-a-FG";

        }
        else if(packageName.equals("ent.dom.franchise.advantage"))
        {
			cartID =	cartID + "-" + timeStamp + "-a-FA";
        }
        else if(packageName.equals("com.galnefen.FranchiseCost"))
        {
			cartID =	cartID + "-" + timeStamp + "-a-FCost";
        }
        else if(packageName.equals("com.galnefen.businessforsale"))
        {
			cartID =	cartID + "-" + timeStamp + "-a-FO";
        }
        else if(packageName.equals("solutions.franchise"))
        {
			cartID =	cartID + "-" + timeStamp + "-a-FS";
        }
        else if(packageName.equals("com.franchise.MyFranchise"))
        {
			cartID =	cartID + "-" + timeStamp + "-a-FCom";
        }
        else if(packageName.equals("com.galnefen.smallBusinessStartup")) {
			cartID =	cartID + "-" + timeStamp + "-a-SBS";
        }
	// Stays 0 unless the franchise status is "success". It is sent as a string to both Target
	// requests.
	int orderTotal=0;
		// A JSONException anywhere in this block, such as a missing key or an empty franchises
		// array, skips the rest of the block, including both list fetches. The footer, analytics,
		// Target and preference steps after the catch still run, using whatever fields were set
		// before the failure.
		try {
            JSONObject resultsObject = new JSONObject(results);
			String status = resultsObject.getString("status");
			String messageHeader = resultsObject.getString("message");
			String lead_id = resultsObject.getString("lead_id");
            MainActivity.getActivity().Logger("messageHeader="+messageHeader);

			headerText.setText(messageHeader);
            JSONArray franArray = resultsObject.getJSONArray("franchises");
            Lead[] aTempLead = new Lead[franArray.length()];
            final CartClass cc1 = new CartClass(MainActivity.getActivity());
            InquiryHistoryClass ihc =new InquiryHistoryClass(MainActivity.getActivity());
            LeadFormClass lfc =new LeadFormClass();
            // Only the first franchise entry is read. An empty array makes getJSONObject(0) throw,
            // and control goes to the catch.
            JSONObject oneObject = franArray.getJSONObject(0);
			MainActivity.getActivity().Logger("oneObject="+oneObject.toString());
			franNameText.setText(oneObject.getString("franname"));
			String franName = oneObject.getString("franname");
			// The regex drops every character that is not a letter, digit or space. For example,
			// "Bob's Pizza & Co." becomes "Bobs Pizza  Co", keeping both spaces around the removed
			// ampersand.
			franName = franName.replaceAll("[^a-zA-Z0-9 ]+","");
			franName =  franName.replace("-","");
			franName =  franName.replace("/","");
            String investment = oneObject.getString("investment_level");

            String franStatus = oneObject.getString("status");
            fbo_id = oneObject.getString("fbo_id");
            String rate = oneObject.getString("rate");
            //capture analytics
            String newsLetter = lfc.getNewsLetter(MainActivity.getActivity());
			MainActivity.getActivity().Logger("newsLetter="+newsLetter);
			String message = oneObject.getString("message");
			MainActivity.getActivity().Logger("message="+message);
//duplciate lead
			TextView details = (TextView) layout.findViewById(R.id.details);
			// The pattern has no required integer digit. For example, rate "25" gives 2.5, which
			// formats as "2.5", and rate "7" gives 0.7, which formats as ".7".
			DecimalFormat df = new DecimalFormat( ".###");
			double drate = 0;
			if (rate != null) {
				// A rate that is not numeric leaves drate at 0, so the product string still gets a
				// formatted price field.
				try {
					drate = Double.parseDouble(rate);
				} catch (NumberFormatException e) {
					/* Ignoring this exceptions, we don't have a price to send */
				}
			}

			double rateResults = drate / 10;


			String rateString = df.format(rateResults);

			// siteId stays empty when the key is absent. Only ids 4 to 7 set the static
			// MainActivity.evar6; any other id keeps whatever value an earlier screen left there.
			String siteId = "";
			if(oneObject.has("site_id")){
				siteId = oneObject.getString("site_id");

				if(siteId.equals("4")){
					MainActivity.evar6 = "FG" ;
				}else if(siteId.equals("5")){
					MainActivity.evar6 = "FO" ;
				}else if(siteId.equals("6")){
					MainActivity.evar6 = "FS" ;
				}else if(siteId.equals("7")){
					MainActivity.evar6 = "FCOM" ;
				}
			}


			// falls back to the lead_id of the whole response
			if(oneObject.has("lead_id")){
				if(oneObject.getString("lead_id") != null){
					lead_id = oneObject.getString("lead_id");
				}else{
					lead_id = "";
				}
			}
            // There are three outcomes: "success", "duplicate", and any other status, which is
            // treated as a failure. All three build the product string as
            // fbo_id;name;;price;events;eVars. Success uses event11, while the other two use
            // event12; "duplicate" also adds eVar15=duplicate, and a newsletter opt-in adds
            // event9. For example, success with newsletter "true", fbo_id "12", name "Acme", rate
            // string "2.5", evar6 "FO", site "5" and lead "L9" gives
            // "12;Acme;;2.5;event10=1|event11=1|event9=1;eVar6=FO|eVar16=5.L9".
            if(franStatus.equals("success"))
            {

				// Collapses the details text on success. The other two outcomes keep it and make
				// it tappable to show the server message.
				details.setHeight(0);
                franList = franName;
                if(newsLetter.equals("true")){
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event11=1|event9=1;eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;


                }else{
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event11=1;eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;

				}
				// Both removals run before the cart is read further down, so the list fetches see
				// the cart as it stands after them.
				cc1.removeFromCartLead(fbo_id, MainActivity.getActivity(),"Lead", "");
				cc1.removeFromCart2(fbo_id, MainActivity.getActivity());

				// A last-lead email equal to either of the two test addresses skips the Firebase,
				// AppsFlyer and Facebook events. The same condition is checked separately for each
				// block below.
				String testEmail = lfc.getLastLeadEmail(MainActivity.getActivity());
				if(!testEmail.equals("test@test.com") && !testEmail.equals("qa.user@sample.example") ) {
					Date today = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
					String todate1 = format.format(today);

					Bundle paramsEvent = new Bundle();
					paramsEvent.putString(FirebaseAnalytics.Param.ITEM_ID, fbo_id);
					paramsEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, franName);
					paramsEvent.putString(FirebaseAnalytics.Param.TRANSACTION_ID, lead_id);
					// Each successful lead counts as value 1, with the lead id as the transaction
					// id.
					paramsEvent.putInt(FirebaseAnalytics.Param.VALUE, 1);
					paramsEvent.putString(FirebaseAnalytics.Param.START_DATE, todate1);

					mFirebaseAnalytics.logEvent("lead_submission", paramsEvent);
				}

				if(!testEmail.equals("test@test.com") && !testEmail.equals("qa.user@sample.example") ){
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue .put("af_revenue", 1);
					eventValue .put("af_quantity", 1 );
					eventValue .put("af_content_type", "form_submission");
					eventValue .put("af_currency", "USD");

					AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "form_submission", eventValue);

					// Guarded by the same package that created logger at the top of this method.
					if(packageName.equals("com.galnefen.smallBusinessStartup")) {
						BigDecimal tempPurchace = new BigDecimal(1);
						logger.logPurchase(tempPurchace, Currency.getInstance("USD"));

						double numPicks = 1;
						// The value round-trips through a string, so the event is logged with 1.0.
						logger.logEvent("APP QUALIFIED LEADS", Double.parseDouble(String.valueOf(numPicks)));

						Bundle parameters = new Bundle();
						parameters.putString("fb_content_type", "app_lead");
						parameters.putString("fb_content_id", fbo_id);
						parameters.putString("fb_content", franName);
						parameters.putString("fb_currency", "USD");
						parameters.putString("fb_order_id", lead_id);
						logger.logEvent("fb_mobile_purchase", 1.0, parameters);
					}
				}
				orderTotal=1;

			}else if(franStatus.equals("duplicate")){
                franList = franName;
                if(newsLetter.equals("true")){
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event12=1|event9=1;eVar15=duplicate|eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;

                }else{
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event12=1;eVar15=duplicate|eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;

				}

				// The message is copied into a final local so the anonymous listener below can
				// capture it.
				final String messageReveil = message;

				details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Skips the dialog when the activity is finishing, since building one on a
						// closing window can fail.
						if (!MainActivity.getActivity().isFinishing()) {

							new AlertDialog.Builder(MainActivity.getActivity())
									.setMessage(messageReveil)
									.setPositiveButton("Continue",new DialogInterface.OnClickListener() {

										// The Continue button has no action beyond the dialog's
										// own dismissal.
										public void onClick(DialogInterface dialog, int id) {


										}
									}).show();
						}


					}
				});
				// Records the failed lead for this fbo_id, with the "Lead_Fail" tag and the
				// server's message.
				cc1.removeFromCartLead(fbo_id,MainActivity.getActivity(),"Lead_Fail",message);

			}else{
                franList = franName;
                if(newsLetter.equals("true")){
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event12=1|event9=1;eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;

                }else{
                    productString = fbo_id+";"+franName+";;"+rateString+";event10=1|event12=1;eVar6="+MainActivity.evar6+"|eVar16="+siteId+"."+lead_id;

				}

				final String messageReveil = message;

				details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!MainActivity.getActivity().isFinishing()) {

							new AlertDialog.Builder(MainActivity.getActivity())
									.setMessage(messageReveil)
									.setPositiveButton("Continue",new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {


										}
									}).show();
						}


					}
				});
//SHOW  ERROR
				cc1.removeFromCartLead(fbo_id,MainActivity.getActivity(),"Lead_Fail",message);

            }

            //end dupllciate lead
			MainActivity.getActivity().updateInquiryHistory();

			// Clears the stored cart id in the shared preferences. The cartID field already holds
			// the suffixed copy used later in this method.
			SharedPreferences.Editor editor5 = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).edit();
			editor5.putString("cartID", "");
			editor5.commit();
			String cart = cc1.getCart();
			// The cart is a comma-separated id string. An empty cart skips this refresh.
			if(cart.length()>0){

				String[] listArray = cart.split(",");
				int listSize = listArray.length;
				//populate My List

				SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
					@Override
					public void perform(Boolean success, JSONObject result) {
						if (result != null) {
							MainActivity.getActivity().Logger("getMyListResults=" + result);
							try {
								JSONArray action_listItems = result.getJSONArray("results");

								for (int i = 0; i < action_listItems.length(); i++) {

									JSONObject jsonObject = action_listItems.optJSONObject(i);

									String fbo_id = jsonObject.getString("fbo_id");
									String franName = jsonObject.getString("FranName");
									//Setup variables
									franName = franName.replaceAll("[^a-zA-Z0-9 ]+", "");
									String MinCapital = jsonObject.getString("MinCapital");
									cc1.addCartService(MainActivity.getActivity(), fbo_id, franName, MinCapital, i + "");


								}


							} catch (JSONException error) {
								error.printStackTrace();
							}
						}
					}
				});
			}

			//finalize table
			final String cartFrans = cc1.getCart();


			// drawTable runs only when a result arrives. A null result leaves the table unset and
			// Searchusers as it was.
			SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartFrans, new SearchClass.SearchClassCallback() {
				@Override
				public void perform(Boolean success, JSONObject result) {
					if (result != null) {

						drawTable(result.toString());

					}
				}
			});


        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Only tablet layouts have the two footer pairs, so phones skip this choice.
		if(isTablet()){
			final RelativeLayout footer = (RelativeLayout) layout.findViewById(R.id.Footer);
			final RelativeLayout footer2 = (RelativeLayout) layout.findViewById(R.id.Footer2);
			final LinearLayout topFooter = (LinearLayout) layout.findViewById(R.id.topFooter);
			final LinearLayout topFooter2 = (LinearLayout) layout.findViewById(R.id.topFooter2);
			content = (LinearLayout) layout.findViewById(R.id.body);
			// Posted so it runs after layout, when content.getHeight() returns the measured height
			// rather than 0.
			content.post(new Runnable() {
				@Override
				public void run() {
					Display display = MainActivity.getActivity().getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int widthWin = size.x;
					int heightWin = size.y;
					MainActivity.getActivity().Logger("heightWin="+heightWin);
					int	height = content.getHeight();
					MainActivity.getActivity().Logger("height="+(height+235));
					// If the window is taller than the content height plus 235, the lower footer
					// pair is shown and the upper pair hidden. For example, a window of 1200 with
					// content of 900 gives 1200 > 1135, so the lower pair shows; content of 1000
					// gives 1235, so the upper pair shows instead.
					if(heightWin>(height+235)){
						footer2.setVisibility(View.VISIBLE);
						topFooter2.setVisibility(View.VISIBLE);
						footer.setVisibility(View.INVISIBLE);
						topFooter.setVisibility(View.INVISIBLE);
					}else{
						footer2.setVisibility(View.INVISIBLE);
						topFooter2.setVisibility(View.INVISIBLE);
						footer.setVisibility(View.VISIBLE);
						topFooter.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		LeadFormClass lfc = new LeadFormClass();
		String email = lfc.getLastLeadEmail(MainActivity.getActivity());
		String investmentId = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
		String timeFrame = lfc.getLastLeadTimeFrame(MainActivity.getActivity());
		IPFinder ipf = new IPFinder();
		ipf.getLat(MainActivity.getActivity());
		ipf.getLong(MainActivity.getActivity());
		HashMap<String, String> context = new HashMap<String, String>();
		// Lists all six events. The per-product flags in productString mark which of them apply to
		// this lead.
		context.put("&&events","event2,event13,event10,event11,event12,event9");
		context.put("&&products",productString);
		context.put("eVar1",franList);//franchise
		// The suffixed id built above, read before resetCartID clears it at the end.
		context.put("eVar4", this.cartID);//CART ID
		context.put("eVar7",  "Single form");
		context.put("eVar8",  "");
		context.put("eVar9",  email);
		context.put("eVar10", "");
		context.put("eVar11",  "");
		context.put("eVar12",  investmentId);
		context.put("eVar14",timeFrame);//timeframe
		context.put("form.state",  "");
		context.put("form.zip",  "");
		context.put("purchase", "1");
		context.put("eVar26", MainActivity.prefix+" Lead Confirmation: Single Lead");//Page Title
		context.put("eVar27", " Lead Confirmation");//Page Title
		((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+ " Lead Confirmation: Single Lead", context);




//Target
		MainActivity.getActivity().Logger("Target=orderId="+cartID+",orderTotal="+String.valueOf(orderTotal)+",productPurchasedId=");
		// The order total is "1" for a successful lead and "0" otherwise. This first request names
		// the franchise's fbo_id as the purchased product.
		TargetLocationRequest target = Target.createOrderConfirmRequest("appFormSubmit",cartID, String.valueOf(orderTotal), fbo_id,null);
		// Only the first of the two test addresses is checked here, so the other one still sends
		// both Target requests.
		if(!email.equals("test@test.com")){
			Target.loadRequest(target, new Target.TargetCallback<String>() {
				@Override
				public void call(String content) {
				}
			});
		}
		// This second request carries no product id, only the order id and total.
		TargetLocationRequest target2 = Target.createOrderConfirmRequest("appHelpLead",cartID, String.valueOf(orderTotal), "",null);
		if(!email.equals("test@test.com")){
			Target.loadRequest(target2, new Target.TargetCallback<String>() {
				@Override
				public void call(String content) {
				}
			});
		}

		SharedPreferences shared = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Set after every confirmation, whatever the franchise status was.
		editor.putBoolean("firstLead", true);
		editor.commit();
	// Runs last, after every step that used the stored cart id.
	cc.resetCartID(getActivity());
        return layout;
    }


    /**
     * Builds one MyListResults per entry of the reply's "results" array, marks it checked when its
     * fbo_id is in the cart, and binds the array to conformationList. It is called from the second
     * list fetch in onCreateView.
     */
    public void drawTable(String result){
        MainActivity.getActivity().Logger("Draw Table");

		try {
			JSONObject jsonObject = new JSONObject(result);
			searchArray = jsonObject.getJSONArray("results");//results come back in one large JSON object
			MainActivity.getActivity().Logger("searchArray="+searchArray);
		} catch (JSONException error) {
			error.printStackTrace();
			searchArray = new JSONArray();
		}
		// A reply without a results array draws an empty table.
		Searchusers = new MyListResults[searchArray.length()];

		CartClass cc = new CartClass(MainActivity.getActivity());
		// An empty cart splits to a single empty string, so no row is checked unless a row's
		// fbo_id is itself empty.
		String cart = cc.getCart();
		String[] listArray = cart.split(",");
		int listSize = cart.length();
		MainActivity.getActivity().Logger("listSize="+listSize);

		// Any field missing from an entry throws for that entry alone. The catch below leaves
		// Searchusers[i] null, and the loop moves on to the next entry.
		for(int i=0; i<searchArray.length(); i++){
			try{
				JSONObject jsonObject = searchArray.getJSONObject(i);
				boolean isMatch = false;
				// A linear scan that stops comparing once a match is found. For example, cart
				// "11,22" and fbo_id "22" match on the second element.
				for (int j = 0; j < listArray.length; j++) {
					if (isMatch == false) {

						MainActivity.getActivity().Logger("fbo_id="+jsonObject.getString("fbo_id")+"/list="+listArray[j]);
						if (jsonObject.getString("fbo_id").equals(listArray[j])) {
							isMatch = true;
						}
					}
				}
				String id = jsonObject.getString("site_id");
				String fId = jsonObject.getString("fbo_id");
				String fTitle = jsonObject.getString("FranName");
				// Uses the same cleanup as in onCreateView, so titles match the names sent to
				// analytics.
				fTitle = fTitle.replaceAll("[^a-zA-Z0-9 ]+","");
				String fDesc = jsonObject.getString("ShortDesc");
                fDesc = fDesc.replace("\u0092", "'");
				String fMinInvestment = jsonObject.getString("MinCapital");
				String fMaxInvestment = jsonObject.getString("MaxCapital");
				String fLogo = jsonObject.getString("GraphicPath");
				String fLogo2 = jsonObject.getString("GraphicFileName");
				String established = jsonObject.getString("established");
				String franchising_since =jsonObject.getString("franchising_since");
				String units_2013 = jsonObject.getString("fr_units_2013");
				String units_2012 = jsonObject.getString("fr_units_2012");
				String units_2011 = jsonObject.getString("fr_units_2011");
				String units_2010 = jsonObject.getString("fr_units_2010");
				String units_2009 = jsonObject.getString("fr_units_2009");
				String coUnits_2013 = jsonObject.getString("co_units_2013");
				String coUnits_2012 = jsonObject.getString("co_units_2012");
				String companyUnits = jsonObject.getString("company_units");
				String franchise_fees = jsonObject.getString("franchise_fees");
				String royalty_measure = jsonObject.getString("royalty_measure");
				String royalty_high = jsonObject.getString("royalty_high");
				String royalty_low = jsonObject.getString("royalty_low");
				String agreementTerm = jsonObject.getString("agreement_term");
				String royalty_amt = jsonObject.getString("royalty_amt");
				String category_name = jsonObject.getString("category_name");
				String charts = jsonObject.getString("charts");
				Searchusers[i] = new MyListResults();
				Searchusers[i].setId(id);
				Searchusers[i].setfId(fId);
				Searchusers[i].setfDesc(fDesc);
				Searchusers[i].setfTitle(fTitle);
				Searchusers[i].setfLogo("https://"+fLogo+fLogo2);
				Searchusers[i].setfMinInvestment(fMinInvestment);
				Searchusers[i].setfMaxInvestment(fMaxInvestment);
				Searchusers[i].setFranchise_fees(franchise_fees);
				Searchusers[i].setEstablished(established);
				Searchusers[i].setFranchising_since(franchising_since);
				Searchusers[i].setUnits_2009(units_2009);
				Searchusers[i].setUnits_2010(units_2010);
				Searchusers[i].setUnits_2011(units_2011);
				Searchusers[i].setCoUnits_2012(coUnits_2012);
				Searchusers[i].setCoUnits_2013(coUnits_2013);
				Searchusers[i].setCompanyUnits(companyUnits);
				Searchusers[i].setRoyalty_measure(royalty_measure);
				Searchusers[i].setRoyalty_high(royalty_high);
				Searchusers[i].setRoyalty_low(royalty_low);
				Searchusers[i].setAgreement_term(agreementTerm);
				Searchusers[i].setCategories(category_name);
				// onClick reads this flag to choose which franchises to resubmit.
				Searchusers[i].setIsChecked(isMatch);
				Searchusers[i].setRoyaltyAmount(royalty_amt);
				Searchusers[i].setCharts(charts);;

			} catch (JSONException error) {
				error.printStackTrace();
			}
		}
		// The adapter receives this fragment along with the Searchusers array drawTable just
		// built.
		conformationAdapterSingle = new ConformationAdapterSingle(MainActivity.getActivity(), R.id.list_item_single_conformation, Searchusers,ConformationFragmentSingle.this);
		conformationList.setAdapter(conformationAdapterSingle);
		conformationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


			}
		});
    }
	/**
	 * Works out the screen diagonal in inches from the pixel counts and dpi. For example,
	 * 1080x1920 at 400 dpi gives 2.7 by 4.8 inches, a diagonal of about 5.5, so it counts as a
	 * phone; 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4, so it counts as a tablet.
	 */
	public boolean isTablet() {
		try {
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices have a screen diagonal of at least 6.6 inches
			return size >= 6.6;
		} catch(Throwable t) {
			// Any failure, such as no resources while detached, counts as a phone.
			return false;
		}
	}
    /**
     * Forwards the uri only while a listener is attached; otherwise it does nothing.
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
            // Fails at attach time with a message naming the activity, rather than failing later
            // when the listener is first used.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

	@Override
	public void onClick(View v) {
		// When MainActivity's canClick() returns false, the click is ignored completely.
		if (((MainActivity) getActivity()).canClick()) {
		// The tablet branch handles six view ids. The phone branch below handles only leftBtn and
		// rightBtn, which are the only ones its layouts register.
		if (isTablet()) {
			final HashMap<String, String> context = new HashMap<String, String>();
			SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			df1.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateGMT = "" + df1.format(new Date());


			switch (v.getId()) {

				case R.id.closeBtn:
					//ANAYLTCS  click New Search
					context.put("eVar26", MainActivity.prefix + " click New Search");//Page Title
					context.put("eVar27", " click New Search");//Page Title
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", context);
					// Pops every entry on the back stack, returning to its root.
					this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					break;

				case R.id.blockerView:
					//ANAYLTCS  click New Search
					context.put("eVar26", MainActivity.prefix + " click New Search");//Page Title
					context.put("eVar27", " click New Search");//Page Title
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click vNew Search", context);
					this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					break;
				case R.id.leftBtn:

					//ANAYLTCS  click Submit Cart
					context.put("eVar26", MainActivity.prefix + " click Submit Cart");//Page Title
					context.put("eVar27", " click Submit Cart");//Page Title
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Submit Cart", context);
					// Joins the ids of checked rows. For example, with rows 0 and 1 checked and
					// ids "11" and "22", the result is "11,22".
					String fbo_idArray = "";
					for (int i = 0; i < Searchusers.length; i++) {
						if (Searchusers[i].getIsChecked() == true) {
							if (i == 0) {
								fbo_idArray += Searchusers[i].getfId();
							} else {
								fbo_idArray += "," + Searchusers[i].getfId();
							}
						}
					}

					LeadFormClass lfc = new LeadFormClass();
					String first_name = lfc.getLastLeadFirstName(MainActivity.getActivity());
					String last_name = lfc.getLastLeadLastName(MainActivity.getActivity());
					String email = lfc.getLastLeadEmail(MainActivity.getActivity());
					String phone = lfc.getLastLeadPhone(MainActivity.getActivity());
					String zipCode = lfc.getLastLeadZipcode(MainActivity.getActivity());
					String investmentId = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
					String timeFrame = lfc.getLastLeadTimeFrame(MainActivity.getActivity());
					String country = lfc.getLastLeadCountry(MainActivity.getActivity());
					String address = lfc.getLastAddress(MainActivity.getActivity());
					String state = lfc.getLastLeadState(MainActivity.getActivity());
					try {
						// Resubmits the checked ids as a multi lead, using the personal details
						// stored from the last lead. The callback hides the sending blocker and
						// passes any non-null reply to leadResults. An IOException is only
						// printed.
						LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), first_name, last_name, email, zipCode, phone, investmentId, "true", fbo_idArray, timeFrame, address, "multi", country, state, "0", new LeadFormClass.LeadClassCallback() {
							@Override
							public void perform(Boolean success, JSONObject result) {
								sendingBlocker.setVisibility(View.INVISIBLE);

									if (result != null) {

										leadResults(result.toString());

								}
							}
						});

					} catch (IOException error) {
						error.printStackTrace();
					}

					break;
				// Shows the sending blocker, asks MainActivity for franchises similar to the first
				// franchise, logs the click, then pops the whole back stack.
				case R.id.rightBtn:
					sendingBlocker.setVisibility(View.VISIBLE);
					((MainActivity) getActivity()).findSimFrans(fbo_id);
					//ANAYLTCS  click Recommend Results
					context.put("eVar26", MainActivity.prefix + " click Recommend Results");//Page Title
					context.put("eVar27", " click Recommend Results");//Page Title
					context.put("eVar28", evar28);
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", context);
					this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					break;
				// Same steps as leftBtn, for the second footer's submit button.
				case R.id.leftBtn2:

					//ANAYLTCS  click Submit Cart
					context.put("eVar26", MainActivity.prefix + " click Submit Cart");//Page Title
					context.put("eVar27", " click Submit Cart");//Page Title
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Submit Cart", context);
					String fbo_idArray2 = "";
					for (int i = 0; i < Searchusers.length; i++) {
						if (Searchusers[i].getIsChecked() == true) {
							if (i == 0) {
								fbo_idArray2 += Searchusers[i].getfId();
							} else {
								fbo_idArray2 += "," + Searchusers[i].getfId();
							}
						}
					}
					LeadFormClass lfc2 = new LeadFormClass();
					String first_name2 = lfc2.getLastLeadFirstName(MainActivity.getActivity());
					String last_name2 = lfc2.getLastLeadLastName(MainActivity.getActivity());
					String email2 = lfc2.getLastLeadEmail(MainActivity.getActivity());
					String phone2 = lfc2.getLastLeadPhone(MainActivity.getActivity());
					String zipCode2 = lfc2.getLastLeadZipcode(MainActivity.getActivity());
					String investmentId2 = lfc2.getLastLeadInvestmentId(MainActivity.getActivity());
					String timeFrame2 = lfc2.getLastLeadTimeFrame(MainActivity.getActivity());
					String country2 = lfc2.getLastLeadCountry(MainActivity.getActivity());
					String address2 = lfc2.getLastAddress(MainActivity.getActivity());
					String state2 = lfc2.getLastLeadState(MainActivity.getActivity());
					try {
						LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), first_name2, last_name2, email2, zipCode2, phone2, investmentId2, "true", fbo_idArray2, timeFrame2, address2, "multi", country2, state2, "0", new LeadFormClass.LeadClassCallback() {
							@Override
							public void perform(Boolean success, JSONObject result2) {
								sendingBlocker.setVisibility(View.INVISIBLE);

								if (result2 != null) {

									leadResults(result2.toString());

								}
							}
						});

					} catch (IOException error) {
						error.printStackTrace();
					}
					break;
				// Same as rightBtn for the second footer, except that the analytics call runs
				// before findSimFrans.
				case R.id.rightBtn2:
					sendingBlocker.setVisibility(View.VISIBLE);
							//ANAYLTCS  click Recommend Results
					context.put("eVar26", MainActivity.prefix + " click Recommend Results");//Page Title
					context.put("eVar27", " click Recommend Results");//Page Title
					context.put("eVar28", evar28);
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", context);
					((MainActivity) getActivity()).findSimFrans(fbo_id);
					this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					break;
				default:
					break;
			}
		}else{
			final HashMap<String, String> context = new HashMap<String, String>();
			SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			df1.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateGMT = "" + df1.format(new Date());


				switch (v.getId()) {

				case R.id.leftBtn:

					//ANAYLTCS  click Submit Cart
					context.put("eVar26", MainActivity.prefix + " click Submit Cart");//Page Title
					context.put("eVar27", " click Submit Cart");//Page Title
					// Unlike the tablet submit handlers, the phone submit handler also sends
					// eVar28.
					context.put("eVar28", evar28);
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Submit Cart", context);
					String fbo_idArray = "";
					for (int i = 0; i < Searchusers.length; i++) {
						if (Searchusers[i].getIsChecked() == true) {
							if (i == 0) {
								fbo_idArray += Searchusers[i].getfId();
							} else {
								fbo_idArray += "," + Searchusers[i].getfId();
							}
						}
					}

					LeadFormClass lfc = new LeadFormClass();
					String first_name = lfc.getLastLeadFirstName(MainActivity.getActivity());
					String last_name = lfc.getLastLeadLastName(MainActivity.getActivity());
					String email = lfc.getLastLeadEmail(MainActivity.getActivity());
					String phone = lfc.getLastLeadPhone(MainActivity.getActivity());
					String zipCode = lfc.getLastLeadZipcode(MainActivity.getActivity());
					String investmentId = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
					String timeFrame = lfc.getLastLeadTimeFrame(MainActivity.getActivity());
					String country = lfc.getLastLeadCountry(MainActivity.getActivity());
					String address = lfc.getLastAddress(MainActivity.getActivity());
					String state = lfc.getLastLeadState(MainActivity.getActivity());
					try {
						LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), first_name, last_name, email, zipCode, phone, investmentId, "true", fbo_idArray, timeFrame, address, "multi", country, state, "0", new LeadFormClass.LeadClassCallback() {
							@Override
							public void perform(Boolean success, JSONObject result) {
								sendingBlocker.setVisibility(View.INVISIBLE);

								if (result != null) {
									leadResults(result.toString());

								}
							}
						});

					} catch (IOException error) {
						error.printStackTrace();
					}

					break;
				case R.id.rightBtn:
					sendingBlocker.setVisibility(View.VISIBLE);

					//ANAYLTCS  click Recommend Results
					context.put("eVar26", MainActivity.prefix + " click Recommend Results");//Page Title
					context.put("eVar27", " click Recommend Results");//Page Title
					context.put("eVar28", evar28);
					((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", context);
					((MainActivity) getActivity()).findSimFrans(fbo_id);
					this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					break;
				default:
					break;
			}
		}
		}
	}

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Reads the "status" of a resubmission reply. On "success" it opens the multi confirmation
     * screen with the full reply; otherwise it shows an alert.
     */
    public void leadResults(String results){

        MainActivity.getActivity().Logger("results="+results);
    try {
        JSONObject resultsObject = new JSONObject(results);
        String status = resultsObject.getString("status");
        MainActivity.getActivity().Logger("status="+status);
        if(status.equals("success")){

            // replace plus addToBackStack lets Back return to this screen.
            FragmentTransaction transaction = ConformationFragmentSingle.this.getFragmentManager().beginTransaction();
            final ConformationFragmentMuti fragmentA = new ConformationFragmentMuti();
            final Bundle bundle = new Bundle();
            // The next screen receives the raw reply under the same "results" key that this
            // fragment reads.
            bundle.putString("results", results);
            fragmentA.setArguments(bundle);
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
            transaction.replace(R.id.fragment_container, fragmentA, "conformationMuti");
            transaction.addToBackStack("conformationMuti");
            // Commits even if the activity has already saved its state, where commit() would
            // throw. The transaction can then be lost if the state is restored.
            transaction.commitAllowingStateLoss();
            }
        else{
            // setAlert takes the alert types as an array; type 0 is the request-not-sent alert.
            int[] alertType = {0};
            new CustomAlerts().setAlert(MainActivity.getActivity(),alertType);
     }


    } catch (JSONException error) {
        // A reply without "status" is only printed, so neither the next screen nor the alert
        // appears.
        error.printStackTrace();
    }

}


}
