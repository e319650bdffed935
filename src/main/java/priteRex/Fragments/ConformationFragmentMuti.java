/*
 * Shows the result of submitting one lead form to several franchises at once, and reports that
 * result to analytics. onCreateView picks a layout from the category lock and the screen size,
 * then parses the server response passed in the "results" argument. It builds one Lead per
 * franchise for the list adapter, and along the way fills productString, franList and
 * fboExcludeString and counts the successful leads; these are later sent as one page-tracking call
 * and one order-confirmation request. It also updates the cart, clears the stored cart id, and
 * adds the new count to a running lead total in shared preferences. onClick reads the last search
 * from search history and then either restarts a search or asks the activity for similar
 * franchises, excluding every franchise just submitted.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import priteRex.Adapters.ConformationAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.IPFinder;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Lead;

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
 * Registered as the click listener for the buttons, close icon and blocker view wired in
 * onCreateView; onClick tells them apart by view id.
 */
public class ConformationFragmentMuti extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Built from the Lead array only after the whole response parses, so it stays null when
     * parsing fails.
     */
    private ConformationAdapter conformationAdapter;
    Button rightBtn;
    Button rightBtn2;
    ImageView footerBadge;
    ImageView footerBadge2;
    LinearLayout content;
    JSONArray jArray;
    /**
     * Starts true and is never set back to true once cleared: any franchise whose status is not
     * "success", or a response that fails to parse, sets it false. While it stays true, the
     * failure image is collapsed to zero height.
     */
    public boolean noFails = true;

    private String mParam1;
    private String mParam2;

    /**
     * Comma-joined fbo_id of every franchise in the response, whatever its status, e.g. "101,102".
     * The recommend buttons pass it to findSimFrans so the franchises just submitted are left out.
     */
    String fboExcludeString = "";
    /**
     * Products string for page tracking, with one entry per franchise in response order, separated
     * by commas.
     */
    String productString = "";
    /**
     * Comma-joined cleaned names of all franchises in the response, whatever their status; sent as
     * eVar1.
     */
    String franList = "";
    String AB_Check = null;
    /**
     * Stays empty in this class. It is sent as eVar28 with the recommend clicks and the phone
     * new-search click, while the confirmation page call uses the activity's own evar28 instead.
     */
    String evar28 = "";

    /**
     * Holds the cart id with a timestamp and a package-specific suffix appended in onCreateView.
     * It is read after the stored id is reset, so it keeps the submitted id for eVar4 and for the
     * order id of the confirmation request.
     */
    String cartID = "";

    /**
     * Created only for one specific package. Every use below sits behind the same package check,
     * so it is never touched while null.
     */
    AppEventsLogger logger;
    /**
     * Raw response text read from the "results" argument; the parse in onCreateView depends on it.
     */
    public String results;
    Boolean firstLead = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    private OnFragmentInteractionListener mListener;

    public ConformationFragmentMuti() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings under param1 and param2. onCreateView also reads a "results" string
     * from the arguments, which this factory does not put, so a caller using it must add that key
     * to the bundle.
     */
    public static ConformationFragmentMuti newInstance(String param1, String param2) {
        ConformationFragmentMuti fragment = new ConformationFragmentMuti();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only one package name gets an app events logger; the later Facebook calls check the same
        // package name.
        if (MainActivity.getActivity().PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup")) {
            logger = AppEventsLogger.newLogger(getActivity());
        }

        View rootView;

        // Chooses one of four layouts: category-locked or not, tablet or phone. Only the unlocked
        // layouts attach this fragment to the right buttons and show footer badges; in the locked
        // layouts the right buttons are looked up but given no listener.
        if (MainActivity.getActivity().catLocked) {
            if (isTablet()) {
                rootView = inflater.inflate(R.layout.fragment_conformation_tablet_fragment_muti_cat, container, false);
                ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(this);

                RelativeLayout blockerView = (RelativeLayout) rootView.findViewById(R.id.blockerView);
                blockerView.setOnClickListener(this);

                Button leftBtn = (Button) rootView.findViewById(R.id.leftBtn);
                Button rightBtn = (Button) rootView.findViewById(R.id.rightBtn);

                leftBtn.setOnClickListener(this);

                Button leftBtn2 = (Button) rootView.findViewById(R.id.leftBtn2);
                Button rightBtn2 = (Button) rootView.findViewById(R.id.rightBtn2);

                leftBtn2.setOnClickListener(this);

            } else {
                rootView = inflater.inflate(R.layout.fragment_conformation_fragment_muti_cat, container, false);


                Button leftBtn = (Button) rootView.findViewById(R.id.leftBtn);
                Button rightBtn = (Button) rootView.findViewById(R.id.rightBtn);

                leftBtn.setOnClickListener(this);
            }

        } else {
            if (isTablet()) {
                rootView = inflater.inflate(R.layout.fragment_conformation_tablet_fragment_muti, container, false);
                ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(this);

                RelativeLayout blockerView = (RelativeLayout) rootView.findViewById(R.id.blockerView);
                blockerView.setOnClickListener(this);

                Button leftBtn = (Button) rootView.findViewById(R.id.leftBtn);
                Button rightBtn = (Button) rootView.findViewById(R.id.rightBtn);

                leftBtn.setOnClickListener(this);
                rightBtn.setOnClickListener(this);

                Button leftBtn2 = (Button) rootView.findViewById(R.id.leftBtn2);
                rightBtn2 = (Button) rootView.findViewById(R.id.rightBtn2);

                leftBtn2.setOnClickListener(this);
                rightBtn2.setOnClickListener(this);

                footerBadge = (ImageView) rootView.findViewById(R.id.footerBadge);
                footerBadge2 = (ImageView) rootView.findViewById(R.id.footerBadge2);

                // The main recommend button takes its label from the activity's smartText, and the
                // second tablet button gets a fixed label with a registered-mark sign.
                rightBtn.setText(MainActivity.getActivity().smartText);
                rightBtn2.setText("SmartPicks\u00AE");

                footerBadge.setVisibility(View.VISIBLE);
                footerBadge2.setVisibility(View.VISIBLE);
            } else {
                rootView = inflater.inflate(R.layout.fragment_conformation_fragment_muti, container, false);


                Button leftBtn = (Button) rootView.findViewById(R.id.leftBtn);
                rightBtn = (Button) rootView.findViewById(R.id.rightBtn);

                leftBtn.setOnClickListener(this);
                rightBtn.setOnClickListener(this);

                footerBadge = (ImageView) rootView.findViewById(R.id.footerBadge);
                rightBtn.setText(MainActivity.getActivity().smartText);

                footerBadge.setVisibility(View.VISIBLE);
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());


        TextView headerText = (TextView) rootView.findViewById(R.id.headerText);

        // getArguments() must be non-null here and must hold "results". Unlike in onCreate, this
        // read has no null check.
        results = getArguments().getString("results");

        LinearLayout failImg = (LinearLayout) rootView.findViewById(R.id.failImg);
        final ListView list = (ListView) rootView.findViewById(R.id.conformationList);
        MainActivity.getActivity().Logger("results=" + results);


        int count = 0;

        String packageName = MainActivity.getActivity().getPackageName();
        // Uses the 12-hour hh field and no AM/PM marker, with minute precision.
        String myDateString = new SimpleDateFormat("yyyyMMddhhmm").format(new Date());


        CartClass cc = new CartClass(MainActivity.getActivity());
        cartID = cc.getCartID(MainActivity.getActivity());

        // Appends a dash, the stamp and a suffix chosen by package name, giving
        // cartId-yyyyMMddhhmm-a-XX. Two packages share the FO suffix, and a package not listed
        // leaves the cart id unchanged.
        if (packageName.equals("com.Franchiseopportunities.OwnAFranchise")) {
            cartID += "-" + myDateString + "-a-FO";
        } else if (packageName.equals("gator.franchise")) {
            cartID += "-" + myDateString + "-a-FG";
        } else if (packageName.equals("ent.dom.franchise.advantage")) {
            cartID += "-" + myDateString + "-a-FA";
        } else if (packageName.equals("com.galnefen.FranchiseCost")) {
            cartID += "-" + myDateString + "-a-FCost";
        } else if (packageName.equals("com.galnefen.businessforsale")) {
            cartID += "-" + myDateString + "-a-FO";
        } else if (packageName.equals("solutions.franchise")) {
            cartID += "-" + myDateString + "-a-FS";
        } else if (packageName.equals("com.franchise.MyFranchise")) {
            cartID += "-" + myDateString + "-a-FCom";
        } else if (packageName.equals("com.galnefen.smallBusinessStartup")) {
            cartID += "-" + myDateString + "-a-SBS";
        }

        String productPurchasedId = "";
        String messageHeader;
        String leadID = "";
        try {
            // If the response is not valid JSON, or lacks status, message, lead_id or franchises,
            // no list is shown and no per-lead tracking runs. noFails is then cleared, so the
            // failure image stays, and count stays 0.
            JSONObject jsonObj = new JSONObject(results);
            // The value is not used. The call is made only so that a missing status key throws
            // into the catch below.
            jsonObj.getString("status");
            messageHeader = jsonObj.getString("message");
            // Top-level lead id. A non-null per-franchise lead_id further down replaces it for
            // that entry and for later entries that carry none, because the variable is not reset
            // between iterations.
            leadID = jsonObj.getString("lead_id");

            MainActivity.getActivity().Logger("messageHeader=" + messageHeader);
            headerText.setText(messageHeader);
            JSONArray jArray = jsonObj.getJSONArray("franchises");


            // One Lead per response entry, indexed like the JSON array, so the adapter shows the
            // entries in response order.
            Lead[] leadItems = new Lead[jArray.length()];

            CartClass cart = new CartClass(MainActivity.getActivity());

            InquiryHistoryClass ihc = new InquiryHistoryClass(MainActivity.getActivity());
            // Read once before the loop. It decides whether per-lead and summary analytics events
            // are sent.
            String lastLeadEmail = LeadFormClass.getLastLeadEmail(MainActivity.getActivity());


            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);

                // Keeps only ASCII letters, digits and spaces, so dashes and slashes are already
                // removed at this point. Example: "A&B - Co/Ltd" becomes "AB  CoLtd" with two
                // spaces.
                String franName = obj.getString("franname").replaceAll("[^a-zA-Z0-9 ]+", "");
                franName.replace("-", "");
                franName.replace("/", "");

                String investLevel = obj.getString("investment_level");
                String rate = obj.getString("rate");
                String franStatus = obj.getString("status");
                String fbo_id = obj.getString("fbo_id");

                // The newsletter preference is read as a string for each franchise. Only the exact
                // value "true" adds event9 to the product entry.
                String newsLetter = LeadFormClass.getNewsLetter(MainActivity.getActivity());

                MainActivity.getActivity().Logger("newsLetter=" + newsLetter);


                // An unparsable rate stays 0.0. The value is divided by ten and formatted with up
                // to three decimals and no forced integer digit: "45" gives 4.5 and "4.5", "3"
                // gives 0.3 and ".3", "12345" gives 1234.5 and "1234.5".
                double rate2 = 0.0;
                DecimalFormat df = new DecimalFormat(".###");
                try {
                    if (rate != null) {
                        rate2 = Double.parseDouble(rate);
                    }
                } catch (NumberFormatException ex) { }
                rate2 = rate2 / 10;
                rate = df.format(rate2);

                String siteID = "";
                // Maps site_id into the static MainActivity.evar6: 4 to FG, 5 to FO, 6 to FS, 7 to
                // FCOM. Any other or absent site_id leaves evar6 as an earlier entry or screen
                // left it, and an absent site_id makes eVar16 start with a dot.
                if (obj.has("site_id")) {
                    siteID = obj.getString("site_id");
                    if (siteID.equals("4")) {
                        MainActivity.evar6 = "FG";
                    } else if (siteID.equals("5")) {
                        MainActivity.evar6 = "FO";
                    } else if (siteID.equals("6")) {
                        MainActivity.evar6 = "FS";
                    } else if (siteID.equals("7")) {
                        MainActivity.evar6 = "FCOM";
                    }
                }

                if (obj.has("lead_id")) {
                    if (obj.getString("lead_id") != null) {
                        leadID = obj.getString("lead_id");
                    }
                }

                String message = "";




                // Both branches fill the same fields. Only non-success entries also take the
                // server message, which is then passed to the cart below.
                if (franStatus.equals("success")) {
                    leadItems[i] = new Lead();
                    leadItems[i].setFranName(franName);
                    leadItems[i].setInvestmentLevel(investLevel);
                    leadItems[i].setStatus(franStatus);
                    leadItems[i].setFBOID(fbo_id);
                } else {
                    message = obj.getString("message");
                    leadItems[i] = new Lead();
                    leadItems[i].setFranName(franName);
                    leadItems[i].setInvestmentLevel(investLevel);
                    leadItems[i].setStatus(franStatus);
                    leadItems[i].setFBOID(fbo_id);
                    leadItems[i].setMessage(message);
                }
                // Every fbo id goes into the exclude list, with a comma before all but the first.
                if (i == 0) {
                    fboExcludeString += fbo_id;
                } else {
                    fboExcludeString += "," + fbo_id;
                }

                MainActivity.getActivity().Logger("franName=" + franName);
                MainActivity.getActivity().Logger("investment_level=" + investLevel);
                MainActivity.getActivity().Logger("franStatus=" + franStatus);
                MainActivity.getActivity().Logger("fbo_id=" + fbo_id);

                // Three outcomes shape the product entry and the cart update. "success" uses
                // event11, counts the lead, removes the franchise from both cart stores and fires
                // per-lead analytics. "duplicate" and any other status use event12 (a duplicate
                // also tags eVar15=duplicate), mark the franchise in the cart as a failed lead
                // with the server message, and clear noFails.
                if (franStatus.equals("success")) {
                    if (!franList.equals("")) {
                        franList += "," + franName;
                    } else {
                        franList += franName;
                    }
                    // Only successful fbo ids are collected here. They become the
                    // purchased-product list of the order-confirmation request.
                    if (productPurchasedId.equals("")) {
                        productPurchasedId += fbo_id;
                    } else {
                        productPurchasedId += "," + fbo_id;
                    }
                    if (newsLetter.equals("true")) {

                        // Each product entry is fbo_id;name;;rate;events;eVars. event9 joins the
                        // events only when the newsletter preference is the string "true", and eVar16 is
                        // siteID and leadID joined by a dot.
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event11=1|event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    } else {
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event11=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    }
                    // The separator depends on the entry's position, not its status, so every
                    // entry except the last gets a trailing comma. Example: a successful 101 with
                    // rate "4.5", site "5", lead "77", evar6 FO and no newsletter gives
                    // "101;Name;;4.5;event10=1|event11=1;eVar6=FO|eVar16=5.77,".
                    if (jArray.length() - 1 > i) {
                        productString += ",";
                    }
                    // Removes the franchise from the lead cart with outcome "Lead" and an empty
                    // message, then from the second cart store.
                    cart.removeFromCartLead(fbo_id, MainActivity.getActivity(), "Lead", "");
                    cart.removeFromCart2(fbo_id, MainActivity.getActivity());
                    if (noFails) {
                        noFails = true;
                    } else {
                        noFails = false;
                    }
                    // count holds successful leads only. It drives the form_submission revenue,
                    // the purchase amount, the order total and the running lead total.
                    count += 1;

                    // test accounts are not reported to analytics
                    if (!lastLeadEmail.equals("test@test.com") && !lastLeadEmail.equals("qa.tester@mailhost.example")) {
                        Date now = new Date();
                        // The date uses the English locale and the yyyy-MM-dd pattern, and is sent
                        // as the event's start date.
                        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        String dateTime = sdfTime.format(now);

                        // Sends one Firebase event per successful lead with value 1; the lead id
                        // serves as the transaction id.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fbo_id);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, franName);
                        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, leadID);
                        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
                        bundle.putString(FirebaseAnalytics.Param.START_DATE, dateTime);
                        mFirebaseAnalytics.logEvent("lead_submission", bundle);

                        // Sends one AppsFlyer purchase per successful lead, with revenue 1 in USD
                        // and the lead id as the receipt.
                        Map<String, Object> afPurchaseValues = new HashMap<String, Object>();
                        afPurchaseValues.put("af_revenue", 1);
                        afPurchaseValues.put("af_content_type", "app_lead");
                        afPurchaseValues.put("af_content_id", fbo_id);
                        afPurchaseValues.put("af_currency", "USD");
                        afPurchaseValues.put("af_content", franName);
                        afPurchaseValues.put("af_receipt_id", leadID);
                        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "af_purchase", afPurchaseValues);


                        if (packageName.equals("com.galnefen.smallBusinessStartup")) {
                            // Facebook purchase event with a value of 1.0 per lead; it is guarded
                            // by the same package check that created the logger.
                            Bundle secondParameters = new Bundle();
                            secondParameters.putString("fb_content_type", "app_lead");
                            secondParameters.putString("fb_content_id", fbo_id);
                            secondParameters.putString("fb_content", franName);
                            secondParameters.putString("fb_currency", "USD");
                            secondParameters.putString("fb_order_id", leadID);
                            logger.logEvent("fb_mobile_purchase", 1.0, secondParameters);

                        }
                    }
                } else if (franStatus.equals("duplicate")) {
                    if (!franList.equals("")) {
                        franList += "," + franName;
                    } else {
                        franList += franName;
                    }
                    if (newsLetter.equals("true")) {
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event12=1|event9=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    } else {
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event12=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    }
                    if (jArray.length() - 1 > i) {
                        productString += ",";
                    }
                    // message was set from the entry's "message" key above, because a duplicate
                    // never takes the success branch.
                    cart.removeFromCartLead(fbo_id, MainActivity.getActivity(), "Lead_Fail", message);
                    noFails = false;
                } else {
                    if (!franList.equals("")) {
                        franList += "," + franName;
                    } else {
                        franList += franName;
                    }
                    if (newsLetter.equals("true")) {
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event12=1|event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    } else {
                        productString += fbo_id + ";" + franName + ";;" + rate + ";event10=1|event12=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadID + "";
                    }
                    if (jArray.length() - 1 > i) {
                        productString += ",";
                    }
                    cart.removeFromCartLead(fbo_id, MainActivity.getActivity(), "Lead_Fail", message);
                    noFails = false;
                }
            }


            // After the loop, sends one summary event with revenue equal to count and quantity 1.
            // Example: 3 of 4 franchises succeed, so af_revenue is 3. For the one package it also
            // logs a USD purchase of count and a custom event valued at count.
            if (!lastLeadEmail.equals("test@test.com") && !lastLeadEmail.equals("qa.tester@mailhost.example")) {
                Map<String, Object> afPurchaseValues = new HashMap<String, Object>();
                afPurchaseValues.put("af_revenue", count);
                afPurchaseValues.put("af_quantity", 1);
                afPurchaseValues.put("af_content_type", "form_submission");
                afPurchaseValues.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "form_submission", afPurchaseValues);

                if (packageName.equals("com.galnefen.smallBusinessStartup")) {
                    BigDecimal countFacebook = new BigDecimal(count);
                    logger.logPurchase(countFacebook, Currency.getInstance("USD"));
                    logger.logEvent("APP QUALIFIED LEADS", Double.parseDouble(String.valueOf(count)));
                }
            }
            // Runs only after every entry has updated the cart. It then refreshes inquiry history
            // and resets the stored cart id; the cartID field already holds the submitted id.
            MainActivity.getActivity().updateInquiryHistory();
            cc.resetCartID(getActivity());

            // This second pass re-reads each entry and logs its fields; it changes nothing.
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject obj = jArray.getJSONObject(i);

                String franName = obj.getString("franname").replaceAll("[^a-zA-Z0-9 ]+", "");
                franName.replace("-", "");
                franName.replace("/", "");
                String investLevel = obj.getString("investment_level");
                String franStatus = obj.getString("status");
                String fbo_id = obj.getString("fbo_id");

                String newsLetter = LeadFormClass.getNewsLetter(MainActivity.getActivity());
                MainActivity.getActivity().Logger("newsLetter=" + newsLetter);
                MainActivity.getActivity().Logger("franName=" + franName);
                MainActivity.getActivity().Logger("investment_level=" + investLevel);
                MainActivity.getActivity().Logger("franStatus=" + franStatus);
                MainActivity.getActivity().Logger("fbo_id=" + fbo_id);

                if (franStatus.equals("success")) {
                }
            }

            //clear cart id from settings
            SharedPreferences settings = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("cartID", "");
            // commit writes synchronously, so the empty cartID is stored before the tracking calls
            // below.
            editor.commit();

            // The cart still holds comma-separated fbo ids after the removals above. These are
            // fetched again, and the callback re-adds each result with its cleaned name, minimum
            // capital and its index as a string. An empty cart skips the request.
            String cartString = cart.getCart();
            int myListCount = 0;
            if (cartString.length() > 0) {
                String[] fboDataItems = cartString.split(",");
                myListCount = fboDataItems.length;

                SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartString, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean results, JSONObject jsonObj) {
                        // A null response is ignored. A JSON error stops at the failing entry, and
                        // the entries before it stay added.
                        if (jsonObj != null) {
                            MainActivity.getActivity().Logger("getMyListResults=" + jsonObj);

                            JSONObject obj = null;
                            try {
                                JSONArray jArr = jsonObj.getJSONArray("results");
                                for (int i = 0; i < jArr.length(); i++) {

                                    obj = jArr.optJSONObject(i);
                                    MainActivity.getActivity().Logger("getMyListResultsjsonObject=" + obj);
                                    String fboId = obj.getString("fbo_id");
                                    String franName = obj.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+", "");
                                    String investMin = obj.getString("MinCapital");

                                    cart.addCartService(MainActivity.getActivity(), fboId, franName, investMin, "" + i);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }

            conformationAdapter = new ConformationAdapter(MainActivity.getActivity(), R.id.list_conformation, leadItems, this);
            list.setAdapter(conformationAdapter);
            // Tapping a row does nothing here.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            noFails = false;
        }
        MainActivity.getActivity().Logger("NoFails=" + noFails);
        // The failure image is hidden by setting its height to zero, not by changing visibility.
        // It keeps its height when any franchise failed or the response did not parse.
        if (noFails) {
            LinearLayout.LayoutParams failParams = (LinearLayout.LayoutParams) failImg.getLayoutParams();
            failParams.height = 0;
            failImg.setLayoutParams(failParams);
        }


        // Tablet only: after layout, decides which of two footer pairs to show.
        if (isTablet()) {
            final RelativeLayout footer = (RelativeLayout) rootView.findViewById(R.id.Footer);
            final RelativeLayout footer2 = (RelativeLayout) rootView.findViewById(R.id.Footer2);
            final LinearLayout topFooter = (LinearLayout) rootView.findViewById(R.id.topFooter);
            final LinearLayout topFooter2 = (LinearLayout) rootView.findViewById(R.id.topFooter2);
            content = (LinearLayout) rootView.findViewById(R.id.body);

            // Posted so it runs after layout, when content.getHeight() returns the measured
            // height.
            content.post(new Runnable() {
                             @Override
                             public void run() {
                                 Display display = MainActivity.getActivity().getWindowManager().getDefaultDisplay();
                                 Point size = new Point();
                                 display.getSize(size);
                                 int heightWin = size.y;

                                 MainActivity.getActivity().Logger("heightWin=" + heightWin);

                                 int height = content.getHeight();

                                 // Adds a fixed 235 px allowance. If the window is taller than
                                 // content plus that, the second footer pair shows and the first
                                 // is hidden; otherwise the reverse. Example: window 1920 and
                                 // content 1500 give 1735, which is less than 1920, so Footer2
                                 // shows.
                                 height = height + 235;

                                 MainActivity.getActivity().Logger("height=" + height);

                                 if (heightWin > height) {

                                     footer2.setVisibility(View.VISIBLE);
                                     topFooter2.setVisibility(View.VISIBLE);
                                     footer.setVisibility(View.INVISIBLE);
                                     topFooter.setVisibility(View.INVISIBLE);
                                 } else {
                                     footer2.setVisibility(View.INVISIBLE);
                                     topFooter2.setVisibility(View.INVISIBLE);
                                     footer.setVisibility(View.VISIBLE);
                                     topFooter.setVisibility(View.VISIBLE);
                                 }
                             }
                         }
            );


        }
        //get lead info
        LeadFormClass lfc = new LeadFormClass();
        // The lead details for the tracking call come from the last stored lead form.
        String lastLeadEmail = LeadFormClass.getLastLeadEmail(MainActivity.getActivity());
        String leadInvest = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
        String leadTimeFrame = lfc.getLastLeadTimeFrame(MainActivity.getActivity());

        IPFinder finder = new IPFinder();
        finder.getLat(MainActivity.getActivity());
        finder.getLong(MainActivity.getActivity());

        // Page-tracking payload with the events list, the products string, the franchise list, the
        // submitted cart id and the lead form fields; fields with no data here are sent empty.
        HashMap contextData = new HashMap();
        contextData.put("&&events", "event2,event13,event10,event11,event12,event9");
        contextData.put("&&products", productString);
        contextData.put("eVar1", franList);
        contextData.put("eVar4", this.cartID);
        contextData.put("eVar7", "Multi-form");
        contextData.put("eVar8", "");
        contextData.put("eVar9", lastLeadEmail);
        contextData.put("eVar10", "");
        contextData.put("eVar11", "");
        contextData.put("eVar12", leadInvest);
        contextData.put("eVar14", leadTimeFrame);
        contextData.put("form.state", "");
        contextData.put("form.zip", "");
        contextData.put("purchase", "1");
        contextData.put("eVar26", MainActivity.prefix + " Lead Confirmation: Multi Lead");
        contextData.put("eVar27", " Lead Confirmation");
        contextData.put("eVar28", MainActivity.getActivity().evar28);

        // The same page name is also sent as eVar26.
        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Lead Confirmation: Multi Lead", contextData);
        // Builds the order confirmation: the order id is the timestamped cartID, the total is the
        // success count as text, and the products are the successful fbo ids. It is sent below by
        // loadRequest.
        TargetLocationRequest targetRequest = Target.createOrderConfirmRequest("appFormSubmit",cartID, String.valueOf(count), productPurchasedId, null);


        //Save total leads info
        String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Unlike the cart stamp, this stamp uses the 24-hour HH field and has seconds.
        SharedPreferences pref2 = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = pref2.edit();

        String lastCount = "0";
        // LeadCountDate holds "total,stamp", and its first element is parsed as the previous
        // total. Example: "5,<stamp>" with 3 successes gives 8, saved as "8,<new stamp>" in the
        // preferences and in the activity field. Integer.parseInt throws if that first element is
        // not a whole number.
        String[] lastleadCountArray = MainActivity.getActivity().LeadCountDate.split(",");
        Log.i("test", "lastleadCountArray=" + lastleadCountArray.length);
        if (lastleadCountArray.length > 0) {
            if (lastleadCountArray[0] != null) {
                lastCount = lastleadCountArray[0];
            }
        }

        int newCount = Integer.parseInt(lastCount);
        int currentCount = count;

        int newTotal = newCount + currentCount;

        MainActivity.getActivity().Logger("lastCount=" + lastCount + "/currentCount=" + currentCount + "/newTotal=" + newTotal);

        //update shared pref
        editor2.putString("LeadCountDate", newTotal + "," + dateStamp);
        editor2.commit();
        MainActivity.getActivity().LeadCountDate = newTotal + "," + dateStamp;


        MainActivity.getActivity().Logger("Target=orderId=" + cartID + ",orderTotal=" + String.valueOf(count) + ",productPurchasedId=" + productPurchasedId );
        // Each branch sends the same request, with a callback that ignores the returned content.
        if (lastLeadEmail.equals("test@test.com")) {
            Target.loadRequest(targetRequest, new Target.TargetCallback<String>() {
                @Override
                public void call(final String content) {
                }
            });
        }else{
            Target.loadRequest(targetRequest, new Target.TargetCallback<String>() {
                @Override
                public void call(final String content) {
                }
            });
        }

        SharedPreferences pref3 = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = pref3.edit();
        // Sets the firstLead preference to true each time this screen is built.
        editor3.putBoolean("firstLead", true);
        editor3.commit();



        return rootView;
    }

    /**
     * Forwards to the host listener; it does nothing once onDetach has cleared the listener.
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
            // Fails with a named message if the host activity does not implement the listener
            // interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not kept.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored unless the activity's canClick allows it.
        if (((MainActivity) getActivity()).canClick()) {
            // The last search values are read before the switch. The search actions reuse them and
            // leave the remaining filters blank.
            final SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
            final String lastSearchCat = shc.getLastSearchCat(MainActivity.getActivity());
            final String lastSearchState = shc.getLastSearchState(MainActivity.getActivity());
            final String lastSearchInvestmentMin = shc.getLastSearchInvestmentMin(MainActivity.getActivity());
            final String lastSearchInvestmentMax = shc.getLastSearchInvestmentMax(MainActivity.getActivity());

            String myDateString = "";
            // Tablet layouts add the leftBtn2, rightBtn2, blockerView and closeBtn ids. The phone
            // branch handles only leftBtn and rightBtn.
            if (isTablet()) {
                Map contextData;
                switch (v.getId()) {
                    case R.id.leftBtn: {
                        //search
                        contextData = new HashMap();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        myDateString = sdf.format(new Date()) + "";

                        contextData.put("eVar26", MainActivity.prefix + " click New Search");
                        contextData.put("eVar27", " click New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        // Pops the whole back stack, including the first entry. Unless the
                        // category is locked, a FindFranchise screen is then pushed; the search
                        // runs in both cases.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        if (!MainActivity.getActivity().catLocked) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment;

                            fragment = new FindFranchise();

                            fragmentTransaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "findFranchise");
                            fragmentTransaction.addToBackStack("findFranchise");
                            // commitAllowingStateLoss still applies the transaction if the
                            // activity has already saved its state.
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        ((MainActivity) getActivity()).search(lastSearchCat, lastSearchInvestmentMin, lastSearchInvestmentMax, lastSearchState, "", "", "", "", "", "", "");
                        break;
                    }
                    case R.id.leftBtn2: {
                        //search
                        contextData = new HashMap();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        myDateString = sdf.format(new Date()) + "";

                        contextData.put("eVar26", MainActivity.prefix + " click New Search");
                        contextData.put("eVar27", " click New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        if (!MainActivity.getActivity().catLocked) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment;

                            fragment = new FindFranchise();

                            fragmentTransaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "findFranchise");
                            fragmentTransaction.addToBackStack("findFranchise");
                            // leftBtn2 uses plain commit, which throws if called after the
                            // activity has saved its state.
                            fragmentTransaction.commit();
                        }

                        ((MainActivity) getActivity()).search(lastSearchCat, lastSearchInvestmentMin, lastSearchInvestmentMax, lastSearchState, "", "", "", "", "", "", "");

                        break;
                    }

                    // Logs the click, clears the back stack, and asks for similar franchises,
                    // excluding every franchise from the response.
                    case R.id.rightBtn: {
                        contextData = new HashMap();
                        contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                        contextData.put("eVar27", " click Recommend Results");
                        contextData.put("eVar28", evar28);
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        ((MainActivity) getActivity()).findSimFrans(fboExcludeString);

                        break;
                    }
                    case R.id.rightBtn2: {
                        contextData = new HashMap();
                        contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                        contextData.put("eVar27", " click Recommend Results");
                        contextData.put("eVar28", evar28);
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        ((MainActivity) getActivity()).findSimFrans(fboExcludeString);

                        break;
                    }
                    // blockerView and closeBtn run the search first and then pop the back stack,
                    // the reverse of the leftBtn order, and push no FindFranchise screen.
                    case R.id.blockerView: {
                        //search
                        contextData = new HashMap();
                        contextData.put("eVar26", MainActivity.prefix + " click New Search");
                        contextData.put("eVar27", " click New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", contextData);

                        ((MainActivity) getActivity()).search(lastSearchCat, lastSearchInvestmentMin, lastSearchInvestmentMax, lastSearchState, "", "", "", "", "", "", "");

                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        break;
                    }
                    case R.id.closeBtn: {
                        //search
                        contextData = new HashMap();
                        contextData.put("eVar26", MainActivity.prefix + " click New Search");
                        contextData.put("eVar27", " click New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", contextData);

                        ((MainActivity) getActivity()).search(lastSearchCat, lastSearchInvestmentMin, lastSearchInvestmentMax, lastSearchState, "", "", "", "", "", "", "");

                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        break;
                    }
                }
            } else {
                Map contextData;
                switch (v.getId()) {
                    case R.id.leftBtn: {
                        //search
                        contextData = new HashMap();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        myDateString = sdf.format(new Date()) + "";

                        contextData.put("eVar26", MainActivity.prefix + " click New Search");
                        contextData.put("eVar27", " click New Search");
                        contextData.put("eVar28", evar28);
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click New Search", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        if (!MainActivity.getActivity().catLocked) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment;

                            // The phone branch pushes FindFranchiseB. When the category is locked
                            // it runs the search instead, whereas the tablet branch always
                            // searches.
                            fragment = new FindFranchiseB();

                            fragmentTransaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "findFranchise");
                            fragmentTransaction.addToBackStack("findFranchise");
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            ((MainActivity) getActivity()).search(lastSearchCat, lastSearchInvestmentMin, lastSearchInvestmentMax, lastSearchState, "", "", "", "", "", "", "");
                        }

                        break;
                    }

                    case R.id.rightBtn: {
                        contextData = new HashMap();
                        contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                        contextData.put("eVar27", " click Recommend Results");
                        contextData.put("eVar28", evar28);
                        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Recommend Results", contextData);

                        //clear prev screens
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        ((MainActivity) getActivity()).findSimFrans(fboExcludeString);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Computes the physical diagonal in inches from pixel counts and dpi; 6.6 or more counts as a
     * tablet. Example: 1200x1920 at 240 dpi gives 5 and 8 inches and about 9.4, so tablet;
     * 1080x1920 at 440 dpi gives about 5.0, so phone. Any throwable counts as phone.
     */
    public boolean isTablet() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));

            return size >= 6.6;
        } catch (Throwable t) {
            return false;

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The single callback the host implements; in this class only onButtonPressed calls it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
