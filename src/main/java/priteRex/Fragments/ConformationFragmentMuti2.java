/*
 * Shows the confirmation screen after a multi-franchise lead form submission and reports the
 * outcome to several analytics services. onCreateView parses the submission response passed in the
 * "results" argument. It walks that response's franchises array once to build the tracking
 * strings, update the saved cart and fire per-lead events, then picks the success or fail layout
 * and wires its buttons. Franchises refused over investment stay in the cart; the fail button
 * resubmits that cart, and the response comes back through leadResults, which replaces this screen
 * with a fresh instance of the same fragment. Shared state lives in MainActivity statics and the
 * "FranCostPref" preferences, which this fragment both reads and writes.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.IPFinder;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Objects.Lead;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConformationFragmentMuti2 extends Fragment implements View.OnClickListener {
    /**
     * Argument keys used only by newInstance and onCreate; onCreateView instead reads the
     * "results" key, which leadResults supplies.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1,mParam2;
    String AB_Check;
    /**
     * Set in onAttach from the hosting activity and cleared in onDetach, so it is non-null only
     * while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    JSONArray jArray;
    private ConformationAdapter conformationAdapter;
    Button rightBtn2;
    Button rightBtn;
    LinearLayout content;
    ImageView footerBadge;
    ImageView footerBadge2;
    /**
     * Starts true and is set to false by any franchise whose status is not "success", so it ends
     * true only when every franchise succeeded; it is logged at the end of onCreateView.
     */
    public boolean noFails = true;
    /**
     * Comma-joined fbo_id of every franchise in the response, whatever its status; each button
     * hands it to findSimFrans so the follow-up search can leave those franchises out.
     */
    String fboExcludeString = "";
    /**
     * Analytics products string built one franchise at a time; entries are separated by commas and
     * each has the form id;name;;rate;events;eVars.
     */
    String productString = "";
    /**
     * Raw JSON response taken from the fragment arguments in onCreateView.
     */
    public String results;
    /**
     * Comma-joined cleaned names of all franchises in the response, sent as eVar1.
     */
    String franList = "";
    AppEventsLogger logger;
    /**
     * Snapshot of MainActivity's evar6, taken before the response loop can overwrite that static,
     * so the button tracking reports the value from before this submission.
     */
    String evar28 = "";
    /**
     * Cart id with a timestamp and package suffix; it is captured before the saved cart id is
     * reset, so it survives to the eVar4 and Target order reports at the end of onCreateView.
     */
    String cartID = "";
    Boolean firstLead = false;
    /**
     * Becomes true only when a non-success franchise's message mentions "investment", and decides
     * whether the success or the fail layout is shown.
     */
    Boolean hasFail = false;


    /**
     * Stores the two values under param1 and param2 for onCreate; this bundle carries no "results"
     * key, which onCreateView reads.
     */
    public static ConformationFragmentMuti2 newInstance(String param1,String param2) {
        ConformationFragmentMuti2 fragment = new ConformationFragmentMuti2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ConformationFragmentMuti2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor and no
        // setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the loop below assigns MainActivity.evar6 from each franchise's site_id.
        evar28 = MainActivity.getActivity().evar6;
        // The Facebook logger is created only for this one package, which is why each later use of
        // logger sits behind the same package check.
        if(MainActivity.getActivity().PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup")) {
            logger = AppEventsLogger.newLogger(getActivity());
        }
        View v;
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());
        // getArguments() must be non-null here; leadResults builds such a bundle holding the full
        // submission response.
        results = getArguments().getString("results");
        MainActivity.getActivity().Logger("Conformation results="+results);

        String packageName = MainActivity.getActivity().getPackageName();
        // hh is the 12-hour hour field, so the 12 digits are year, month, day, hour and minute
        // with no AM/PM marker.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddhhmm");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        // Cart store used to read the cart id here and to reset it after the response loop.
        CartClass cc = new CartClass(MainActivity.getActivity());
        // The package suffix is appended here, for example "<id>-<12 digits>-a-FO", and the
        // result is reported as eVar4 and used as the Target order id further down.
        cartID = cc.getCartID(MainActivity.getActivity());
        // Packages not listed keep the plain cart id with no timestamp or suffix; two of the
        // listed packages share the "-a-FO" suffix.
        if (packageName.equals("com.Franchiseopportunities.OwnAFranchise")){
            cartID = cartID + "-" + strDate + "-a-FO";
        }
        else if (packageName.equals("gator.franchise")){
            cartID = cartID + "-" + strDate + "-a-FG";
        }
        else if (packageName.equals("ent.dom.franchise.advantage")){
            cartID = cartID + "-" + strDate + "-a-FA";
        }
        else if (packageName.equals("com.galnefen.FranchiseCost")){
            cartID = cartID + "-" + strDate + "-a-FCost";
        }
        else if (packageName.equals("com.galnefen.businessforsale")){
            cartID = cartID + "-" + strDate + "-a-FO";
        }
        else if (packageName.equals("solutions.franchise")){
            cartID = cartID + "-" + strDate + "-a-FS";
        }
        else if (packageName.equals("com.franchise.MyFranchise")){
            cartID = cartID + "-" + strDate + "-a-FCom";
        }
        else if (packageName.equals("com.galnefen.smallBusinessStartup")){
            cartID = cartID + "-" + strDate + "-a-SBS";

        }
        // Counts franchises with status "success"; later used as the AppsFlyer revenue, the Target
        // order total and the increment to the stored lead count.
        int sum = 0;   //init sum to 0
        // Comma-joined fbo_id of successful franchises only, passed to Target as the purchased
        // ids.
        String productPurchasedId = "";
        String rateString = null;
        // With no integer digits in the pattern, values below one print without a leading zero: a
        // rate of "3" becomes 0.3 and prints as ".3", while "25" becomes 2.5 and prints as "2.5";
        // at most three decimals are kept.
        DecimalFormat df2 = new DecimalFormat(".###");
        try {
            // A missing top-level key (status, message, lead_id or franchises) throws
            // JSONException, which skips the rest of this block, including the layout choice and
            // button listeners, but not the tracking after the catch.
            JSONObject jsonObj = new JSONObject(results);
            String status = jsonObj.getString("status");
            String messageHeader = jsonObj.getString("message");
            // Default lead number; a franchise entry with its own lead_id replaces it, and the
            // replacement carries over to later entries that have none.
            String leadNumber = jsonObj.getString("lead_id");

            MainActivity.getActivity().Logger("messageHeader="+messageHeader);
            JSONArray jArray = jsonObj.getJSONArray("franchises");
            Lead[] leadData = new Lead[jArray.length()];
            CartClass cc2 = new CartClass(MainActivity.getActivity());
            InquiryHistoryClass inqhc = new InquiryHistoryClass(MainActivity.getActivity());
            LeadFormClass LFC = new LeadFormClass();
            // Email of the last submitted lead; two fixed addresses are treated as test
            // submissions and skip the third-party lead events.
            String emailAddress = LFC.getLastLeadEmail(MainActivity.getActivity());
            // Each entry must hold franname, investment_level, status, fbo_id and rate; a missing
            // one ends the loop through the JSONException catch, keeping whatever was built so
            // far.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                String franName = jsonObject.getString("franname");
                // Drops every run of characters other than letters, digits and spaces, so "A&W -
                // Go!" becomes "AW  Go".
                String franName2 = franName.replaceAll("[^a-zA-Z0-9 ]+", "");
                franName2.replace("-", "");
                franName2.replace("/", "");
                String investmentLevel = jsonObject.getString("investment_level");
                String franStatus = jsonObject.getString("status");
                String fbo_id = jsonObject.getString("fbo_id");
                String rate = jsonObject.getString("rate");

                // "true" adds event9 to each product entry built below for this franchise.
                String newsLetter = LeadFormClass.getNewsLetter(MainActivity.getActivity());
                MainActivity.getActivity().Logger("newsLetter="+newsLetter);

                // A non-numeric rate such as "N/A" falls back to 0 instead of aborting the loop.
                double rate2 = 0.0;
                if (rate != null) {
                    try {
                        rate2 = Double.parseDouble(rate);
                    } catch (NumberFormatException e) {
                        rate2 = 0;
                    }
                }

                // The rate is divided by ten before formatting; for example "12.3456" gives
                // 1.23456, which prints as "1.235".
                rateString = df2.format(rate2 / 10);
                MainActivity.getActivity().Logger("rateString="+rate + "/rate="+rate2+"/rpl="+rateString);
                String siteID = "";
                // Maps the site id onto MainActivity's static evar6, which goes into this and
                // every later product entry; unknown ids leave the previous value in place.
                if (jsonObject.has("site_id")){
                    siteID = jsonObject.getString("site_id");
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
                if (jsonObject.has("lead_id")){
                    if (jsonObject.getString("lead_id") != null) {
                        leadNumber = jsonObject.getString("lead_id");
                    } else {
                        leadNumber = "";
                    }
                }
                String franMessage = "";
                // Non-success entries also keep the server message, which decides the fail layout
                // and, further down, whether the franchise stays in the cart.
                if (!franStatus.equals("success")) {
                    franMessage = jsonObject.getString("message");
                    leadData[i] = new Lead();
                    leadData[i].setFranName(franName2);
                    leadData[i].setInvestmentLevel(investmentLevel);
                    leadData[i].setStatus(franStatus);
                    leadData[i].setFBOID(fbo_id);
                    leadData[i].setMessage(franMessage);
                    if(franMessage.contains("investment")){
                        hasFail = true;
                    }
                }
                else{
                    leadData[i] = new Lead();
                    leadData[i].setFranName(franName2);
                    leadData[i].setInvestmentLevel(investmentLevel);
                    leadData[i].setStatus(franStatus);
                    leadData[i].setFBOID(fbo_id);
                }

                // Joined before the status split, so every franchise is excluded from the
                // follow-up search whether it succeeded or not.
                if (i == 0){
                    fboExcludeString = fboExcludeString + fbo_id;
                }else{
                    fboExcludeString = fboExcludeString + "," + fbo_id;
                }

                MainActivity.getActivity().Logger("franName="+franName2);
                MainActivity.getActivity().Logger("investment_level="+investmentLevel);
                MainActivity.getActivity().Logger("franStatus="+franStatus);
                MainActivity.getActivity().Logger("fbo_id="+fbo_id);

                // Three outcomes follow: "success", "duplicate" and anything else; the first two
                // end with continue, so only the last outcome reaches the code after them.
                if (franStatus.equals("success")){
                    if (franList.equals("")) {
                        franList = franList + franName2;
                    }
                    else{
                        franList = franList + "," + franName2;
                    }
                    if (productPurchasedId.equals("")) {
                        productPurchasedId = productPurchasedId + fbo_id;
                    }
                    else{
                        productPurchasedId = productPurchasedId + "," + fbo_id;
                    }
                    if (newsLetter.equals("true")) {
                        // Example: with the newsletter on, fbo 12, name "AW Go", rate ".3", evar6
                        // FO, site 5 and lead 99, this appends "12;AW
                        // Go;;.3;event10=1|event11=1|event9=1;eVar6=FO|eVar16=5.99".
                        productString = productString + fbo_id + ";" + franName2 + ";;" + rateString + ";event10=1|event11=1|event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                    }else{
                        productString = productString + fbo_id + ";" + franName2 + ";;" + rateString + ";event10=1|event11=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                    }
                    // A comma is added only when more entries follow, so with two franchises only
                    // the first entry ends in a comma.
                    if(jArray.length() -1 > i){
                        productString = productString + ",";
                    }
                    String fboIDstr = fbo_id;
                    // Successful franchises are recorded as "Lead" and taken out of the cart in
                    // both ways, so the fail button does not resubmit them.
                    cc2.removeFromCartLead(fboIDstr,MainActivity.getActivity(), "Lead",""); //remove from cart by FBO

                    cc2.removeFromCart2(fboIDstr,MainActivity.getActivity());
                    if(!this.noFails){
                        this.noFails = false;
                    }
                    else{
                        this.noFails = true;
                    }
                    sum++;

                    // Per-lead events go to Firebase, AppsFlyer and, for one package, Facebook,
                    // each with a value of 1 and the lead number as the transaction id.
                    if (!emailAddress.equals("test@test.com") && !emailAddress.equals("app.test@testmail.example")) {
                        Bundle params2 = new Bundle();
                        Date d1 = new Date();
                        // Locale.ENGLISH keeps start_date in the same digits and format whatever
                        // the device locale.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        String current_date = df.format(d1);
                        int leadValue = 1;
                        params2.putString("item_id", fbo_id);
                        params2.putString("item_name", franName2);
                        params2.putString("transaction_id", leadNumber);
                        params2.putInt("value", leadValue);
                        params2.putString("start_date", current_date);
                        mFirebaseAnalytics.logEvent("lead_submission", params2);

                        Map<String, Object> eventValue3 = new HashMap<String, Object>();
                        eventValue3.put("af_revenue", 1);
                        eventValue3.put("af_content_type", "app_lead");
                        eventValue3.put("af_content_id", fbo_id);
                        eventValue3.put("af_currency", "USD");
                        eventValue3.put("af_receipt_id", leadNumber);
                        eventValue3.put("af_content", franName2);
                        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(),
                                "af_purchase", eventValue3);

                        Bundle params = new Bundle();
                        params.putString("fb_content_type", "app_lead");
                        params.putString("fb_content_id", fbo_id);
                        params.putString("fb_content", franName2);
                        params.putString("fb_currency", "USD");
                        params.putString("fb_order_id", leadNumber);
                        if (packageName.equals("com.galnefen.smallBusinessStartup")) {
                            logger.logEvent("fb_mobile_purchase", leadValue, params);
                        }
                    }
                    continue;
                }
                String fboIDstr = fbo_id;
                // Duplicates count toward franList and productString with event12 and
                // eVar15=duplicate, are logged as "Lead_Fail" and leave the cart.
                if (franStatus.equals("duplicate")) {
                    if (franList.equals("")){
                        franList = franList + franName2;
                    }
                    else
                        franList = franList + "," + franName2;

                    if (newsLetter.equals("true")) {

                        productString = productString + fboIDstr + ";" + franName2 + ";;" + rateString + ";event10=1|event12=1|event9=1;" + "eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                    }
                    else{
                        productString = productString + fboIDstr + ";" + franName2 + ";;" +  rateString + ";event10=1|event12=1;" + "eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                    }
                    if(jArray.length() -1 > i) {
                        productString = productString + ",";
                    }
                    cc2.removeFromCartLead(fboIDstr,MainActivity.getActivity(), "Lead_Fail",franMessage);
                    cc2.removeFromCart2(fboIDstr,MainActivity.getActivity());
                    this.noFails = false;
                    continue;
                }
                // Any other status is reported with event12 but no eVar15, and logged as
                // "Lead_Fail" with its server message.
                if (franList.equals("")){
                    franList = franList + franName2;
                }
                else
                    franList = franList + "," + franName2;

                if (newsLetter.equals("true")) {

                    productString = productString + fboIDstr + ";" + franName2 + ";;" + rateString + ";event10=1|event12=1|event9=1;" + "eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                }
                else{
                    productString = productString + fboIDstr + ";" + franName2 + ";;" +  rateString + ";event10=1|event12=1;" + "eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + leadNumber;
                }
                if(jArray.length() -1 > i) {
                    productString = productString + ",";
                }
                cc2.removeFromCartLead(fboIDstr,MainActivity.getActivity(), "Lead_Fail",franMessage);
                // Franchises refused over investment stay in the saved cart; they are what the
                // re-fetch below reloads and what the fail button resubmits.
                if(!franMessage.contains("investment")){
                    cc2.removeFromCart2(fboIDstr,MainActivity.getActivity());
                }
                this.noFails = false;
            }

            // One form-level AppsFlyer event per submission, with the success count as revenue;
            // for example, three franchises with one success send af_revenue 1.
            if (!emailAddress.equals("test@test.com") && !emailAddress.equals("app.test@testmail.example")) {
                Map<String, Object> eventValue3 = new HashMap<String, Object>();
                eventValue3.put("af_revenue", sum);
                eventValue3.put("af_quantity", 1);
                eventValue3.put("af_content_type","form_submission");
                eventValue3.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(),
                        "form_submission", eventValue3);

                BigDecimal sum2 = new BigDecimal(sum);
                if(packageName.equals("com.galnefen.smallBusinessStartup")) {
                    logger.logPurchase(sum2, Currency.getInstance("USD"));
                    logger.logEvent("APP QUALIFIED LEADS", Double.parseDouble(String.valueOf(sum)));
                }
            }
            // Resets the stored cart id; the suffixed copy in the cartID field is unaffected and
            // is still reported below.
            cc.resetCartID(getActivity());

            LinearLayout successLayer = (LinearLayout) v.findViewById(R.id.success_layer);
            LinearLayout failLayer = (LinearLayout) v.findViewById(R.id.fail_layer);
            // With no investment failure the success layout shows, even if other franchises were
            // duplicates or failed for other reasons.
            if(!hasFail) {
                successLayer.setVisibility(View.VISIBLE);
                failLayer.setVisibility(View.GONE);
            }
            else{
                successLayer.setVisibility(View.GONE);
                failLayer.setVisibility(View.VISIBLE);
            }
            TextView successButton = (TextView) v.findViewById(R.id.successBtn);
            TextView failButton = (TextView) v.findViewById(R.id.failBtn);
            RelativeLayout blocker = (RelativeLayout) v.findViewById(R.id.blocker);
            TextView closeButton = (TextView) v.findViewById(R.id.closeBtn);

            ImageView successImg = (ImageView) v.findViewById(R.id.successImg);
            ImageView failImg = (ImageView) v.findViewById(R.id.failImg);
            if(!hasFail) {
                successLayer.setVisibility(View.VISIBLE);
                failLayer.setVisibility(View.GONE);
                successImg.setVisibility(View.VISIBLE);
                failImg.setVisibility(View.INVISIBLE);
            }
            else{
                successLayer.setVisibility(View.GONE);
                failLayer.setVisibility(View.VISIBLE);
                successImg.setVisibility(View.INVISIBLE);
                failImg.setVisibility(View.VISIBLE);
            }
            // Close, success and blocker each clear the whole back stack and then call
            // findSimFrans with every franchise from this response; close and blocker also send
            // the same "click Blocker" tracking.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every
                    // back stack entry.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                    contextData.put("eVar27", " click Blocker");
                    // eVar28 carries the evar6 value saved before this response was processed.
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Blocker", contextData);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });
            successButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });
            // Resubmits the remaining cart with the last lead's stored details, using the highest
            // minimum capital in the cart as the investment value.
            failButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeadFormClass LFC = new LeadFormClass();
                    final String firstName = LFC.getLastLeadFirstName(MainActivity.getActivity());
                    final String lastName = LFC.getLastLeadLastName(MainActivity.getActivity());
                    final String emailAddress = LFC.getLastLeadEmail(MainActivity.getActivity());
                    final String zipcode = LFC.getLastLeadZipcode(MainActivity.getActivity());
                    final String phone = LFC.getLastLeadPhone(MainActivity.getActivity());
                    LFC.getLastLeadInvestmentId(MainActivity.getActivity());
                    final String newsLetter = LFC.getNewsLetter(MainActivity.getActivity());
                    final String address = LFC.getLastAddress(MainActivity.getActivity());
                    final String country = LFC.getLastLeadCountry(MainActivity.getActivity());
                    final CartClass clearCart = new CartClass(MainActivity.getActivity());
                    final String tempCart = clearCart.getCart();
                    final String cartArray[] = tempCart.split(",");
                    final int cartTotal = cartArray.length;
                    CartClass cartClass = new CartClass(MainActivity.getActivity());
                    // The cart's franchise details arrive in this callback; a null object skips
                    // the resubmission entirely.
                    cartClass.getCartMaxValue(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
                        @Override
                        public void perform(Boolean result, JSONObject jObject) {

                            if (jObject != null) {
                                try {
                                    JSONArray jArray = jObject.getJSONArray("results");
                                    MainActivity.getActivity().Logger("cart results="+jArray.toString());
                                    // Starts at "0", so a cart whose capitals are all "N/A"
                                    // submits 0.
                                    String capitalFranchise = "0";
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jsonObject = jArray.getJSONObject(i);
                                        String capital = jsonObject.getString("MinCapital");
                                        // Strips currency formatting so "$150,000" becomes
                                        // "150000" before the integer comparison; "N/A" entries
                                        // are skipped.
                                        capital = capital.replace("$", "");
                                        capital = capital.replace(",", "");
                                        if (!capital.equals("N/A")) {
                                            if (Integer.parseInt(capitalFranchise) < Integer.parseInt(capital)) {
                                                capitalFranchise = capital;
                                            }
                                        }
                                    }
                                    try {
                                        // Submitted as a "Multi" lead with the whole cart string;
                                        // on success the response replaces this screen through
                                        // leadResults, and on failure the cart id is reset and a
                                        // retry dialog is shown.
                                        LeadFormClass.submitLead(MainActivity.getActivity(),
                                                MainActivity.getActivity(), firstName, lastName, emailAddress, zipcode,
                                                phone, capitalFranchise, newsLetter, tempCart, "", address, "Multi",country,"", "0", new LeadFormClass.LeadClassCallback() {
                                                    @Override
                                                    public void perform(Boolean result, JSONObject jObject) {
                                                        if (result) {
                                                            leadResults(jObject.toString());
                                                        } else {
                                                            clearCart.resetCartID(getActivity());
                                                            if (!MainActivity.getActivity().isFinishing()) {
                                                                if (!MainActivity.getActivity().isFinishing())
                                                                    new AlertDialog.Builder(MainActivity.getActivity())
                                                                            .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                }
                                                                            })
                                                                            .show();
                                                            }
                                                            // Connection failures are tracked even when the
                                                            // dialog is skipped because the activity is
                                                            // finishing.
                                                            Map<String, Object> contextData = new HashMap<String, Object>();
                                                            contextData.put("eVar26", MainActivity.prefix + " Error No Connection");
                                                            contextData.put("eVar27", " Error No Connection");
                                                            MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", contextData);
                                                        }
                                                    }
                                                });
                                    }catch(IOException e){
                                        e.printStackTrace();
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // These lines sit outside the cart callback, so the click is tracked and
                    // findSimFrans runs whatever the outcome of the resubmission.
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("eVar26", MainActivity.prefix + " click ReSubmit");
                    contextData.put("eVar27", " click ReSubmit");
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click ReSubmit", contextData);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });
            blocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                    contextData.put("eVar27", " click Blocker");
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Blocker", contextData);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Clears the stored cart id in the shared preferences as well.
            SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cartID", "");
            editor.commit();
            // Whatever the loop left in the cart, such as franchises refused over investment, is
            // fetched again and re-added with its current name and minimum capital, with the loop
            // index passed as its position.
            String cart = cc2.getCart();
            if(cart.length() > 0) {
                final String cartArray2[] = cart.split(",");
                final int cartTotal2 = cartArray2.length;
                SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean result, JSONObject jObject) {
                        if(jObject != null) {
                            MainActivity.getActivity().Logger("getMyListResults="+jObject);
                            try {
                                JSONArray jArray = jObject.getJSONArray("results");
                                for (int i = 0; i < jArray.length(); i++) {

                                    JSONObject jsonObject = jArray.optJSONObject(i);
                                    MainActivity.getActivity().Logger("getMyListResultsjsonObject="+jsonObject);
                                    String fbo_id = jsonObject.getString("fbo_id");
                                    String franName = jsonObject.getString("FranName");
                                    // Same cleaning as in the response loop, so cart names match
                                    // the names used in tracking.
                                    String franName2 = franName.replaceAll("[^a-zA-Z0-9 ]+", "");
                                    String capital = jsonObject.getString("MinCapital");
                                    cc2.addCartService(MainActivity.getActivity(), fbo_id, franName2, capital, i + "");
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            MainActivity.getActivity().updateInquiryHistory();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Everything from here runs even if parsing failed, reporting whatever strings had been
        // built up to the failure.
        MainActivity.getActivity().Logger("NoFails=" + this.noFails);
        LeadFormClass LFC = new LeadFormClass();
        String LastLeadEmail = LFC.getLastLeadEmail(MainActivity.getActivity());
        String LastLeadInvestmentID = LFC.getLastLeadInvestmentId(MainActivity.getActivity());
        String LastLeadTimeFrame = LFC.getLastLeadTimeFrame(MainActivity.getActivity());
        IPFinder IP = new IPFinder();
        IP.getLat(MainActivity.getActivity());
        IP.getLong(MainActivity.getActivity());

        Map<String, Object> contextData = new HashMap<String, Object>();
        // Reports all of this screen's events at once; the per-product events in productString say
        // which of them each franchise carries.
        contextData.put("&&events", "event2,event13,event10,event11,event12,event9");
        contextData.put("&&products", productString);
        contextData.put("eVar1", franList);
        contextData.put("eVar4",this.cartID);
        contextData.put("eVar7", "Multi-form");
        contextData.put("eVar8", "");
        contextData.put("eVar9", LastLeadEmail);
        contextData.put("eVar10", "");
        contextData.put("eVar11", "");
        contextData.put("eVar12", LastLeadInvestmentID);
        contextData.put("eVar14", LastLeadTimeFrame);
        contextData.put("form.state", "");
        contextData.put("form.zip", "");
        contextData.put("purchase", "1");
        contextData.put("eVar26", MainActivity.prefix + " Lead Confirmation: Multi Lead");
        contextData.put("eVar27", " Lead Confirmation");
        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Lead Confirmation: Multi Lead", contextData);

        // The package-suffixed cart id is also the order id.
        String orderId = cartID;
        String orderTotal = String.valueOf(sum);
        String orderPurchasedIDs = productPurchasedId;
        // Target order confirmation with the success count as the total and the successful fbo_ids
        // as the purchased products, for example orderTotal "2" and "12,34".
        TargetLocationRequest targetRequest = Target.createOrderConfirmRequest(
                "appFormSubmit", orderId, orderTotal, orderPurchasedIDs, null);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime2 = sdf2.format(new Date());
        SharedPreferences pref = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // LeadCountDate holds "count,timestamp", and "," means no count yet; the stored count
        // grows by this submission's successes, so "4,<timestamp>" with sum 2 becomes "6,<new
        // timestamp>".
        String lastCount = "0";
        if(MainActivity.getActivity().LeadCountDate.equals(",")){
            lastCount = "0";
        }else{
            String lastCountArray[] = MainActivity.getActivity().LeadCountDate.split(",");
            if(lastCountArray[0] != null){
                lastCount = lastCountArray[0];
            }
        }
        int currentCount = Integer.parseInt(lastCount) + sum;
        MainActivity.getActivity().Logger("lastCount="+lastCount + "/currentCount="+sum+"/newTotal="+currentCount);
        edit.putString("LeadCountDate", currentCount + "," + currentDateandTime2);
        edit.commit();
        // The in-memory copy on MainActivity is updated to match, so the next confirmation adds to
        // the new total.
        MainActivity.getActivity().LeadCountDate = currentCount + "," + currentDateandTime2;
        MainActivity.getActivity().Logger("Target=orderId="+orderId+",orderTotal="+orderTotal+",productPurchasedId="+orderPurchasedIDs);
        if (LastLeadEmail.equals("test@test.com")) {
            Target.loadRequest(targetRequest, new com.adobe.mobile.Target.TargetCallback<String>() {
                @Override
                public void call(String target) {

                }
            });
        } else {
            Target.loadRequest(targetRequest, new com.adobe.mobile.Target.TargetCallback<String>() {
                @Override
                public void call(String target) {
                }
            });
        }
        SharedPreferences firstLeadPref = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor firstLeadPrefEditor = firstLeadPref.edit();
        // Marks that a lead has been submitted; this is set every time this view is created,
        // whatever the outcome.
        firstLeadPrefEditor.putBoolean("firstLead", true);
        firstLeadPrefEditor.commit();

        return v;
    }
    /**
     * Pops once for each entry counted at the start; because popBackStack is asynchronous, the
     * count is taken once rather than re-read inside the loop.
     */
    public void closeAll(){
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        for(int i = 0; i < count; ++i) {
            fm.popBackStack();
        }
    }


    /**
     * Handles the fail button's resubmission response: "success" clears the back stack and shows a
     * new instance of this fragment with the response as its "results" argument, and any other
     * status shows alert type 0.
     */
    public void leadResults(String response){

        String status = null;
        JSONObject jsonObj;
        MainActivity.getActivity().Logger("results="+response);
        try {
            jsonObj = new JSONObject(response);
            status = jsonObj.getString("status");
            MainActivity.getActivity().Logger("status="+status);
            if(status.equals("success")) {
                FragmentManager fm = getFragmentManager();
                // getFragmentManager() is null once the fragment is detached, in which case the
                // new confirmation is not shown.
                if (fm != null) {
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment newFragment = new ConformationFragmentMuti2();
                    Bundle bundle = new Bundle();
                    bundle.putString("results", response);
                    newFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);
                    ft.replace(R.id.fragment_container, newFragment, "conformationMuti");
                    ft.addToBackStack("conformationMuti");
                    // commitAllowingStateLoss lets the replacement go through even after the
                    // activity has saved its state, as this can be called from the submission
                    // callback.
                    ft.commitAllowingStateLoss();
                }
            }else{
                CustomAlerts CA = new CustomAlerts();
                int alertType[] = {0};
                CA.setAlert(MainActivity.getActivity(),alertType);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Forwards the uri to the hosting activity while it is attached.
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
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Estimates the diagonal in inches from pixels divided by dots per inch; for example,
     * 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a 5.2 inch diagonal, so it is not a
     * tablet.
     */
    public boolean isTablet() {
        boolean isTable = false;
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

            // Tablet devices have a screen diagonal of at least 6.6 inches
            isTable = size >= 6.6;
        } catch(Throwable t) {}
        // Any failure while reading the display metrics leaves the result false.
        return isTable;
    }
}
