/*
 * Sends a device and location profile to a remote service, and offers small helpers for GPS
 * coordinates and for clearing the cache. getDigitalEnvoyData checks connectivity, then gathers
 * device identifiers, network addresses, the Wi-Fi SSID and the caller's email, address and
 * coordinates. It posts them as a form through one Volley queue shared by all calls, and reports
 * the result only through DigitalEnvoyAPICallback. getLat and getLong each make a new GPSTracker
 * and format its reading to six decimals, while deleteCache clears the cache directory through the
 * recursive deleteDir.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galnefen.fboapps.MainActivity;

import priteRex.Objects.Config;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IPFinder {

    /** One queue, made on the first call, serves every call. */
    private static RequestQueue requestQueue;

    /**
     * Returns at once, and the outcome arrives later through callback. It reports false with null
     * when there is no network or Volley reports an error, and otherwise true with the response
     * text.
     */
    public static void getDigitalEnvoyData(Context mContext, String _email, String _zip_code, String _address, String _city, String _state, String _country, String _latitude, String _longitude, String external_ip_address, DigitalEnvoyAPICallback callback) {

            if (Config.isNetworkAvailable(mContext)) {

                // Any double quotes in the SSID are removed before the name is logged and sent.
                String ssid =  Config.getSSID(mContext).replace("\"","");
                Log.i("Test", "ssid="+ssid);


                // This JSON holds the same fields as getParams below and is used here for the
                // debug log. A JSONException only prints a trace, so the object keeps whatever
                // fields were put before the failure.
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("udid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                    jsonobj.put("device_type", android.os.Build.MODEL);
                    jsonobj.put("device_name", Config.isTablet(mContext) ? "androidTablet" : "androidPhone");
                    jsonobj.put("isTablet", String.valueOf(Config.isTablet(mContext)));
                    jsonobj.put("resolution", Config.getDeviceResolution(mContext));
                    jsonobj.put("source", "android");
                    jsonobj.put("version", Build.VERSION.RELEASE);
                    jsonobj.put("external_ip_address", external_ip_address);
                    jsonobj.put("cell_ip_address", Config.getCellIPAddress());
                    jsonobj.put("cell_broadcast_address", Config.getBroadcastAddress(mContext));
                    jsonobj.put("wifi_ip_address", Config.getWiFiIPAddress(mContext));
                    jsonobj.put("wifi_broadcast_address", Config.getBroadcastAddress(mContext));
                    jsonobj.put("wifi_router_address", Config.getWiFiRouterAddress(mContext));
                    jsonobj.put("wifi_connected", String.valueOf(Config.isWiFiConnected(mContext)));
                    jsonobj.put("cell_network_connected", String.valueOf(Config.isCellConnected(mContext)));
                    jsonobj.put("email", _email);
                    jsonobj.put("user_address", _address);
                    jsonobj.put("user_city", _city);
                    jsonobj.put("user_state", _state);
                    jsonobj.put("user_country", _country);
                    jsonobj.put("user_zip", _zip_code);
                    jsonobj.put("latitude", _latitude);
                    jsonobj.put("longitude", _longitude);
                    jsonobj.put("connection_type", Config.getNetworkType(mContext));
                    jsonobj.put("ssid", ssid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("Test", com.galnefen.fboapps.MainActivity.urlPrefix + "device_ip_dataservices.php");
                Log.d("Test", "jsonobj=" + jsonobj.toString());

                // The POST goes to the shared urlPrefix followed by the script name, and Volley
                // runs both listeners on the main thread.
                StringRequest strRequest = new StringRequest(Request.Method.POST, com.galnefen.fboapps.MainActivity.urlPrefix + "device_ip_dataservices.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String strResponse) {

                                // A null body is reported as failure, so a true success flag
                                // always comes with a non-null response string.
                                if (strResponse == null) {
                                    callback.perform(false, strResponse);
                                } else {
                                    callback.perform(true, strResponse);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        callback.perform(false, null);
                    }
                }) {

                    // Volley calls getParams when it builds the request body, so these device
                    // values are read at send time. They can differ from the logged JSON if the
                    // network changed in between.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("udid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                        params.put("device_type", android.os.Build.MODEL);
                        params.put("device_name", Config.isTablet(mContext) ? "androidTablet" : "androidPhone");
                        params.put("isTablet", String.valueOf(Config.isTablet(mContext)));
                        params.put("resolution", Config.getDeviceResolution(mContext));
                        params.put("source", "android");
                        params.put("version", Build.VERSION.RELEASE);
                        params.put("external_ip_address", external_ip_address);
                        params.put("cell_ip_address", Config.getCellIPAddress());
                        params.put("cell_broadcast_address", Config.getBroadcastAddress(mContext));
                        params.put("wifi_ip_address", Config.getWiFiIPAddress(mContext));
                        params.put("wifi_broadcast_address", Config.getBroadcastAddress(mContext));
                        params.put("wifi_router_address", Config.getWiFiRouterAddress(mContext));
                        params.put("wifi_connected", String.valueOf(Config.isWiFiConnected(mContext)));
                        params.put("cell_network_connected", String.valueOf(Config.isCellConnected(mContext)));
                        params.put("email", _email);
                        params.put("user_address", _address);
                        params.put("user_city", _city);
                        params.put("user_state", _state);
                        params.put("user_country", _country);
                        params.put("user_zip", _zip_code);
                        params.put("latitude", _latitude);
                        params.put("longitude", _longitude);
                        params.put("connection_type", Config.getNetworkType(mContext));
                        params.put("ssid", ssid);

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();


                        // Matches the URL-encoded form body that Volley builds from the map
                        // returned by getParams.
                        headers.put("Content-Type", "application/x-www-form-urlencoded");

                        return headers;
                    }

                };

                // The queue is made from the first caller's Context and kept in a static field, so
                // every later call reuses it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(mContext);
                }
                requestQueue.add(strRequest);

            } else {
                callback.perform(false, null);
            }

    }


    public interface DigitalEnvoyAPICallback {

        void perform(Boolean success, String response);
    }



    /**
     * Returns 0.000000 when the tracker cannot get a location, so callers cannot tell this
     * fallback from a real zero reading. The pattern pads to six decimals, so 12.5 becomes
     * 12.500000, and the decimal separator follows the default locale.
     */
    public String getLat(Activity activity)
    {
        GPSTracker gps ;
        gps= new GPSTracker(activity);
        double latitude =gps.canGetLocation() ? gps.getLatitude():0;


        DecimalFormat df = new DecimalFormat("0.000000");

        return df.format(latitude);
    }
    /**
     * Works like getLat but reads the longitude, with the same 0 fallback and the same six-decimal
     * format.
     */
    public String getLong(Activity activity)
    {

        GPSTracker gps ;
        gps= new GPSTracker(activity);
        double longitude =gps.canGetLocation() ? gps.getLongitude():0;



        DecimalFormat df = new DecimalFormat("0.000000");

        return df.format(longitude);
    }
    /**
     * Any exception is caught and dropped, and the result of deleteDir is ignored, so the caller
     * never learns whether the cache was fully cleared.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
    /**
     * Deletes children depth-first because File.delete fails on a non-empty directory. It stops at
     * the first child that cannot be deleted and returns false, leaving the rest in place. A null
     * path, or one that is neither a file nor a directory, returns false. Given the cache
     * directory, it also removes that directory itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
