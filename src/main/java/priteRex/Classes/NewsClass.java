/*
 * Fetches one news feed with an HTTP GET and passes the parsed JSON object to a callback. getNews
 * builds the URL from MainActivity.urlPrefix and the feed type, logs it, and queues a Volley
 * StringRequest. Its listener parses the body. A parse failure and a network error are both
 * reported as false with null. One static request queue is shared by every call and is created on
 * the first one.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;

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
 * The news feeds: "news", "research" or "trends".
 */
public class NewsClass {

    public interface newsCallback {
        void perform(Boolean success, JSONObject response);
    }

    /**
     * Created lazily by the first getNews call and reused by every later call.
     */
    private static RequestQueue requestQueue;

    /**
     * Calls back with the feed's JSON, or false and null when the request fails or the body is
     * not JSON.
     */
    public static void getNews(Context context, Activity activity, String newsType, final newsCallback callback) {
        // newsType goes into the query string without encoding, so it must already be safe to use
        // in a URL.
        String strurl = MainActivity.urlPrefix + "news.php?type=" + newsType;
        MainActivity.getActivity().Logger("NewsURL=" + strurl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            callback.perform(true, new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not a JSON object gets the same false and null as a
                            // network error, so the callback cannot tell the two apart.
                            callback.perform(false, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.perform(false, null);
                    }
                });
        // The null check means only the first caller's context is used to build the queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
    }
}
