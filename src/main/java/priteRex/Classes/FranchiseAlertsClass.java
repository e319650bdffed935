/*
 * Sends GET requests to MainActivity.urlPrefix plus alerts.php, one per alert action, and hands
 * the parsed reply to a SearchClassCallback. Each public method picks the type parameter and any
 * extra query text. All of them except addAlert read the token from preferences. Every request
 * goes through call, which shares one static Volley queue.
 */
package priteRex.Classes;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galnefen.fboapps.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The franchise alerts of this device, kept on the server under its push token (FranCostPref
 * "token"). Every call answers with the server's JSON, or false and null on failure.
 */
public class FranchiseAlertsClass {

    /**
     * Created on the first call from that call's context and reused by every later call.
     */
    private static RequestQueue requestQueue;

    /**
     * {"results":[{"alert_status":"A"}]} while alerts are on, "I" while off.
     */
    public static void getStatus(Context context, SearchClass.SearchClassCallback callback) {
        call(context, "status", getToken(context), "", callback);
    }

    /**
     * {"results":[{"title","device_alerts_id"}]}
     */
    public static void getAlerts(Context context, SearchClass.SearchClassCallback callback) {
        call(context, "list", getToken(context), "", callback);
    }

    public static void turnOn(Context context, SearchClass.SearchClassCallback callback) {
        call(context, "on", getToken(context), "", callback);
    }

    public static void turnOff(Context context, SearchClass.SearchClassCallback callback) {
        call(context, "off", getToken(context), "", callback);
    }

    public static void deleteAlert(Context context, String alertId, SearchClass.SearchClassCallback callback) {
        // Sends type=off as turnOff does, with the percent-encoded alertId added to the query.
        call(context, "off", getToken(context), "&alertId=" + Uri.encode(alertId), callback);
    }

    public static void addAlert(Context context, String token, String title, String catId, String minValue, String maxValue,
                                String stateCode, SearchClass.SearchClassCallback callback) {
        // Takes the token as an argument instead of reading preferences, and percent-encodes every
        // field before appending it.
        call(context, "add", token, "&title=" + Uri.encode(title) + "&catId=" + Uri.encode(catId) + "&min=" + Uri.encode(minValue)
                + "&max=" + Uri.encode(maxValue) + "&stateCode=" + Uri.encode(stateCode), callback);
    }

    private static String getToken(Context context) {
        return context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("token", "");
    }

    private static void call(Context context, String type, String token, String args, final SearchClass.SearchClassCallback callback) {
        // args must already be encoded and begin with "&". For example, getStatus with token "abc"
        // gives urlPrefix + "alerts.php?type=status&token=abc".
        String strurl = MainActivity.urlPrefix + "alerts.php?type=" + type + "&token=" + Uri.encode(token) + args;
        // Logs the full URL, token included, through MainActivity's Logger.
        MainActivity.getActivity().Logger("AlertsURL=" + strurl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON object falls into the catch and reports
                            // false with null.
                            callback.perform(true, new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.perform(false, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors report the same false-and-null result as a body
                        // that cannot be parsed.
                        callback.perform(false, null);
                    }
                });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
    }
}
