/*
 * Looks up geographic information about the device through HTTP GET calls sent on one shared
 * Volley queue, and hands the caller a parsed GEOInfo or an error through a callback. getData
 * picks a path: it asks for location permission, or it sends latitude, longitude and Wi-Fi IP to
 * the geo endpoint, or it falls back to the net endpoint when GPSTracker reports no location.
 * getData2 always uses the net endpoint. geo and net only fetch the body and parse it into a
 * JSONObject, and GEOObject maps one of three key layouts onto GEOInfo.
 */
package com.zenrenor.digitalelementsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenreNorSDK {

    /**
     * Passed to requestPermissions so the activity can recognise this request in its permission
     * result callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Static and built by the first geo or net call from that call's context; later calls reuse it
     * and ignore their own ctx.
     */
    private static RequestQueue requestQueue;

    /**
     * In every shown call, exactly one argument is non-null: the error on failure, or the info on
     * success.
     */
    public interface ZenreNorAPICallback {
        void perform(Error error, GEOInfo info);
    }
    /**
     * Receives the raw parsed response from geo or net; object is null exactly when error is set.
     */
    public interface ZenreNorAPICallback2 {
        void perform(Error error, JSONObject object);
    }

    /**
     * A null apiKey fails at once and synchronously, before any permission check or network call;
     * an empty key is still sent.
     */
    public static void getData(final Activity activity, String apiKey, final ZenreNorAPICallback classCallback){
        final Error error = new Error("Request Failed");
        if(apiKey == null){
            classCallback.perform(error, null);
        }else{
            // A permission request is made only on API 23 or later and only when neither fine nor
            // coarse location is granted, so holding coarse alone is enough to go on.
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // On this path the method returns without calling classCallback, so getData has to
                // be called again after the user grants permission to start a lookup.
                ActivityCompat.requestPermissions(activity, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                GPSTracker gpsTracker = new GPSTracker(activity, activity);
                if(gpsTracker.canGetLocation()) {
                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();
                    // The IP is read from the application context and sent with the coordinates so
                    // the geo endpoint gets all three values in one request.
                    String ip = GPSTracker.getWiFiIPAddress(activity.getApplicationContext());
                    ZenreNorSDK.geo(activity.getApplicationContext(), apiKey, latitude, longitude, ip, activity, new ZenreNorSDK.ZenreNorAPICallback2() {
                        @Override
                        public void perform(Error error, JSONObject object) {
                            // A null object means geo already reported a failure, so its error is
                            // passed on unchanged.
                            if (object == null) {
                                classCallback.perform(error, null);
                            } else {
                                GEOObject(object, classCallback);
                            }
                        }
                    });
                }else{
                    // Without a usable location, the lookup falls back to the key-only net
                    // endpoint, and the response is handled the same way as on the geo path.
                    ZenreNorSDK.net(activity.getApplicationContext(), apiKey, activity, new ZenreNorSDK.ZenreNorAPICallback2() {
                        @Override
                        public void perform(Error error, JSONObject object) {
                            if (object == null) {
                                classCallback.perform(error, null);
                            } else {
                                GEOObject(object, classCallback);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Same result handling as getData, but it skips permissions and location entirely, so it never
     * shows a permission dialog.
     */
    public static void getData2(final Activity activity, String apiKey, final ZenreNorAPICallback classCallback){
        final Error error = new Error("Request Failed");
        if(apiKey == null){
            classCallback.perform(error, null);
        }else{
            ZenreNorSDK.net(activity.getApplicationContext(), apiKey, activity, new ZenreNorSDK.ZenreNorAPICallback2() {
                @Override
                public void perform(Error error, JSONObject object) {
                    if (object == null) {
                        classCallback.perform(error, null);
                    } else {
                        GEOObject(object, classCallback);
                    }
                }
            });
        }
    }

    /**
     * The thisObject parameter is reassigned to the nested "response" object; if that key is
     * missing, getJSONObject throws and the caller gets the error.
     */
    private static void GEOObject(JSONObject thisObject, final ZenreNorAPICallback classCallback){
        Error error = new Error("Request Failed");

        try {
            thisObject = thisObject.getJSONObject("response");

            GEOInfo info = new GEOInfo();

            // Layouts are tried in order: pulse-, then edge-, then unprefixed keys, and the first
            // whose area-code key is present wins. Every other key read in that branch must exist,
            // or getString throws and the whole lookup fails. Fields with no source in the
            // response, such as the confidence values, latitude and longitude, are set to "".
            if(thisObject.has("pulse-area-codes")){
                info.setArea_code(thisObject.getString("pulse-area-codes"));
                info.setCity(thisObject.getString("pulse-city"));
                info.setCity_code(thisObject.getString("pulse-city-code"));
                info.setCity_conf("");
                info.setConn_speed("");
                info.setConn_type("");
                info.setContinent_code(thisObject.getString("pulse-continent-code"));
                info.setCountry(thisObject.getString("pulse-country"));
                info.setCountry_conf("");
                info.setCountry_code(thisObject.getString("pulse-country-code"));
                info.setGmt_offset(thisObject.getString("pulse-gmt-offset"));
                info.setIn_dst("");
                info.setLatitude("");
                info.setLongitude("");
                info.setMetro_code(thisObject.getString("pulse-metro-code"));
                info.setPostal_code(thisObject.getString("pulse-postal-code"));
                info.setPostal_conf("");
                info.setRegion(thisObject.getString("pulse-region"));
                info.setRegion_conf("");
                info.setRegion_code(thisObject.getString("pulse-region-code"));
                info.setTwo_letter_country(thisObject.getString("pulse-two-letter-country"));
            }else if(thisObject.has("edge-area-codes")){
                info.setArea_code(thisObject.getString("edge-area-codes"));
                info.setCity(thisObject.getString("edge-city"));
                info.setCity_code(thisObject.getString("edge-city-code"));
                info.setCity_conf("");
                info.setConn_speed("");
                info.setConn_type("");
                info.setContinent_code(thisObject.getString("edge-continent-code"));
                info.setCountry(thisObject.getString("edge-country"));
                info.setCountry_conf("");
                info.setCountry_code(thisObject.getString("edge-country-code"));
                info.setGmt_offset(thisObject.getString("edge-gmt-offset"));
                info.setIn_dst("");
                info.setLatitude("");
                info.setLongitude("");
                info.setMetro_code(thisObject.getString("edge-metro-code"));
                info.setPostal_code(thisObject.getString("edge-postal-code"));
                info.setPostal_conf("");
                info.setRegion(thisObject.getString("edge-region"));
                info.setRegion_conf("");
                info.setRegion_code(thisObject.getString("edge-region-code"));
                info.setTwo_letter_country(thisObject.getString("edge-two-letter-country"));
            }else if(thisObject.has("area-code")){
                info.setArea_code(thisObject.getString("area-code"));
                info.setCity(thisObject.getString("city"));
                info.setCity_code(thisObject.getString("city-code"));
                info.setCity_conf("");
                info.setConn_speed("");
                info.setConn_type("");
                info.setContinent_code(thisObject.getString("continent-code"));
                info.setCountry(thisObject.getString("country"));
                info.setCountry_conf("");
                info.setCountry_code(thisObject.getString("country-code"));
                info.setGmt_offset(thisObject.getString("gmt-offset"));
                info.setIn_dst("");
                info.setLatitude("");
                info.setLongitude("");
                info.setMetro_code(thisObject.getString("metro-code"));
                // Unlike the prefixed layouts, the postal code here comes from "zip-code-text"
                // rather than a postal-code key.
                info.setPostal_code(thisObject.getString("zip-code-text"));
                info.setPostal_conf("");
                info.setRegion(thisObject.getString("region"));
                info.setRegion_conf("");
                info.setRegion_code(thisObject.getString("region-code"));
                info.setTwo_letter_country(thisObject.getString("two-letter-country"));
            }

            classCallback.perform(null, info);
        } catch (final JSONException e2) {
            e2.printStackTrace();
            classCallback.perform(error, null);
        }
    }

    /**
     * Convenience Method for getting GEO Info from an IP
     * @param ctx Context from which method is called
     * @param apiKey String representation of user's api key
     * @param lat double representation of current latitude
     * @param lon double representation of current longitude
     * @param ip String representation of current IP
     * @param activity Activity from which method is called
     * @param classCallback A callback function to be implemented
     */
    public static void geo(Context ctx, String apiKey, final double lat, final double lon, final String ip, final Activity activity, final ZenreNorAPICallback2 classCallback) {
        // The URL is built by string concatenation in resource, key, latitude, resource,
        // longitude, resource, IP, resource order, with nothing URL-encoded. The doubles are
        // formatted by Double.toString, so 40.5 becomes "40.5", but 0.0001 becomes "1.0E-4".
        String url = activity.getString(R.string.geoPre) + apiKey + activity.getString(R.string.geoMid) + lat + activity.getString(R.string.geoMid2) + lon + activity.getString(R.string.geoMid3) + ip + activity.getString(R.string.goeEnd);
        // One Volley queue is created lazily and shared by both lookups; Volley delivers the
        // listener callbacks on the main thread.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx);
        }
        StringRequest rq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // A body that is not valid JSON reaches the caller as an error.
                if (response == null) {
                    Error error = new Error("Request Failed");
                    classCallback.perform(error, null);
                } else {
                    try {
                        JSONObject thisObject = new JSONObject(response);
                        classCallback.perform(null, thisObject);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(new Error("Request Failed"), null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Every Volley failure, including timeouts and HTTP error statuses, reaches the caller
            // as the same "Request Failed" message; the VolleyError details are dropped.
            public void onErrorResponse(VolleyError error) {
                Error theerror = new Error("Request Failed");
                classCallback.perform(theerror, null);
            }
        });
        requestQueue.add(rq);
    }

    /**
     * Convenience Method for getting GEO Info from netACUITY
     * @param ctx Context from which method is called
     * @param apiKey String representation of user's api key
     * @param activity Activity from which method is called
     * @param classCallback A callback function to be implemented
     */
    public static void net(Context ctx, String apiKey, final Activity activity, final ZenreNorAPICallback2 classCallback) {
        // The URL carries only the API key between two string resources, so this request does not
        // depend on location or permissions.
        String url = activity.getString(R.string.netAcuityPre) + apiKey + activity.getString(R.string.netAcuityEnd);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx);
        }
        StringRequest rq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // Unlike geo, there is no null check here. An unparseable body reaches the caller
                // as an error.
                try {
                    // The raw body is only parsed here; picking out the "response" object is left
                    // to GEOObject.
                    JSONObject thisObject = new JSONObject(response);
                    classCallback.perform(null, thisObject);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    classCallback.perform(new Error("Request Failed"), null);
                }
            }
        }, new Response.ErrorListener() {
            // As in geo, network and HTTP failures collapse into one generic error with no details
            // from Volley.
            public void onErrorResponse(VolleyError error) {
                Error theerror = new Error("Request Failed");
                classCallback.perform(theerror, null);
            }
        });
        requestQueue.add(rq);
    }
}
