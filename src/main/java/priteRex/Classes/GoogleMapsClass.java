/*
 * Asks a geocoding service, whose URL prefix is the geocode_url string resource, for the address
 * at a latitude and longitude. It reports the long name of the first administrative_area_level_1
 * component it finds.
 */
package priteRex.Classes;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galnefen.fboapps.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Reverse geocoding of a position to the name of its state.
 */
public class GoogleMapsClass {

    /**
     * Calls back with {"state":"<state name>"}, or {"state":""} when the lookup fails or finds no
     * state.
     */
    public void getState(Context context, String latitude, String longitude, final SearchClass.SearchClassCallback callback) {
        // Appends "lat,lng", e.g. "40.7,-74.0", directly after the resource text, so the resource
        // must end where the coordinates belong.
        String strurl = context.getString(R.string.geocode_url) + latitude + "," + longitude;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String state = "";
                        try {
                            JSONArray results = new JSONObject(response).getJSONArray("results");
                            // Stops scanning results once a state is found; within one result, a
                            // later matching component replaces an earlier one.
                            for (int i = 0; i < results.length() && state.equals(""); i++) {
                                JSONArray components = results.getJSONObject(i).getJSONArray("address_components");
                                for (int j = 0; j < components.length(); j++) {
                                    JSONObject component = components.getJSONObject(j);
                                    // Matching the quoted name against the serialized types array
                                    // needs the whole element, so a type that only begins with
                                    // this name does not match.
                                    if (component.getJSONArray("types").toString().contains("\"administrative_area_level_1\"")) {
                                        state = component.getString("long_name");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error keeps any state found before it, and the callback
                            // below still runs.
                            e.printStackTrace();
                        }
                        callback.perform(!state.equals(""), new JSONObject(Collections.singletonMap("state", state)));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.perform(false, new JSONObject(Collections.singletonMap("state", "")));
                    }
                });
        // A new request queue is built on every call.
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
