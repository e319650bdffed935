/*
 * Shows the confirmation screen after a lead form was sent for several franchises at once.
 * onCreateView parses the server reply passed in the "results" argument and walks its "franchises"
 * array. For each entry it updates the cart, adds to the shared strings (fboExcludeString,
 * franList, productString, productIds) and, for successful entries, fires Firebase, AppsFlyer and,
 * for one app package, Facebook events. It then picks the success or fail layer from hasFail,
 * wires the buttons, reloads the remaining cart items, and sends MainActivity.fragmentSiteCat and
 * a Target order-confirmation request built from those strings. The fail button resubmits the cart
 * through LeadFormClass.submitLead, and leadResults swaps in a new instance of this fragment built
 * from that second reply.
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
import android.content.SharedPreferences.Editor;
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
import com.appsflyer.AFInAppEvents;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts must implement OnFragmentInteractionListener or onAttach throws. The fragment's own
 * onClick has an empty body; every button gets an anonymous listener inside onCreateView.
 */
public class ConformationFragmentMuti3 extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; onCreateView instead reads
     * the separate "results" key that leadResults puts in the bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ConformationAdapter conformationAdapter;

    private OnFragmentInteractionListener mListener;

    /**
     * Created in onCreateView before the franchise loop, which uses it to log one
     * "lead_submission" event per successful franchise.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    JSONArray jArray;

    LinearLayout content;
    Button rightBtn;
    Button rightBtn2;

    ImageView footerBadge;
    ImageView footerBadge2;

    /**
     * Starts true; a duplicate or any other non-success entry sets it false, and the branch for
     * successful entries leaves whatever value it finds, so one failure keeps it false for the
     * rest of the loop. It is only logged after parsing.
     */
    public boolean noFails=true;

    /**
     * Comma-joined fbo_id of every franchise in the reply, whatever its status, for example
     * "12,34". All buttons pass it to MainActivity.findSimFrans.
     */
    String fboExcludeString = "";

    /**
     * Analytics product list: one "fbo_id;name;;rate;events;evars" entry per franchise, with
     * commas between entries, sent as "&&products".
     */
    String productString = "";

    /**
     * Comma-joined cleaned names of every franchise in the reply, since all three status branches
     * append to it; sent as eVar1.
     */
    String franList ="";

    String AB_Check = null;
    /**
     * Created only when MainActivity.PACKAGE_NAME matches the small-business package; every later
     * call is guarded by the same package-name test on getPackageName().
     */
    AppEventsLogger logger;

    /**
     * Copied from MainActivity in onCreateView and attached as eVar28 to the close, blocker and
     * resubmit click events.
     */
    String evar28 = "";

    Boolean firstLead = false;

    public String results;

    public ConformationFragmentMuti3() {
        // Required empty public constructor
    }

    /**
     * Built in onCreateView as the stored cart id plus "-", a timestamp and a per-package suffix.
     * It stays on this field after the stored id is reset, so analytics (eVar4) and the Target
     * order id use the pre-reset value.
     */
    String cartID = "";

    /**
     * Stores only param1 and param2; it does not set the "results" key that onCreateView reads.
     */
    public static ConformationFragmentMuti3 newInstance(String param1, String param2) {
        ConformationFragmentMuti3 fragment = new ConformationFragmentMuti3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set true only when a non-success entry's message contains "investment". Duplicates and other
     * failures without that word still show the success layer.
     */
    Boolean hasFail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent, so the parameters stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Does all the work in one pass. Any JSONException inside the big try block skips the
     * remaining franchises, the layer choice and the button wiring. The analytics, Target and
     * lead-count steps after the catch still run with whatever was gathered before the exception.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View v;

        evar28 = MainActivity.getActivity().evar28;

        if (MainActivity.getActivity().PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup")) {
             logger = AppEventsLogger.newLogger(getActivity());
        }

        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());

        // Raw reply text saved on the public field; leadResults supplies it under this key when it
        // replaces the fragment.
        results = getArguments().getString("results");

        MainActivity.getActivity().Logger("Conformation results=" + results);

        String packageName = MainActivity.getActivity().getPackageName();

        // Digits for year, month, day, hour and minute, joined into cartID so each submission gets
        // its own order id.
        String timeStamp = new SimpleDateFormat("yyyyMMddhhmm").format(new Date());

        CartClass cl = new CartClass(MainActivity.getActivity());
        cartID = cl.getCartID(MainActivity.getActivity());

        // Each known app package appends its own suffix; for an unlisted package cartID stays the
        // bare stored cart id.
        if (packageName.equals("com.Franchiseopportunities.OwnAFranchise")) {
            cartID = cartID + "-" + timeStamp + "-a-FO";
        } else if (packageName.equals("gator.franchise")) {
            cartID = cartID + "-" + timeStamp + "-a-FG";
        } else if (packageName.equals("ent.dom.franchise.advantage")) {
            cartID = cartID + "-" + timeStamp + "-a-FA";
        } else if (packageName.equals("com.galnefen.FranchiseCost")) {
            cartID = cartID + "-" + timeStamp + "-a-FCost";
        } else if (packageName.equals("com.galnefen.businessforsale")) {
            cartID = cartID + "-" + timeStamp + "-a-FO";
        } else if (packageName.equals("solutions.franchise")) {
            cartID = cartID + "-" + timeStamp + "-a-FS";
        } else if (packageName.equals("com.franchise.MyFranchise")) {
            cartID = cartID + "-" + timeStamp + "-a-FCom";
        } else if (packageName.equals("com.galnefen.smallBusinessStartup")) {
            cartID = cartID + "-" + timeStamp + "-a-SBS";
        }

        // Counts successful franchises. The count becomes the AppsFlyer and Facebook revenue, the
        // Target order total, and the amount added to the stored lead count.
        int[] successCount = {0};
        // Unlike fboExcludeString, this holds only successful fbo_ids and becomes the
        // purchased-product list of the Target request.
        String productIds = "";
        int leadCount = 0;
        try {
            JSONObject jsonObj = new JSONObject(results);

            // getString throws JSONException when a key is missing, so "status", "message",
            // "lead_id" and "franchises" must all be present for anything below to run.
            String status = jsonObj.getString("status");
            String messageHeader = jsonObj.getString("message");

            String lead_id = jsonObj.getString("lead_id");
            MainActivity.getActivity().Logger("messageHeader=" + messageHeader);

            JSONArray jsonArray = jsonObj.getJSONArray("franchises");

            // Holds one Lead per reply entry, at the same index as the JSON entry.
            Lead[] leadItems = new Lead[jsonArray.length()];

            CartClass cc = new CartClass(MainActivity.getActivity());

            new InquiryHistoryClass(MainActivity.getActivity());
            LeadFormClass lc = new LeadFormClass();

            // Compared with two fixed test addresses so that those submissions send no per-item or
            // aggregate tracking events.
            String email = lc.getLastLeadEmail(MainActivity.getActivity());

            // A franchise without its own lead_id keeps the last one seen
            String lead_id2 = lead_id;

            for (int i=0; i<jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                String franName = obj.getString("franname");

                // Keeps only letters, digits and spaces, so "A-1 Pizza/Co." becomes "A1 PizzaCo".
                // This keeps the name free of the ";" and "," that separate productString and
                // franList.
                franName = franName.replaceAll("[^a-zA-Z0-9 ]+", "");
                franName = franName.replace("-", "");
                franName = franName.replace("/", "");

                // These four keys are required on every entry; a missing one throws and stops the
                // whole loop.
                String investment_level = obj.getString("investment_level");
                String franStatus = obj.getString("status");
                String fbo_id = obj.getString("fbo_id");

                String rate = obj.getString("rate");

                // Read per entry; the exact text "true" adds event9 to that entry's product
                // string.
                String newsLetter = lc.getNewsLetter(MainActivity.getActivity());

                MainActivity.getActivity().Logger("newsLetter=" + newsLetter);

                // Pattern ".###" gives at most three decimals and no forced leading zero. A rate
                // of "45" becomes 4.5 and formats as "4.5"; "5" becomes 0.5 and formats as ".5".
                DecimalFormat df = new DecimalFormat(".###");

                double rate2;

                if (rate != null) {
                    // A non-numeric rate falls back to 0 instead of aborting the entry.
                    try {
                        rate2 = Double.parseDouble(rate);
                    } catch (NumberFormatException nfe) {
                        rate2 = 0.0f;
                    }
                } else {
                    rate2 = 0.0f;
                }

                double dbRate = rate2 / 10.0;

                String rateString = df.format(dbRate);

                String siteID = "";

                // site_id is optional. Values "4" to "7" set the shared static MainActivity.evar6
                // code. Any other value, or a missing key, leaves evar6 as it was, possibly set by
                // an earlier entry. A missing site_id leaves siteID empty, so eVar16 becomes "."
                // followed by the lead id.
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
                    lead_id2 = obj.getString("lead_id");
                    if (lead_id2 != null) {
                        lead_id2 = obj.getString("lead_id");
                    }
                }

                String message = "";

                // Non-success entries also require a "message" key, which is stored on the Lead
                // and passed to the cart as the failure reason.
                if (franStatus.equals("success")) {

                    leadItems[i] = new Lead();

                    leadItems[i].setFranName(franName);
                    leadItems[i].setInvestmentLevel(investment_level);
                    leadItems[i].setStatus(franStatus);
                    leadItems[i].setFBOID(fbo_id);
                } else {
                    message = obj.getString("message");

                    leadItems[i] = new Lead();

                    leadItems[i].setFranName(franName);
                    leadItems[i].setInvestmentLevel(investment_level);
                    leadItems[i].setStatus(franStatus);
                    leadItems[i].setFBOID(fbo_id);
                    leadItems[i].setMessage(message);

                    if (message.contains("investment")) {
                        hasFail = true;
                    }

                }

                // The comma choice uses the loop index, not the string's emptiness, so the first
                // entry is never prefixed with a comma.
                if (i == 0) {
                    fboExcludeString = fboExcludeString + fbo_id;
                } else {
                    fboExcludeString = fboExcludeString + "," + fbo_id;
                }

                MainActivity.getActivity().Logger("franName=" + franName);
                MainActivity.getActivity().Logger("investment_level=" + investment_level);
                MainActivity.getActivity().Logger("franStatus=" + franStatus);
                MainActivity.getActivity().Logger("fbo_id=" + fbo_id);

                Boolean webSuccess = franStatus.equals("success");

                if (webSuccess) {


                    if (franList.equals("")) {
                        franList = franList + franName;
                    } else {
                        franList = franList + "," + franName;
                    }
                    if (productIds.equals("")) {
                        productIds = productIds + fbo_id;
                    } else {
                        productIds = productIds + "," + fbo_id;
                    }

                    // With fbo_id 12, name "Acme", rate "4.5", site 5 (evar6 "FO"), lead 99 and no
                    // newsletter, the entry is
                    // "12;Acme;;4.5;event10=1|event11=1;eVar6=FO|eVar16=5.99". Success entries
                    // carry event11; the other branches use event12.
                    if (newsLetter.equals("true")) {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event11=1|event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    } else {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event11=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    }
                    // A comma follows every entry except the one at the last index of the reply,
                    // and since every branch appends an entry, the list never ends with a comma.
                    if (jsonArray.length() - 1 > i) {
                        productString = productString + ",";
                    }

                    // The sent franchise is recorded as a "Lead" with an empty message and taken
                    // out of the cart, so the cart reload further down no longer includes it.
                    cc.removeFromCartLead(fbo_id, MainActivity.getActivity(),"Lead","");
                    cc.removeFromCart2(fbo_id, MainActivity.getActivity());

                    successCount[0]++;

                    if (email.equals("test@test.com") || email.equals("app.test@example.com")) {

                    } else {

                        // The date is formatted in English as year-month-day and sent as
                        // "start_date" with the lead id as transaction id and a value of 1 per
                        // franchise.
                        Calendar cal = Calendar.getInstance();
                        Date today = cal.getTime();

                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                        String sDate = dateFormat.format(today);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fbo_id);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, franName);
                        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, lead_id2);
                        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
                        bundle.putString("start_date", sDate);
                        mFirebaseAnalytics.logEvent("lead_submission", bundle);

                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put(AFInAppEvents.REVENUE, 1);
                        eventValue.put(AFInAppEvents.CONTENT_TYPE, "app_lead");
                        eventValue.put(AFInAppEvents.CONTENT_ID, fbo_id);
                        eventValue.put(AFInAppEvents.CURRENCY, "USD");
                        eventValue.put(AFInAppEvents.RECEIPT_ID, lead_id2);
                        eventValue.put(AFInAppEvents.CONTENT, franName);
                        // AppsFlyer receives one purchase per successful franchise, with revenue 1
                        // USD and the entry's lead id as receipt.
                        AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), AFInAppEvents.PURCHASE, eventValue);

                        // The Facebook purchase event is sent only for this package, which is also
                        // the only case where logger was created.
                        if (packageName.equals("com.galnefen.smallBusinessStartup")) {
                            Bundle parameters = new Bundle();
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "app_lead");
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, fbo_id);
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, franName);
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                            parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, lead_id2);
                            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, 1, parameters);
                        }
                    }
                    if (!noFails) {
                        noFails = false;
                    } else {
                        noFails = true;
                    }
                } else if (franStatus.equals("duplicate")) {
                    if (franList.equals("")) {
                        franList = franList + franName;
                    } else {
                        franList = franList + "," + franName;
                    }

                    if (newsLetter.equals("true")) {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event12=1|event9=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    } else {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event12=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    }
                    if (jsonArray.length() - 1 > i) {
                        productString = productString + ",";
                    }

                    cc.removeFromCartLead(fbo_id,MainActivity.getActivity(),"Lead_Fail",message);
                    cc.removeFromCart2(fbo_id, MainActivity.getActivity());
                    noFails = false;
                } else {
                    if (franList.equals("")) {
                        franList = franList + franName;
                    } else {
                        franList = franList + "," + franName;
                    }

                    if (newsLetter.equals("true")) {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event12=1|event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    } else {
                        productString = productString + fbo_id + ";" + franName + ";;" + rateString + ";event10=1|event12=1;eVar6=" + MainActivity.evar6 + "|eVar16=" + siteID + "." + lead_id2;
                    }
                    if (jsonArray.length() - 1 > i) {
                        productString = productString + ",";
                    }

                    cc.removeFromCartLead(fbo_id, MainActivity.getActivity(),"Lead_Fail",message);
                    noFails = false;
                }
            }


            // Aggregate events for the whole form: with 3 successful franchises out of 5,
            // AppsFlyer "form_submission" gets revenue 3 and quantity 1.
            if (email.equals("test@test.com") || email.equals("app.test@example.com")) {

            } else {

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AFInAppEvents.REVENUE, successCount[0]);
                eventValues.put(AFInAppEvents.QUANTITY, 1);
                eventValues.put(AFInAppEvents.CONTENT_TYPE, "form_submission");
                eventValues.put(AFInAppEvents.CURRENCY, "USD");
                AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "form_submission", eventValues);

                // The Facebook purchase amount and the "APP QUALIFIED LEADS" value both equal the
                // success count, for example 3.
                BigDecimal bg = new BigDecimal(successCount[0]);
                if (packageName.equals("com.galnefen.smallBusinessStartup")) {
                    logger.logPurchase(bg, Currency.getInstance("USD"));
                    logger.logEvent("APP QUALIFIED LEADS", Double.parseDouble(String.valueOf(successCount[0])));
                }
            }

                // History is refreshed and the cart id reset only after every franchise has been
                // handled.
                MainActivity.getActivity().updateInquiryHistory();

                // Runs after cartID was captured on the field, so the analytics below still report
                // the id this reply belongs to.
                cl.resetCartID(getActivity());

            // Exactly one of the two layers is shown, chosen by hasFail.
            LinearLayout successLayer = (LinearLayout)v.findViewById(R.id.success_layer);
            LinearLayout failLayer = (LinearLayout)v.findViewById(R.id.fail_layer);

                   if (!hasFail) {
                       successLayer.setVisibility(View.VISIBLE);
                       failLayer.setVisibility(View.GONE);
                   } else {
                       successLayer.setVisibility(View.GONE);
                       failLayer.setVisibility(View.VISIBLE);
                   }

            TextView successBtn = (TextView)v.findViewById(R.id.successBtn);
            TextView failBtn = (TextView)v.findViewById(R.id.failBtn);
            RelativeLayout blocker = (RelativeLayout)v.findViewById(R.id.blocker);
            TextView closeBtn = (TextView)v.findViewById(R.id.closeBtn);

            // Clears the whole back stack, logs a blocker click, then asks MainActivity for
            // similar franchises excluding every id in this reply. The blocker listener below does
            // the same.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("eVar26", MainActivity.prefix + " click Recommend Results");
                    eventValue.put("eVar27", " click Blocker");
                    eventValue.put("eVar28", evar28);

                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Blocker", eventValue);

                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Same navigation as the close button but logs no analytics event.
            successBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Resubmits the cart as one "Multi" lead using the last saved form values. The network
            // calls are asynchronous, so the ReSubmit event and findSimFrans below run before any
            // reply arrives.
            failBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeadFormClass lfc = new LeadFormClass();
                    String firstName = lfc.getLastLeadFirstName(MainActivity.getActivity());
                    String lastName = lfc.getLastLeadLastName(MainActivity.getActivity());
                    String email = lfc.getLastLeadEmail(MainActivity.getActivity());
                    String zipcode = lfc.getLastLeadZipcode(MainActivity.getActivity());
                    String phone = lfc.getLastLeadPhone(MainActivity.getActivity());
                    String investmentLevel = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
                    String newsletter = lfc.getNewsLetter(MainActivity.getActivity());
                    String address = lfc.getLastAddress(MainActivity.getActivity());
                    String country = lfc.getLastLeadCountry(MainActivity.getActivity());
                    CartClass cart = new CartClass(MainActivity.getActivity());
                    // Read at click time, so it reflects the cart after this screen's removals and
                    // reload.
                    final String cartString = cart.getCart();
                    final String[] ids = cartString.split(",");

                    int cartCount = ids.length;

                    CartClass cl = new CartClass(MainActivity.getActivity());
                    cl.getCartMaxValue(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject results) {

                            // A null result ends the callback silently: nothing is submitted and
                            // no alert is shown.
                            if (results != null) {

                                try {
                                    JSONArray njArray = results.getJSONArray("results");

                                    MainActivity.getActivity().Logger("cart results=" + njArray.toString());

                                    // Finds the largest MinCapital in the cart: "$150,000" becomes
                                    // "150000" before comparing. Only the exact text "N/A" is
                                    // skipped; every other value must parse as an int. The
                                    // maximum, or "0" if none parsed, is submitted as the
                                    // investment level.
                                    String maxString = "0";

                                    for (int i=0; i<njArray.length(); i++) {

                                        JSONObject jobject3 = njArray.getJSONObject(i);
                                        String mincapital = jobject3.getString("MinCapital");

                                        mincapital = mincapital.replace("$","");
                                        mincapital = mincapital.replace(",","");

                                        if (!mincapital.equals("N/A")) {
                                            if (Integer.parseInt(maxString) < Integer.parseInt(mincapital)) {
                                                maxString = mincapital;
                                            }
                                        }
                                    }

                                    try {
                                        LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), firstName, lastName,
                                                email, zipcode, phone, maxString, newsletter, cartString, "", address, "Multi",country, "", "0", new LeadFormClass.LeadClassCallback() {
                                                    @Override
                                                    public void perform(Boolean status, JSONObject results) {

                                                        // On success a non-null reply goes to leadResults,
                                                        // which rebuilds this screen. On failure the cart id
                                                        // is reset, a retry dialog appears unless the
                                                        // activity is finishing, and a no-connection event
                                                        // is logged.
                                                        if (status) {
                                                            if (results != null) {
                                                                leadResults(results.toString());
                                                            }
                                                        } else {
                                                            cart.resetCartID(getActivity());

                                                            if (!MainActivity.getActivity().isFinishing() && !MainActivity.getActivity().isFinishing()) {
                                                                new AlertDialog.Builder(MainActivity.getActivity())
                                                                        .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                            }
                                                                        })
                                                                        .show();
                                                            }

                                                            HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                                            eventValue.put("eVar26", MainActivity.prefix + " Error No Connection");
                                                            eventValue.put("eVar27", " Error No Connection");
                                                            MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", eventValue);
                                                        }
                                                    }
                                                });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

                    // Logged immediately on click, independent of whether the resubmission later
                    // succeeds.
                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("eVar26", MainActivity.prefix + " click ReSubmit");
                    eventValue.put("eVar27", " click ReSubmit");
                    eventValue.put("eVar28", evar28);

                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click ReSubmit", eventValue);

                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // The transparent blocker behaves like the close button: it pops everything, logs a
            // blocker click and shows similar franchises.
            blocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("eVar26", MainActivity.prefix + " click Recommend Results");
                    eventValue.put("eVar27", " click Blocker");
                    eventValue.put("eVar28", evar28);

                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Blocker", eventValue);

                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Empties the stored "cartID" preference in "FranCostPref" after resetCartID has run.
            SharedPreferences cartprefs = MainActivity.getActivity().getSharedPreferences(
                    "FranCostPref", Context.MODE_PRIVATE);
            Editor cartprefEditor = cartprefs.edit();

            cartprefEditor.putString("cartID", "");
            cartprefEditor.commit();

            // The cart is read after this reply's sent and duplicate franchises were removed, so
            // only the remaining items are reloaded.
            final String cartString = cc.getCart();

            // An empty cart skips the reload. Otherwise, "12,34" splits into two ids that are sent
            // in one getMyListResults request.
            if (cartString.length()>0) {
                final String[] array = cartString.split(",");

                int cartCount = array.length;

                // Re-adds each returned franchise through addCartService, passing its position in
                // the results as a string and a name cleaned the same way as franName.
                SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartString, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject result) {

                        if (result != null) {
                            MainActivity.getActivity().Logger("getMyListResults=" + result);

                            try {
                                JSONArray jArray = result.getJSONArray("results");

                                for (int x=0; x<jArray.length(); x++) {
                                    JSONObject jobject = jArray.optJSONObject(x);
                                    MainActivity.getActivity().Logger("getMyListResultsjsonObject=" + jobject);

                                    String fboid = jobject.getString("fbo_id");
                                    String cartName = jobject.getString("FranName");
                                    cartName = cartName.replaceAll("[^a-zA-Z0-9 ]+", "");
                                    String cartMinCap = jobject.getString("MinCapital");

                                    cc.addCartService(MainActivity.getActivity(),fboid,cartName,cartMinCap,x+"");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Everything below runs even if parsing failed, using the values gathered before the
        // exception.
        MainActivity.getActivity().Logger("NoFails=" + noFails);

        LeadFormClass lc = new LeadFormClass();

        String email = lc.getLastLeadEmail(MainActivity.getActivity());

        String lastLeadInvestmentId = lc.getLastLeadInvestmentId(MainActivity.getActivity());
        String lastLeadTimeFrame = lc.getLastLeadTimeFrame(MainActivity.getActivity());

        IPFinder ipf = new IPFinder();
        ipf.getLat(MainActivity.getActivity());
        ipf.getLong(MainActivity.getActivity());

        // Context data for the confirmation page view. The events list is fixed, while products,
        // eVar1 and eVar4 come from the strings built in the loop.
        HashMap<String, Object> contextData = new HashMap<String, Object>();

        contextData.put("&&events", "event2,event13,event10,event11,event12,event9");
        contextData.put("&&products", productString);

        contextData.put("eVar1", franList);
        contextData.put("eVar4", this.cartID);
        contextData.put("eVar7", "Multi-form");
        contextData.put("eVar8", "");
        contextData.put("eVar9", email);
        contextData.put("eVar10", "");
        contextData.put("eVar11", "");
        contextData.put("eVar12", lastLeadInvestmentId);
        contextData.put("eVar14", lastLeadTimeFrame);
        contextData.put("form.state", "");
        contextData.put("form.zip", "");
        contextData.put("purchase", "1");
        contextData.put("eVar26", MainActivity.prefix + " Lead Confirmation: Multi Lead");
        contextData.put("eVar27", " Lead Confirmation");

        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Lead Confirmation: Multi Lead", contextData);

        // Order id is the suffixed cartID, total is the success count as text, and purchased ids
        // are the comma-joined successful fbo_ids.
        TargetLocationRequest targetRequest = Target.createOrderConfirmRequest("appFormSubmit", cartID, String.valueOf(successCount[0]), productIds, null);

        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        SharedPreferences prefs2 = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Editor prefEditor2 = prefs2.edit();

        // LeadCountDate is "count,timestamp"; its first field must be an integer string, because
        // Integer.parseInt throws on anything else, including an empty value. With "4,..." and 3
        // successes, 7 plus a new yyyyMMdd_HHmmss stamp is saved.
        String[] lastCountArray = MainActivity.getActivity().LeadCountDate.split(",");

        if (lastCountArray[0] != null) {
            String leadCountString = lastCountArray[0];
            leadCount = Integer.parseInt(leadCountString) + successCount[0];
            MainActivity.getActivity().Logger("lastCount=" + leadCountString + "/currentCount=" + successCount[0] + "/newTotal=" + leadCount);
        } else {
            leadCount = successCount[0];
        }

        prefEditor2.putString("LeadCountDate", leadCount + "," + ts);
        prefEditor2.commit();

        // The in-memory copy is updated with the same text so that the next confirmation adds to
        // the new total.
        MainActivity.getActivity().LeadCountDate = leadCount + "," + ts;

        MainActivity.getActivity().Logger("Target=orderId=" + cartID + ",orderTotal=" + String.valueOf(successCount[0]) + ",productPurchasedId=" + productIds);

        // Both calls send the same request with an empty callback, so Target's response is
        // ignored.
        if (email.equals("test@test.com")) {
            Target.loadRequest(targetRequest, new Target.TargetCallback<String>() {
                @Override
                public void call(final String response) {

                }
            });

        } else {
            Target.loadRequest(targetRequest, new Target.TargetCallback<String>() {
                @Override
                public void call(final String response) {

                }
            });

        }

        // Set to true every time this screen is created, whatever the outcome of the submission.
        SharedPreferences firstLeadPref = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Editor firstLeadPrefEditor = firstLeadPref.edit();

        firstLeadPrefEditor.putBoolean("firstLead", true);
        firstLeadPrefEditor.commit();

        return v;
    }

        /**
         * The count is read once before popping, and each popBackStack call queues one
         * asynchronous pop, so exactly that many entries are removed.
         */
        public void closeAll(){
        FragmentManager fm = getFragmentManager();
            int size = fm.getBackStackEntryCount();
            for (int i = 0; i <size; ++i) {
            fm.popBackStack();
            }
        }

    /**
     * Called with the resubmission reply. On "success" it clears the back stack and puts a fresh
     * instance, given the reply under "results", in fragment_container with tag
     * "conformationMuti". Any other status shows CustomAlerts type 0, and malformed JSON is only
     * printed.
     */
    public void leadResults(String result) {

        MainActivity.getActivity().Logger("results=" + result);

        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("status");

            MainActivity.getActivity().Logger("status=" + status);


            if (status.equals("success")) {

                final FragmentManager manager = getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction ft = manager.beginTransaction();

                // replace the FrameLayout with new Fragment

                ConformationFragmentMuti3 frag = new ConformationFragmentMuti3();
                Bundle bundle = new Bundle();
                bundle.putString("results", result);
                frag.setArguments(bundle);

                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);

                ft.replace(R.id.fragment_container, frag, "conformationMuti");
                ft.addToBackStack("conformationMuti");
                // Allows the commit even when the activity state is already saved, since this runs
                // from a network callback that may arrive late.
                ft.commitAllowingStateLoss();
            } else {
                int[] alertType = {0};

                CustomAlerts anAlert = new CustomAlerts();
                anAlert.setAlert(MainActivity.getActivity(), alertType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Forwards the uri to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a ClassCastException naming the activity when the host does not implement
     * the listener interface.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Estimates the diagonal in inches from pixels and dpi: 1200x1920 at 240 dpi gives 5 and 8
     * inches, about 9.43, so true; 1080x1920 at 420 dpi gives about 5.25, so false. Any error
     * returns false.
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
            return false;
        }
    }

}
