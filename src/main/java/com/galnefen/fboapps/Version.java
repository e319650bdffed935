/*
 * Asks the server about the app's version and offers cache cleanup. When Config.isNetworkAvailable
 * reports a connection, getVersion sends a GET to urlPrefix + "/version.php" with a fixed version,
 * the platform and the package name through one shared Volley queue, and passes the parsed JSON to
 * the callback. Offline, it shows a dialog whose Continue button retries the whole check and
 * reports the missing connection through fragmentSiteCat. deleteCache and deleteDir remove the
 * app's cache directory recursively.
 */
package com.galnefen.fboapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
   public String results = "";
   public String appVersion = "4.4.5";

    /**
     * Created on first use from the activity passed in, then reused by every later check.
     */
    private static RequestQueue requestQueue;

    public static void getVersion(final Activity activity, final VersionClassCallback classCallback) {
        if (Config.isNetworkAvailable(activity) == true) {


            final String bundleId = MainActivity.getActivity().getPackageName();
            String url = MainActivity.urlPrefix + "/version.php?appVersion=4.4.5&type=android&bundleId=" + bundleId;

           MainActivity.getActivity().Logger("getVersion URL=" + MainActivity.urlPrefix + "version.php?appVersion=4.4.5&type=android&bundleId=" + bundleId);

            StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String strResponse) {
                            try {
                                JSONObject response = new JSONObject(strResponse);

                                // Success is reported only when the reply parses as a JSON object;
                                // the callback runs on the Volley response thread, which is the
                                // main thread.
                                classCallback.perform(true,response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON is a failed check, as an error is.
                                classCallback.perform(false, null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(activity);
            }

            // Adding request to request queue
            requestQueue.add(jsonObjReq);
        }

        else {
            // The dialog is skipped while the activity is finishing, but the no-connection report
            // below is sent either way.
            if (MainActivity.getActivity().isFinishing() == false) {
                new AlertDialog.Builder(activity)
                        .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retries by calling getVersion again, so another offline check
                                // shows another dialog.
                                getVersion(activity,classCallback);
                            }
                        })
                        .show();
            }
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " Error No Connection");
            contextData.put("eVar27", " Error No Connection");
            MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Error No Connection", contextData);
        }
    }
    public interface VersionClassCallback{
        void perform(Boolean success, JSONObject returnJSON);
    }

    /**
     * Only networks whose type name is WIFI or MOBILE count; a connected network of any other type
     * leaves both flags false.
     */
    private boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        //check network type (wifi, cellular)
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean wifiNetworkAvailable = false;
        boolean mobileNetworkAvailable = false;

        for (NetworkInfo netInfo : networkInfo) {

            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifiNetworkAvailable = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileNetworkAvailable = true;
        }

        //wifi or mobile network is available
        return wifiNetworkAvailable || mobileNetworkAvailable;
    }

    /**
     * Any exception is swallowed and the result of deleteDir is ignored, so callers get no sign of
     * a partial delete.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first because a directory cannot be deleted while it has children; the first
     * failed child stops the walk and returns false, leaving the rest in place, and a null or
     * missing path also returns false.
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
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
