/*
 * Sends lead-form, personalization and newsletter data to PHP endpoints under
 * MainActivity.urlPrefix with Volley, fetches lookup lists such as states and investment values,
 * and keeps the most recently submitted lead in the "FranCostPref" shared preferences. Most
 * network methods check connectivity, build one StringRequest, queue it on a freshly created
 * RequestQueue and report through LeadClassCallback: true with the parsed JSON when the reply
 * parses, false with null otherwise. submitLead writes the lead through saveLastLead, and the
 * getLast... getters read those same keys back, while validateLead, submitLead and personalize
 * send the stored "cartID" as the session id. Most methods reach MainActivity.getActivity() for
 * logging, flags and analytics, so that activity must exist before they run.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galnefen.fboapps.MainActivity;

import priteRex.Objects.Config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every member is static except most of the last-lead getters, which are instance
 * methods and so need a LeadFormClass object even though they use no instance state.
 */
public class LeadFormClass
{
    /**
     * Shared result channel for the request methods. In the code below, success is true only when
     * the server reply parsed as a JSON object, and jObj is null every time success is false.
     */
    public interface LeadClassCallback
    {
        void perform(Boolean success, JSONObject jObj);
    }
    /**
     * Posts the form fields to form-validator.php so the server can check them before a real
     * submission. The result reaches classCallback later from Volley's response delivery, or, when
     * offline, synchronously before this method returns.
     */
    public static void validateLead(final Context context, Activity activity, final String firstName, final String lastName, final String email,
                                    final String zipcode, final String phone, final String investmentId,
                                    final String newsLetter,final String FBOList, final String timeFrame,final String address,final String leadType,final String country,final String state,LeadClassCallback classCallback)
    {
        // The cart id stored under "cartID" becomes session_id; when nothing was stored yet it is
        // the empty default from getString.
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String cartID = FranCostPref.getString("cartID", "");
        String lrqString = null;
        // The lrq flag on MainActivity is turned into the text "1" or "0", which is what both the
        // logged JSON and the form params carry.
        if(MainActivity.getActivity().lrq)
        {
            lrqString="1";
        }
        else
        {
            lrqString="0";
        }
        // This JSONObject mirrors the form fields but is only written to the log; the request body
        // comes from getParams below. On Android a put with a null value removes the key, so a
        // null field is simply missing from the logged JSON.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("firstname", firstName);
            jsonBody.put("lastname", lastName);
            jsonBody.put("email", email);
            jsonBody.put("zipcode", zipcode);
            jsonBody.put("phone", phone);
            jsonBody.put("investment", investmentId);
            jsonBody.put("newsletter", newsLetter);
            jsonBody.put("fbolist", FBOList);
            jsonBody.put("timeframe", timeFrame);
            jsonBody.put("address1", address);
            jsonBody.put("lead_type", leadType);
            jsonBody.put("country", country);
            jsonBody.put("preferred_state", state);
            jsonBody.put("type", "");
            jsonBody.put("session_id", cartID);
            jsonBody.put("franSwitch", "1");
            jsonBody.put("version", "2");
            jsonBody.put("allClients", "1");
            jsonBody.put("lrq", lrqString);
            jsonBody.put("app_version", "4.4.5");
            jsonBody.put("source_type", "android");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        MainActivity.getActivity().Logger("leadJson="+jsonBody);
        // The logged URL glues the JSON text on as a query string for reading only; the request
        // itself is a POST to form-validator.php with form fields.
        MainActivity.getActivity().Logger("validateLeadURL="+MainActivity.urlPrefix+"form-validator.php?"+jsonBody.toString());
        // Config.isNetworkAvailable decides between queuing the request and failing at once; it is
        // a separate check from the private isNetworkAvailable in this class.
        if (Config.isNetworkAvailable(context))
        {
            // lrqString is assigned in two branches, so it is not effectively final and the
            // anonymous request class cannot capture it; getParams reads this final copy instead.
            final String finalLrqString = lrqString;
            // StringRequest hands back the raw reply text; with Volley's default delivery both
            // listeners run on the main thread, so the callback may update views directly.
            StringRequest putReq = new StringRequest(com.android.volley.Request.Method.POST,
                    MainActivity.urlPrefix+"form-validator.php",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            MainActivity.getActivity().Logger("ValidResponse="+response);
                            try
                            {
                                // Any reply that is not a JSON object, such as an empty body, HTML
                                // or a JSON array, throws here and becomes a false result instead
                                // of reaching the caller.
                                JSONObject jObj = new JSONObject(response);
                                // JSON Success
                                classCallback.perform(true, jObj);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // JSON error
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley routes timeouts, connection failures and HTTP statuses
                            // outside 200 to 299 here, so a server error page never reaches the
                            // success listener.
                            VolleyLog.e("Error: " + error.getMessage());
                            classCallback.perform(false, null);
                        }
                    }
            ) {
                // Volley calls getParams when it encodes the POST body on its worker thread,
                // turning these pairs into URL-encoded form text; HashMap gives no fixed field
                // order, which form encoding does not need.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("firstname", firstName);
                    params.put("lastname", lastName);
                    params.put("email", email);
                    params.put("zipcode", zipcode);
                    params.put("phone", phone);
                    params.put("investment", investmentId);
                    params.put("newsletter", newsLetter);
                    params.put("fbolist", FBOList);
                    params.put("timeframe", timeFrame);
                    params.put("address1", address);
                    params.put("lead_type", leadType);
                    params.put("country", country);
                    params.put("preferred_state", state);
                    params.put("type", "");
                    params.put("session_id", cartID);
                    params.put("franSwitch", "1");
                    params.put("version", "2");
                    params.put("allClients", "1");
                    params.put("lrq", finalLrqString);
                    params.put("app_version", "4.4.5");
                    params.put("source_type", "android");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    // The request advertises a URL-encoded form body, matching how Volley encodes
                    // the getParams map.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            // Adding to the queue returns at once; the network call happens on the queue's own
            // threads, which newRequestQueue starts for this one request.
            mRequestQueue.add(putReq);
        }
        // user come from offline and not connected to internet
        else
        {
            // Offline, the false result arrives synchronously inside validateLead, so callers must
            // cope with the callback firing before the call returns.
            classCallback.perform(false, null);
        }
    }
    /**
     * Sends the full lead plus device details to leadmanagement2.php, then, if the private
     * connectivity check sees WIFI or MOBILE, saves the lead locally through saveLastLead. That
     * save runs right after queuing, before any reply, so the lead is stored even if the server
     * later rejects it or the request fails. context, activity and leadType must be non-null on
     * the online path.
     */
    public static void submitLead(final Context context, final Activity activity, final String firstName, final String lastName, final String email,
                                  final String zipcode, final String phone, final String investmentId,
                                  final String newsLetter,final String FBOList, final String timeFrame,final String address,final String leadType,final String country,final String state, final String guidant, LeadClassCallback classCallback) throws IOException
    {
        String lrqString = null;
        if(MainActivity.getActivity().lrq)
        {
            lrqString="1";
        }
        else
        {
            lrqString="0";
        }
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String cartID = FranCostPref.getString("cartID", "");
        // The device's Settings.Secure.ANDROID_ID is sent as udid alongside the model name from
        // Build.MODEL.
        final String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String model = Build.MODEL;
        // context is typed Context, so Java picks the Context overload of isTablet here; the value
        // is sent as "true" or "false".
        final String isTabletString = String.valueOf(isTablet(context));
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay();
        Point size = new Point();
        Display display1 = windowmanager.getDefaultDisplay();
        // Display.getSize fills size with the display size in pixels for the current orientation;
        // a portrait 1080 by 1920 screen gives resolution "1080*1920", and rotated it gives
        // "1920*1080".
        display1.getSize(size);
        final int width = size.x;
        final int height = size.y;
        String newsLetterString = "";
        // Only the exact string "true" turns into "1". Any other value, including null or "True",
        // is sent as "0".
        if("true".equals(newsLetter))
        {
            newsLetterString = "1";
        }
        else
        {
            newsLetterString = "0";
        }
        JSONObject jsonBody = new JSONObject();
        try
        {
            jsonBody.put("firstname", firstName);
            jsonBody.put("lastname", lastName);
            jsonBody.put("email", email);
            jsonBody.put("zipcode", zipcode);
            jsonBody.put("phone", phone);
            jsonBody.put("investment", investmentId);
            jsonBody.put("newsletter", newsLetterString);
            jsonBody.put("fbolist", FBOList);
            jsonBody.put("timeframe", timeFrame);
            jsonBody.put("address1", address);
            jsonBody.put("lead_type", leadType);
            jsonBody.put("country", country);
            jsonBody.put("preferred_state", state);
            jsonBody.put("session_id", cartID);
            jsonBody.put("franSwitch", "1");
            // Unlike validateLead, version here is the Android SDK level, for example "33" on
            // Android 13, while versionSwitch carries the fixed "2".
            jsonBody.put("version", String.valueOf(Build.VERSION.SDK_INT));
            jsonBody.put("allClients", "1");
            jsonBody.put("lrq", lrqString);
            jsonBody.put("udid", udid);
            jsonBody.put("device_type", "android");
            jsonBody.put("source", "android");
            jsonBody.put("device_name", model);
            jsonBody.put("isTablet", isTabletString);
            jsonBody.put("resolution", width + "*" + height);
            jsonBody.put("new_app", "yes");
            jsonBody.put("versionSwitch", "2");
            jsonBody.put("App_Version", "4.4.5");
            jsonBody.put("guidant", guidant);
            // The token is read now for the logged JSON; getParams reads MainActivity's token
            // again when Volley builds the body, so the sent value is whatever it holds at that
            // moment.
            jsonBody.put("token", MainActivity.getActivity().token);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        MainActivity.getActivity().Logger("leadJson="+jsonBody);
        String leadurl = MainActivity.urlPrefix+"leadmanagement2.php";
        MainActivity.getActivity().Logger("leadurl="+ leadurl);
        if (Config.isNetworkAvailable(context))
        {
            // Both strings are assigned in two branches, so final copies are needed for the
            // anonymous class to capture them.
            final String finalNewsLetterString = newsLetterString;
            final String finalLrqString = lrqString;
            StringRequest putReq = new StringRequest(com.android.volley.Request.Method.POST,
                    leadurl,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            MainActivity.getActivity().Logger("LeadResponse="+response);
                            try
                            {
                                JSONObject jObj = new JSONObject(response);
                                // JSON Success
                                classCallback.perform(true, jObj);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // JSON error
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Unlike validateLead, the error is not logged; the caller only sees
                            // false with null.
                            classCallback.perform(false, null);
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("firstname", firstName);
                    params.put("lastname", lastName);
                    params.put("email", email);
                    params.put("zipcode", zipcode);
                    params.put("phone", phone);
                    params.put("investment", investmentId);
                    params.put("newsletter", finalNewsLetterString);
                    params.put("fbolist", FBOList);
                    params.put("timeframe", timeFrame);
                    params.put("address1", address);
                    params.put("lead_type", leadType);
                    params.put("country", country);
                    params.put("preferred_state", state);
                    params.put("udid", udid);
                    params.put("device_type", "android");
                    params.put("source", "android");
                    params.put("version", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("device_name", model);
                    params.put("isTablet", isTabletString);
                    params.put("resolution", width + "*" + height);
                    params.put("new_app", "yes");
                    params.put("session_id", cartID);
                    params.put("franSwitch", "1");
                    params.put("versionSwitch", "2");
                    params.put("allClients", "1");
                    params.put("guidant", guidant);
                    params.put("App_Version", "4.4.5");
                    params.put("lrq", finalLrqString);
                    params.put("token", MainActivity.getActivity().token);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // The first attempt times out after 30000 ms; with one retry and multiplier 1 the
            // retry's timeout grows to 30000 + 30000 × 1 = 60000 ms, so an unresponsive server is
            // reported as failed after roughly 90 seconds.
            putReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1,
                    1f));

            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(putReq);
        }
        else
        {
            // Offline, this callback runs at once.
            classCallback.perform(false, null);
        }
        // This check uses the private isNetworkAvailable with activity rather than Config's check,
        // and it runs whatever the request above later returns; a null activity throws here.
        if(isNetworkAvailable(activity))
        {
            // All four branches log the same text and call saveLastLead with the same arguments,
            // so the tablet test and the "multi" comparison lead to the same outcome; leadType
            // must be non-null because equals is called on it.
            if(isTablet(activity))
            {
                if(leadType.equals("multi"))
                {
                    // The log shows the "1" or "0" newsletter string, but saveLastLead stores the
                    // raw newsLetter argument, such as "true", which is what getNewsLetter later
                    // returns.
                    MainActivity.getActivity().Logger("Last Lead= firstName="+firstName+
                            "lastName="+lastName+
                            "email="+email+
                            "zipcode="+zipcode+
                            "phone="+phone+
                            "investmentId="+investmentId+
                            "newsLetter="+newsLetterString+
                            "FBOList="+FBOList+
                            "timeFrame="+timeFrame+
                            "country"+country);
                    saveLastLead(context,firstName,lastName,email,zipcode,phone,investmentId,newsLetter,FBOList,timeFrame,address,leadType,country, state);
                }
                else
                {
                    MainActivity.getActivity().Logger("Last Lead= firstName="+firstName+
                            "lastName="+lastName+
                            "email="+email+
                            "zipcode="+zipcode+
                            "phone="+phone+
                            "investmentId="+investmentId+
                            "newsLetter="+newsLetterString+
                            "FBOList="+FBOList+
                            "timeFrame="+timeFrame+
                            "country"+country);
                    saveLastLead(context,firstName,lastName,email,zipcode,phone,investmentId,newsLetter,FBOList,timeFrame,address,leadType,country, state);
                }
            }
            else
            {
                if(leadType.equals("multi"))
                {
                    MainActivity.getActivity().Logger("Last Lead= firstName="+firstName+
                            "lastName="+lastName+
                            "email="+email+
                            "zipcode="+zipcode+
                            "phone="+phone+
                            "investmentId="+investmentId+
                            "newsLetter="+newsLetterString+
                            "FBOList="+FBOList+
                            "timeFrame="+timeFrame+
                            "country"+country);
                    saveLastLead(context,firstName,lastName,email,zipcode,phone,investmentId,newsLetter,FBOList,timeFrame,address,leadType,country, state);
                }
                else
                {
                    MainActivity.getActivity().Logger("Last Lead= firstName="+firstName+
                            "lastName="+lastName+
                            "email="+email+
                            "zipcode="+zipcode+
                            "phone="+phone+
                            "investmentId="+investmentId+
                            "newsLetter="+newsLetterString+
                            "FBOList="+FBOList+
                            "timeFrame="+timeFrame+
                            "country"+country);
                    saveLastLead(context,firstName,lastName,email,zipcode,phone,investmentId,newsLetter,FBOList,timeFrame,address,leadType,country,state);
                }
            }
        }
    }
    /**
     * Fetches the states list with a GET whose parameters are fixed in the URL. A reply reaches
     * the callback directly, but on a Volley error or when offline the callback fires only when
     * the user taps Continue in the dialog, and never if MainActivity is finishing, because then
     * no dialog is shown.
     */
    public static void getStates(final Context context, final Activity activity, LeadClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context))
        {
            String URL = MainActivity.urlPrefix+"searchservices_new.php?name=states&franSwitch=1&version=2";
            StringRequest searchDataRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // JSON Success
                        classCallback.perform(true, jObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON error
                        classCallback.perform(false, null);
                    }
                }
            },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // The finishing check is made on MainActivity.getActivity(), while the
                            // dialog itself is built on the passed activity.
                            if(!MainActivity.getActivity().isFinishing())
                            {
                                new AlertDialog.Builder(activity)
                                        .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                classCallback.perform(false, null);
                                            }
                                        }).show();
                            }
                            // The failure is reported to MainActivity.fragmentSiteCat with a
                            // message prefixed by MainActivity.prefix, whether or not a dialog was
                            // shown.
                            HashMap<String,String> omnitures = new HashMap<String,String>();
                            String error_message = MainActivity.prefix+" Error No Connection";
                            omnitures.put("eVar26",error_message);
                            omnitures.put("eVar27"," Error No Connection");
                            MainActivity.getActivity().fragmentSiteCat(error_message,omnitures);
                        }
                    }
            );
            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(searchDataRequest);
        }
        // user come from offline and not connected to internet
        else
        {
            // The offline path mirrors the error listener but runs synchronously, so the dialog
            // opens before getStates returns.
            if(!MainActivity.getActivity().isFinishing())
            {
                new AlertDialog.Builder(activity)
                        .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                classCallback.perform(false, null);
                            }
                        }).show();
            }
            HashMap<String,String> omnitures = new HashMap<String,String>();
            String error_message = MainActivity.prefix+" Error No Connection";
            omnitures.put("eVar26",error_message);
            omnitures.put("eVar27"," Error No Connection");
            MainActivity.getActivity().fragmentSiteCat(error_message,omnitures);
        }
    }
    /**
     * Fetches the lead-form search values with a GET and follows the same result and dialog rules
     * as getStates. It differs only in that the error listener skips the dialog, and so the
     * callback, when activity is null.
     */
    public static void getInvestment(final Context context,final Activity activity, LeadClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context))
        {
            String URL = MainActivity.urlPrefix+"searchservices_new.php?name=get_search_values&type=leadform&franSwitch=1&version=2";
            MainActivity.getActivity().Logger("getInvestment URL="+URL);
            StringRequest searchDataRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // JSON Success
                        classCallback.perform(true, jObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON error
                        classCallback.perform(false, null);
                    }
                }
            },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // With a null activity only the analytics report below runs, so the
                            // caller receives no callback for this failure.
                            if(activity != null )
                            {
                                if(!MainActivity.getActivity().isFinishing())
                                {
                                    new AlertDialog.Builder(activity)
                                            .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    classCallback.perform(false, null);
                                                }
                                            }).show();
                                }
                            }
                            HashMap<String,String> omnitures = new HashMap<String,String>();
                            String error_message = MainActivity.prefix+" Error No Connection";
                            omnitures.put("eVar26",error_message);
                            omnitures.put("eVar27"," Error No Connection");
                            MainActivity.getActivity().fragmentSiteCat(error_message,omnitures);
                        }
                    }
            );
            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(searchDataRequest);
        }
        // user come from offline and not connected to internet
        else
        {
            // Unlike the error listener above, this offline path builds the dialog on activity
            // without a null check.
            if(!MainActivity.getActivity().isFinishing())
            {
                new AlertDialog.Builder(activity)
                        .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                classCallback.perform(false, null);
                            }
                        }).show();
            }
            HashMap<String,String> omnitures = new HashMap<String,String>();
            String error_message = MainActivity.prefix+" Error No Connection";
            omnitures.put("eVar26",error_message);
            omnitures.put("eVar27"," Error No Connection");
            MainActivity.getActivity().fragmentSiteCat(error_message,omnitures);
        }
    }
    /**
     * Estimates the physical screen diagonal in inches by dividing pixel counts by dots per inch
     * on each axis and combining them with Pythagoras.
     */
    public static boolean isTablet(Activity activity)
    {
        try
        {
            // Compute screen size
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // For a 1080 by 1920 phone at 440 dpi: width 1080/440 ≈ 2.45 in and height 1920/440 ≈
            // 4.36 in.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Continuing the phone example, sqrt(2.45² + 4.36²) ≈ 5.0, below 6.6, so false; a 1200
            // by 1920 screen at 213 dpi gives about 5.63 and 9.01 in, a diagonal near 10.6, so
            // true.
            double size = Math.sqrt(Math.pow(screenWidth, 2) +Math.pow(screenHeight, 2));
            // Screens with a diagonal of at least 6.6 inches count as tablets
            return size >= 6.6;
        }
        catch(Throwable t)
        {
            // Any failure, including a null activity, counts as not a tablet.
            return false;
        }
    }
    /**
     * Overwrites the single stored last lead with these thirteen values in "FranCostPref"; nothing
     * keeps earlier leads. A null value passed to putString removes that key, so its getter then
     * returns "".
     */
    public static void saveLastLead(Context context,String firstName,String lastName,String email,String zipcode,String phone,String investmentId,String newsLetter,String FBOSystem,String timeFrame,String address,String leadType,String country, String stateLead)
    {
        MainActivity.getActivity().Logger("Save Address="+address);
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = FranCostPref.edit();
        editor.putString("firstName", firstName);
        editor.putString("lastName", lastName);
        editor.putString("email", email);
        editor.putString("zipcode", zipcode);
        editor.putString("phone", phone);
        editor.putString("investmentId", investmentId);
        editor.putString("newsLetter", newsLetter);
        editor.putString("FBOList", FBOSystem);
        editor.putString("timeFrame", timeFrame);
        editor.putString("address", address);
        editor.putString("leadType", leadType);
        editor.putString("country", country);
        editor.putString("stateLead", stateLead);
        // commit writes to disk synchronously on the calling thread before returning; its boolean
        // success result is ignored.
        editor.commit();
    }
    /**
     * Returns the first name saved by saveLastLead, or "" when no lead has been saved; it reads
     * the preference twice, once for the log and once for the result.
     */
    public String getLastLeadFirstName(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("firstName="+FranCostPref.getString("firstName", ""));
        return FranCostPref.getString("firstName", "");
    }
    public String getLastLeadLastName(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("lastName="+FranCostPref.getString("lastName", ""));
        return FranCostPref.getString("lastName", "");
    }
    /**
     * Static, unlike most sibling getters, so it can be called without an instance; it returns ""
     * when no email was saved.
     */
    public static String getLastLeadEmail(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("email="+FranCostPref.getString("email", ""));
        return FranCostPref.getString("email", "");
    }
    public String getLastLeadPhone(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("phone="+FranCostPref.getString("phone", ""));
        return FranCostPref.getString("phone", "");
    }
    public String getLastLeadZipcode(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("zipcode="+FranCostPref.getString("zipcode", ""));
        return FranCostPref.getString("zipcode", "");
    }
    /**
     * Returns the investment id exactly as the caller passed it to saveLastLead.
     */
    public String getLastLeadInvestmentId(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("investmentId="+FranCostPref.getString("investmentId", ""));
        return FranCostPref.getString("investmentId", "");
    }
    public String getLastLeadTimeFrame(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("timeFrame="+FranCostPref.getString("timeFrame", ""));
        return FranCostPref.getString("timeFrame", "");
    }
    public String getLastLeadCountry(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("country="+FranCostPref.getString("country", ""));
        return FranCostPref.getString("country", "");
    }
    /**
     * The state is stored under "stateLead", not "preferred_state" as in the requests.
     */
    public String getLastLeadState(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("stateLead="+FranCostPref.getString("stateLead", ""));
        return FranCostPref.getString("stateLead", "");
    }
    public String getLastAddress(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("address="+FranCostPref.getString("address", ""));
        return FranCostPref.getString("address", "");
    }
    /**
     * The stored value is "true" for an opt-in, from saveLastLead or setNewsLetter.
     */
    public static String getNewsLetter(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("newsLetter="+FranCostPref.getString("newsLetter", ""));
        return FranCostPref.getString("newsLetter", "");
    }
    /**
     * Replaces only the saved email and leaves the other lead fields as they were; the log shows
     * the old email because it is read before the edit.
     */
    public static void setLastLeadEmail(Context context,String email)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("email="+FranCostPref.getString("email", ""));
        SharedPreferences.Editor editor = FranCostPref.edit();
        editor.putString("email", email);
        editor.commit();
    }
    /**
     * Stores the text "true".
     */
    public static void setNewsLetter(Context context)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        MainActivity.getActivity().Logger("newsLetter="+FranCostPref.getString("newsLetter", ""));
        SharedPreferences.Editor editor = FranCostPref.edit();
        editor.putString("newsLetter", "true");
        editor.commit();
    }

    /**
     * Same diagonal calculation as the Activity overload; Java picks this one for arguments typed
     * as Context and the Activity one for arguments typed as Activity, so both must stay in step.
     */
    public static boolean isTablet(Context context)
    {
        try
        {
            // Compute screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +Math.pow(screenHeight, 2));
            // Screens with a diagonal of at least 6.6 inches count as tablets
            return size >= 6.6;
        }
        catch(Throwable t)
        {
            return false;
        }
    }
    /**
     * Returns true when at least one WIFI or MOBILE network reports connected; other types, such
     * as ETHERNET, are ignored and count as offline. Type names are compared case-insensitively,
     * and a null activity throws.
     */
    private static boolean isNetworkAvailable(Activity activity)
    {
        boolean wifiDataAvailable = false;
        boolean mobileDataAvailable = false;
        ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo returns one entry per network type the system knows, connected or not,
        // so each entry's isConnected decides the result.
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo)
        {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (netInfo.isConnected())
                {
                    wifiDataAvailable = true;
                }
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
            {
                if (netInfo.isConnected())
                {
                    mobileDataAvailable = true;
                }
            }
        }
        return wifiDataAvailable || mobileDataAvailable;
    }
    /**
     * Deletes the app's cache directory with everything in it; any exception is swallowed, so
     * callers get no signal of partial or failed deletion.
     */
    public static void deleteCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }
    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. The first child that
     * cannot be deleted stops the walk and returns false, leaving the remaining entries in place;
     * a null or missing path returns false without touching anything.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            // Reached only after every child was deleted, so the directory is empty at this point.
            return dir.delete();
        }
        else if(dir!= null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }
    /**
     * Fetches address data for the given fboList, which is appended to the query string without
     * URL encoding, so characters such as "&" or spaces change the request. The callback fires
     * only when a reply arrives; on a Volley error or when offline it never fires.
     */
    public static void getAddress(final String fboList,final Context context, LeadClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context))
        {
            MainActivity.getActivity().Logger("YRL="+MainActivity.urlPrefix+"addressCheck.php?fbolist="+fboList+"&version=2&allClients=1");
            StringRequest searchDataRequest = new StringRequest(com.android.volley.Request.Method.GET, MainActivity.urlPrefix+"addressCheck.php?fbolist="+fboList+"&version=2&allClients=1", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // JSON Success
                        classCallback.perform(true, jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON error
                        classCallback.perform(false, null);
                    }
                }
            },
                    new Response.ErrorListener()
                    {
                        // The empty error listener means a network failure produces no callback
                        // and no log entry.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(searchDataRequest);
        }
    }
    /**
     * Fetches the lead form id from getLeadform.php. As with getAddress, the callback fires only
     * when a reply arrives, never on a Volley error or when offline.
     */
    public static void getLeadFormID(final Context context, final Activity activity, LeadClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context))
        {
            MainActivity.getActivity().Logger("getLeadform URL="+ MainActivity.urlPrefix+"getLeadform.php?version=2");
            StringRequest searchDataRequest = new StringRequest(com.android.volley.Request.Method.GET, MainActivity.urlPrefix+"getLeadform.php?version=2", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        MainActivity.getActivity().Logger("leadformID="+jObj.toString());
                        // JSON Success
                        classCallback.perform(true, jObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON error
                        classCallback.perform(false, null);
                    }
                }
            },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                        }
                    }
            );
            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(searchDataRequest);
        }
    }
    /**
     * Posts contact details plus device data to personalize.php using snake_case names such as
     * first_name and zip_code. newsLetter is sent exactly as passed, without the "1" or "0"
     * mapping that submitLead applies.
     */
    public static void personalize(final Context context, final Activity activity, final String firstName, final String lastName, final String email,
                                   final String zipcode, final String phone, final String timeFrame,
                                   final String state,final String newsLetter, LeadClassCallback classCallback)
    {
        SharedPreferences FranCostPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String cartID = FranCostPref.getString("cartID", "");
        final String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String model = Build.MODEL;
        final String isTabletString = String.valueOf(isTablet(context));
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay();
        Point size = new Point();
        Display display1 = windowmanager.getDefaultDisplay();
        display1.getSize(size);
        final int width = size.x;
        final int height = size.y;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("first_name", firstName);
            jsonBody.put("last_name", lastName);
            jsonBody.put("email", email);
            jsonBody.put("zip_code", zipcode);
            jsonBody.put("phone", phone);
            jsonBody.put("timeframe", timeFrame);
            jsonBody.put("preferred_state", state);
            jsonBody.put("type", "");
            jsonBody.put("session_id", cartID);
            jsonBody.put("franSwitch", "1");
            jsonBody.put("version", "2");
            jsonBody.put("allClients", "1");
            // The newsletter value goes under the key "newletter", both here and in getParams.
            jsonBody.put("newletter", newsLetter);
            jsonBody.put("udid", udid);
            jsonBody.put("device_type", "android");
            jsonBody.put("source", "android");
            // This second put on "version" replaces the "2" set above, so the JSON ends with the
            // SDK level; the same happens in getParams, where the later map put wins.
            jsonBody.put("version", String.valueOf(Build.VERSION.SDK_INT));
            jsonBody.put("device_name", model);
            jsonBody.put("isTablet", isTabletString);
            jsonBody.put("resolution", width + "*" + height);
            jsonBody.put("new_app", "yes");
            // session_id and cartID both carry the same stored cart id; the repeated cartID,
            // franSwitch and allClients puts just rewrite equal values.
            jsonBody.put("cartID", cartID);
            jsonBody.put("franSwitch", "1");
            jsonBody.put("versionSwitch", "2");
            jsonBody.put("allClients", "1");
            jsonBody.put("cartID", cartID);
            jsonBody.put("App_Version", "4.4.5");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        MainActivity.getActivity().Logger("leadJson="+jsonBody);
        MainActivity.getActivity().Logger("validateLeadURL="+MainActivity.urlPrefix+"personalize.php?"+jsonBody.toString());
        if (Config.isNetworkAvailable(context))
        {
            StringRequest putReq = new StringRequest(com.android.volley.Request.Method.POST,
                    MainActivity.urlPrefix+"personalize.php",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // The log label is the same as validateLead's, so these lines can only
                            // be told apart by the URL logged before them.
                            MainActivity.getActivity().Logger("ValidResponse="+response);
                            try
                            {
                                JSONObject jObj = new JSONObject(response);
                                // JSON Success
                                classCallback.perform(true, jObj);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // JSON error
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: " + error.getMessage());
                            classCallback.perform(false, null);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("first_name", firstName);
                    params.put("last_name", lastName);
                    params.put("email", email);
                    params.put("zip_code", zipcode);
                    params.put("phone", phone);
                    params.put("timeframe", timeFrame);
                    params.put("preferred_state", state);
                    params.put("type", "");
                    params.put("session_id", cartID);
                    params.put("franSwitch", "1");
                    params.put("version", "2");
                    params.put("allClients", "1");
                    params.put("newletter", newsLetter);
                    params.put("udid", udid);
                    params.put("device_type", "android");
                    params.put("source", "android");
                    params.put("version", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("device_name", model);
                    params.put("isTablet", isTabletString);
                    params.put("resolution", width + "*" + height);
                    params.put("new_app", "yes");
                    params.put("cartID", cartID);
                    params.put("franSwitch", "1");
                    params.put("versionSwitch", "2");
                    params.put("allClients", "1");
                    params.put("App_Version", "4.4.5");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(putReq);
        }
        // user come from offline and not connected to internet
        else
        {
            classCallback.perform(false, null);
        }
    }
    /**
     * Posts an email with an unsubscribe flag to newsletter.php. unsubscribe is a Boolean unboxed
     * immediately, so null throws NullPointerException before any request is made or callback
     * fires; true is sent as "y" and false as "n".
     */
    public static void newsletterSignup(Context context, final String email, final Boolean unsubscribe, LeadClassCallback classCallback)
    {
        final String url = MainActivity.urlPrefix+"newsletter.php";
        String unsubBool = unsubscribe ? "y" : "n";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("unsubscribe", unsubBool);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        MainActivity.getActivity().Logger("leadJson="+jsonBody);
        MainActivity.getActivity().Logger("newsletterSignup="+url+"?"+jsonBody.toString());
        if (Config.isNetworkAvailable(context))
        {
            StringRequest putReq = new StringRequest(com.android.volley.Request.Method.POST,
                    url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            MainActivity.getActivity().Logger("ValidResponse="+response);
                            try
                            {
                                JSONObject jObj = new JSONObject(response);
                                // JSON Success
                                classCallback.perform(true, jObj);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // JSON error
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: " + error.getMessage());
                            classCallback.perform(false, null);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    // Recomputes the flag from the captured unsubscribe instead of the outer
                    // local; both give the same "y" or "n".
                    String unsubBool = unsubscribe ? "y" : "n";
                    params.put("email", email);
                    params.put("unsubscribe", unsubBool);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // add the request object to the queue to be executed
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.add(putReq);
        }
        // user come from offline and not connected to internet
        else
        {
            // Offline, the false result is delivered synchronously before newsletterSignup
            // returns.
            classCallback.perform(false, null);
        }
    }
}
