/*
 * Wraps the app's calls to its search service and a few other endpoints. Most methods build a GET
 * URL from the caller's arguments and from state on the object that MainActivity.getActivity()
 * returns (urlPrefix, lrq, lastCartID, catLocked, PACKAGE_NAME). They queue the request on one
 * lazily created Volley queue and report the parsed JSON through SearchClassCallback. When
 * Config.isNetworkAvailable is false, those methods call the callback at once on the caller's
 * thread, so a caller must handle a callback that arrives before the method returns.
 * getSearchResults calls itself from its own response listener to widen an empty search step by
 * step, and getHot falls back to it when the body is null. getCatUnlock feeds the catUnlock
 * parameter, and deleteCache with deleteDir clear the cache directory.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.galnefen.fboapps.MainActivity;

import priteRex.Objects.Config;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClass {
    /**
     * Every request here reports through this callback. It gets true with the parsed object when
     * the body is valid JSON. It gets false with null when the device is offline, when the request
     * fails, or when the body is not JSON.
     */
    public static interface SearchClassCallback {
        /**
         * For network outcomes Volley delivers this on the main thread. For the offline case it
         * runs directly inside the calling method, before that method returns.
         */
        void perform(Boolean success, JSONObject result);
    }

    /**
     * One queue is shared by every request method here. It is built from whichever Context reaches
     * a null check first, and later calls reuse it even when they pass a different context.
     */
    private static RequestQueue requestQueue;

    public static void getCategory(final Context context, Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // Takes no caller values. Only urlPrefix from MainActivity varies.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=category&franSwitch=1&version=2";
            MainActivity.getActivity().Logger("CatURL=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                // The JSONObject constructor throws when the body is not a single
                                // JSON object, so a top-level array or plain text lands in the
                                // catch below.
                                jsonObject = new JSONObject(response);
                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            // The queue is created only on the first request from any method in this class.
            // Volley.newRequestQueue also starts it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            // Volley's DefaultRetryPolicy adds the timeout times the multiplier after each failed
            // try. So the first attempt waits 10000 ms and the one retry waits 20000 ms, about 30
            // s before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
             // No request is queued offline, and the failure reaches the caller synchronously.
             classCallback.perform(false, null);
        }
    }

    public static void getStates(final Context context, Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // Same shape as getCategory; only the name parameter differs.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=states&franSwitch=1&version=2";
            MainActivity.getActivity().Logger("StateURL=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            // Each method repeats this lazy check, so any of them may be the one that creates the
            // shared queue.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            // The offline branch mirrors getCategory: an immediate failure with a null result.
            classCallback.perform(false, null);
        }
    }

    public static void getInvestment(final Context context, Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // Asks for search values with type=capital. The result is passed to the caller without
            // being inspected.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=get_search_values&franSwitch=1&type=capital&version=2";
            MainActivity.getActivity().Logger("InvestmentURL=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            // Created from the context argument, like the other Context-taking methods.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * The result is appended right after "&catUnlock=". When catLocked is false the URL carries
     * "yes"; when it is true the parameter is sent with an empty value.
     */
    public static String getCatUnlock() {
        String catUnlock;
        if (!MainActivity.getActivity().catLocked) {
            catUnlock = "yes";
        } else {
            catUnlock = "";
        }
        return (catUnlock);
    }

    /**
     * Builds the filtered search URL, logs it, and hands the first non-empty result set to the
     * callback, or the empty one when no filter is left to drop. Empty strings in the filters mean
     * that the filter is not applied. Every value is concatenated into the query without encoding,
     * so callers must pass text that is already valid in a URL.
     */
    public static void getSearchResults(Activity activity, final String category, final String minCapital, final String maxCapital, final String stateCode,
                                        final String orderids, final String typeid, final String excludeList, final String quiz_id,
                                        final SearchClassCallback classCallback) {
        // catUnlock and lrq are read when the URL is built. A recursive widening call reads them
        // again, so a change in between shows up in the next step's URL.
        String catUnlock = getCatUnlock();
        String lrqData = (MainActivity.getActivity().lrq)? "1" : "0";
        // ANDROID_ID is read from the secure settings of the given activity and sent as the udid
        // parameter.
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The override parameter is always sent empty, and previous_cart_id comes from
        // MainActivity rather than from the caller.
        String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=searchresults2&franSwitch=1&version=2" +
                "&category=" + category+
                "&mincapital=" + minCapital +
                "&maxcapital=" + maxCapital +
                "&statecode=" + stateCode +
                "&sortorder=" + orderids +
                "&sorttype=" + typeid +
                "&excludelist=" + excludeList +
                "&catUnlock=" + catUnlock +
                "&override=" +
                "&lrq=" + lrqData +
                "&platform_type=Android"+
                "&quiz_id="+quiz_id+
                "&udid="+android_id+
                "&previous_cart_id="+MainActivity.getActivity().lastCartID;
         // The search event is logged only when the package name matches this value. It happens
         // before the network check, so it is logged even when the request is then skipped, and
         // each widening step logs one more event.
         if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            Bundle params = new Bundle();

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
            logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
        }
        // The same URL is also logged through MainActivity's Logger, whether or not the device is
        // online.
        MainActivity.getActivity().Logger("Search URL=" + strurl);

        // The check uses MainActivity.getActivity() instead of the activity argument, unlike the
        // Context-taking methods.
        if (Config.isNetworkAvailable(MainActivity.getActivity())) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONArray jsonArray;
                    // It starts as null so that the last branch can pass it on. By then parsing
                    // has succeeded, so the value is not null there.
                    JSONObject jsonResponse = null;
                    try {
                        // The raw body is logged before parsing, so a body that is not JSON still
                        // shows up in the log.
                        MainActivity.getActivity().Logger("Search Responce=" + response);
                        jsonResponse = new JSONObject(response);
                        // getJSONArray throws when "results" is missing or is not an array, so
                        // that case fails like unparsable text.
                        jsonArray = jsonResponse.getJSONArray("results");

                        // A parsed response counts as success only when its "results" array has
                        // entries. An empty array starts the widening path below instead, until no
                        // filter is left to drop.
                        if (jsonArray.length() > 0) {
                            // On success the body is logged a second time, after the URL log
                            // above.
                            MainActivity.getActivity().Logger("response=" + response);
                            classCallback.perform(true, jsonResponse);
                        } else {
                            // widen the search by dropping filters
                            if (!"".equals(minCapital) && !"".equals(maxCapital)) {
                                // Dropping both capital bounds comes first. For example, category
                                // "a", min "10", max "50", state "s" with empty results retries
                                // with category "a" and state "s" only. If that is empty too, it
                                // retries with category "a" alone, then with nothing, and then
                                // returns the empty set.
                                getSearchResults(activity, category, "", "", stateCode, orderids, typeid, excludeList, quiz_id, classCallback);

                                SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                                // The widened filters are stored as the last search right after
                                // the retry is queued, before its response arrives. The stored
                                // search therefore reflects this step even if the retry later
                                // fails.
                                searchHistory.setLastSearch(MainActivity.getActivity(), category, stateCode, "", "", "");
                            }
                            else if (!"".equals(stateCode)) {
                                // This branch is also reached when only one capital bound is set,
                                // because the branch above needs both. The retry clears that lone
                                // bound together with the state.
                                getSearchResults(activity, category, "", "", "", orderids, typeid, excludeList, quiz_id, classCallback);

                                SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                                searchHistory.setLastSearch(MainActivity.getActivity(), category, "", "", "", "");
                            }
                            else if (!"".equals(category) || !"".equals(minCapital) || !"".equals(maxCapital)) {
                                // This handles a category or a single capital bound left after the
                                // state is gone. Every filter is cleared, so the next empty
                                // response ends in the final branch.
                                getSearchResults(activity, "", "", "", "", orderids, typeid, excludeList, quiz_id, classCallback);

                                SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity());
                                searchHistory.setLastSearch(MainActivity.getActivity(), "", "", "", "", "");
                            }
                            else {
                                // No filter is left to drop, so the caller gets the empty results
                                // and nothing was widened to tell of.
                                classCallback.perform(true, jsonResponse);
                                // Returning here skips the alert below. The alert is therefore
                                // shown only for steps that actually widened the search.
                                return;
                            }
                            // alert the users no results have been found
                            int AlertIDs[] = {17};
                            CustomAlerts mAlerts = new CustomAlerts();
                            // The alert is raised after the retry has been queued, from inside the
                            // response listener.
                            mAlerts.setAlert(activity, AlertIDs);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON reports failure, as the other requests here do.
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure ends the chain without widening, even partway through
                    // it. The caller gets false and never sees the earlier empty result.
                    classCallback.perform(false, null);
                }
            };

            // Each step in the chain uses the same classCallback. The caller gets one callback at
            // the end, from whichever step stops the chain.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl, listener, errorListener);

            if (requestQueue == null) {
                // Here the queue is created from the activity argument instead of a separate
                // Context.
                requestQueue = Volley.newRequestQueue(activity);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Keyword search sends the keyword as the "suggest" parameter without encoding. A body that is
     * not JSON reports failure, as a transport error does.
     */
    public static void getKeywordResults(Activity activity, final String keyword, final SearchClassCallback classCallback) {
        // catUnlock and lrq are computed before the network check, so they are read even when the
        // device is offline.
        String catUnlock = getCatUnlock();
        String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";
        if (Config.isNetworkAvailable(MainActivity.getActivity())) {
            // Only the keyword, catUnlock, cart id and lrq vary. No category, capital or state
            // filters are sent, and no udid is sent.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=searchresults2&" +
                    "franSwitch=1" +
                    "&version=2"+
                    "&" +
                    "suggest=" +
                    keyword +
                    "&catUnlock=" +
                    catUnlock +
                    "&override=" +
                    "&previous_cart_id="+MainActivity.getActivity().lastCartID +
                    "&lrq="+lrqVal;
                    // The same package-gated search event as in getSearchResults, logged here only
                    // once the device is online.
                    if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                Bundle params = new Bundle();

                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
            }
            MainActivity.getActivity().Logger("Keyword Search=" + strurl);

            // An empty result list is reported as success here. There is no widening step like the
            // one in getSearchResults.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        classCallback.perform(true, jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the "hot" result list. A body that is not JSON reports failure. A null body falls
     * back to an unfiltered search that reuses the caller's callback.
     */
    public static void getHot(final Activity activity, final SearchClassCallback classCallback) {
        // The network check comes first here, so lrq and the URL are built only when online.
        if (Config.isNetworkAvailable(MainActivity.getActivity())) {
            String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";
            // hot=yes replaces every filter. catUnlock and override are not sent with this
            // request.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=searchresults2&franSwitch=1&version=2&hot=yes" +
                    "&previous_cart_id="+MainActivity.getActivity().lastCartID+
                    "&lrq="+lrqVal;
            if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                Bundle params = new Bundle();

                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
            }

            // The URL is not passed to Logger here, unlike the other search requests.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonResponse;

                    // A null body takes the fallback path. An empty or malformed body still goes
                    // through the JSON parse and reports failure.
                    if (response != null) {
                        try {
                            jsonResponse = new JSONObject(response);
                            classCallback.perform(true, jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            classCallback.perform(false, null);
                        }
                    } else {
                        // The same alert id used by the widening path is shown before the fallback
                        // search is queued.
                        int AlertIDs[] = {17};
                        CustomAlerts mAlerts = new CustomAlerts();
                        mAlerts.setAlert(activity, AlertIDs);
                        // With every filter empty, the fallback either returns its results or
                        // reaches the final branch of getSearchResults, which passes the empty set
                        // on. Either way the caller's callback is the one that runs.
                        getSearchResults(activity, "", "", "", "", "", "", "", "", classCallback);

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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the listings whose ids are in idList, which is passed through unchanged. A body that
     * is not JSON reports failure.
     */
    public static void getMyListResults(final Context context, Activity activity, final String idList, final SearchClassCallback classCallback) {
        // catUnlock and lrq are read before the network check, as in getKeywordResults.
        String catUnlock = getCatUnlock();
        String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";
        if (Config.isNetworkAvailable(context)) {
            // The id list is not sent with previous_cart_id or udid, unlike the other
            // searchresults2 calls.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=searchresults2&franSwitch=1&version=2&idlist=" + idList + "&catUnlock=" + catUnlock +
            "&override=" +
            "&lrq=" +lrqVal;
            if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                Bundle params = new Bundle();

                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
            }
            MainActivity.getActivity().Logger("MyListURL=" + strurl);

            // Only parsing is checked. Ids that match nothing come back as whatever JSON the
            // server returns, and that is reported as success.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Builds a name=fboid lookup from idList, with the same catUnlock and lrq parameters as
     * getMyListResults.
     */
    public static void getProfile(final Context context, Activity activity, String idList, final SearchClassCallback classCallback) {
        String catUnlock = getCatUnlock();
        String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";
        // This is the only method here that checks for a null context. A null context reports
        // failure instead of reaching the network check.
        if (context != null) {
            if (Config.isNetworkAvailable(context)) {
                String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=fboid&franSwitch=1&version=2&idlist=" + idList + "&catUnlock=" + catUnlock +
                "&override=" +
                "&lrq=" +lrqVal;
                // The URL goes to the Android log under the tag getProfile, and also through
                // Logger below.
                Log.i("getProfile", "url=" + strurl);
                if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle params = new Bundle();

                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
                }
                MainActivity.getActivity().Logger("Profile=" + strurl);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);

                                    classCallback.perform(true, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    classCallback.perform(false, null);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                classCallback.perform(false, null);
                            }
                        });

                // Reached only with a non-null context, so the queue is never built from null
                // here.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                requestQueue.add(stringRequest);
            }
            else{
                classCallback.perform(false, null);
            }
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * The statecode comes from saved state, not from the caller: first the last lead state, then
     * the last search state.
     */
    public static void getSmartResults(final Context context, Activity activity, String resultList, final SearchClassCallback classCallback) {
        String catUnlock = getCatUnlock();
        String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";

        // LeadFormClass is created only to read the stored lead state. The resulting value is used
        // once, to build the URL.
        final LeadFormClass leadForm = new LeadFormClass();
        String lastState = leadForm.getLastLeadState(context);
        MainActivity.getActivity().Logger("lead lastState="+lastState);
        // The null test comes before equals, so a null lead state does not throw and falls through
        // to search history.
        if (lastState==null || lastState.equals("")) {
            SearchHistoryClass searchHistory = new SearchHistoryClass(context);
            // If search history also returns null, Java string concatenation writes the text
            // "null" into the statecode parameter.
            lastState = searchHistory.getLastSearchState(context);
            MainActivity.getActivity().Logger("search lastState="+lastState);
        }

        if (Config.isNetworkAvailable(context)) {
            // resultList goes into rlist unchanged. rtype=1 and the leadclients name are fixed.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=leadclients&franSwitch=1&version=2&rtype=1&rlist=" +
                    resultList + "&catUnlock=" + catUnlock + "&override=&statecode=" + lastState +
                    "&previous_cart_id="+MainActivity.getActivity().lastCartID+
                    "&lrq="+lrqVal;
            MainActivity.getActivity().Logger("Smart Result=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Resolves lastState the same way as getSmartResults, but sends the device id, isLead and
     * isCart instead of a result list.
     */
    public static void getSmartResults2(final Context context, Activity activity, String isLead, String isCart, final SearchClassCallback classCallback) {
        String catUnlock = getCatUnlock();
        final LeadFormClass leadForm = new LeadFormClass();
        String lastState = leadForm.getLastLeadState(context);
        MainActivity.getActivity().Logger("lead lastState="+lastState);
        if (lastState==null || lastState.equals("")) {
            SearchHistoryClass searchHistory = new SearchHistoryClass(context);
            lastState = searchHistory.getLastSearchState(context);
            MainActivity.getActivity().Logger("search lastState="+lastState);
        }

        if (Config.isNetworkAvailable(context)) {
            // The device id is read only after the network check passes. Offline calls skip the
            // settings lookup entirely.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // lrq is not sent with this request, unlike getSmartResults. isLead and isCart are
            // passed through exactly as given.
            String strurl = MainActivity.urlPrefix + "searchservices_new.php?name=userrecommendations2&franSwitch=1&version=2&udid=" +
                    android_id + "&isLead=" + isLead + "&isCart=" + isCart + "&catUnlock=" + catUnlock + "&override=&statecode=" + lastState +
                    "&previous_cart_id="+MainActivity.getActivity().lastCartID;
            if ((MainActivity.getActivity().PACKAGE_NAME).equals("com.galnefen.smallBusinessStartup")) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                Bundle params = new Bundle();

                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "search");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, strurl);
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1, params);
            }
            MainActivity.getActivity().Logger("Smart Result=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }

    //report 2nd visits if network is possible
    public static void getReturnVisit(final Context context, Activity activity, String type, String name, String cart_num, String search_cat, String search_state, String search_investment, final SearchClassCallback classCallback) {
        // Every caller value is concatenated into the query without encoding, so the fields must
        // already be valid in a URL.
        if (Config.isNetworkAvailable(context)) {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // exp is sent empty. OS and platform are fixed, and previous_cart_id comes from
            // MainActivity.
            String strurl = MainActivity.urlPrefix + "return_visit.php?udid="+android_id+"&type="+type+"&name="+name+"&cart_num="+cart_num+"&search_cat="+search_cat+"&search_state="+search_state+"&search_investment="+search_investment+"&exp=&OS=Android&platform=APP"+
                            "&previous_cart_id="+MainActivity.getActivity().lastCartID;
            // This request is logged under the same "Smart Result=" label as the smart-result
            // methods.
            MainActivity.getActivity().Logger("Smart Result=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else {
            classCallback.perform(false, null);
        }
    }

    /**
     * The IP lookup goes to an external service, not to urlPrefix. A body that is not JSON
     * reports failure.
     */
    public static void getIPLocation(final Context context, final String ipAdd, Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // The base URL is read from a string resource. The ip argument is appended unencoded,
            // and the other query options are fixed.
            String strurl = context.getString(com.galnefen.fboapps.R.string.netacuity_url) + "?u=YOUR_NETACUITY_API_KEY&ip=" + ipAdd + "&dbs=all&trans_id=ou812v&json=true";
            MainActivity.getActivity().Logger("IPURL=" + strurl);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                // The parsed body is handed back as is. Any field lookup on it is
                                // left to the caller.
                                jsonObject = new JSONObject(response);
                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Any exception during the delete is swallowed, and the boolean from deleteDir is discarded.
     * The caller cannot tell whether the cache was cleared.
     */
    public static void deleteCache(Context context) {
        try {

            // Only the app's internal cache directory is targeted, and the directory itself is
            // removed as well.
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. It
     * returns true only when everything under dir and dir itself were removed.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // The loop stops at the first child that cannot be deleted, so later siblings stay
                // on disk and every parent up the chain returns false.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // This runs only after every child is gone. A failure here still returns false to the
            // caller.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            // A plain file is deleted directly, with the result of File.delete returned.
            return dir.delete();
        } else {
            // A null path, or one that is neither a file nor a directory (for example, one that
            // does not exist), returns false without touching the disk.
            return false;
        }
    }

    /**
     * Uses the counting script with allClients=1. The same category, capital and state filters as
     * getSearchResults are sent, without catUnlock, sort order or exclusions.
     */
    public static void getSearchCount(final Context context, Activity activity, String category, String minCapital, String maxCapital, String stateCode, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // lrq is read inside the network check, so offline calls do not touch MainActivity
            // state.
            String lrqVal = (MainActivity.getActivity().lrq)? "1" : "0";
            String url = MainActivity.urlPrefix + "searchservices_num.php?name=searchresults2&" +
                    "allClients=1" +
                    "&franSwitch=1" +
                    "&version=2"+
                    "&category=" + category +
                    "&mincapital=" + minCapital +
                    "&maxcapital=" + maxCapital +
                    "&statecode=" + stateCode +
                    "&previous_cart_id="+MainActivity.getActivity().lastCartID+
                    "&lrq="+lrqVal;
            MainActivity.getActivity().Logger("getSearchCount URL=" + url);
            // A zero count is passed on like any other parsed body. Nothing here widens or retries
            // on an empty count.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        classCallback.perform(true, jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else {
            classCallback.perform(false, null);
        }

    }

    public static void getDays(final Context context, Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // The URL has no query parameters, so every call asks for the same resource.
            String strurl = MainActivity.urlPrefix + "days_to_wait.php";
            MainActivity.getActivity().Logger("days_to_wait_URL=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                // Any JSON object is reported as success. Checking the fields is
                                // left to the caller.
                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * The quiz answers are posted as a JSON body with the device id and the OS type. There is no
     * network check and no custom retry policy, so the Volley default timeout applies. It uses the
     * shared queue.
     */
    public static void reportQuiz(Context context, JSONArray answers, final SearchClassCallback classCallback) {
        // There is no network check. Offline, the request is queued anyway and fails through
        // Volley's error listener, not synchronously.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // The device id goes into the body as udid, not into the URL.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String url = MainActivity.urlPrefix + "quiz/quiz_response.php";

        // The answers array is put into the body as the given object. Changing it after this call
        // and before the request is sent could change what is posted.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("udid", android_id);
            jsonBody.put("os_type", "Android");
            // put with a non-null name and a JSONArray value does not throw here, so the catch is
            // reached only for invalid arguments.
            jsonBody.put("quiz_answers", answers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainActivity.getActivity().Logger("report url="+url+
                jsonBody.toString());

        // JsonObjectRequest parses the response itself. A body that is not a JSON object becomes a
        // parse error, which reaches the error listener and reports false with null.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                classCallback.perform(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                classCallback.perform(false, null);
            }
        });

        // No retry policy is set, so the request uses Volley's own default timeout and retry
        // count, unlike the StringRequests in this class.
        requestQueue.add(jsonRequest);
    }

    /**
     * Trends come from their own host (the trends_url setting), not from urlPrefix.
     */
    public static void getTrends(final Context context, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)){
            // The URL comes entirely from the trends_url string resource. No MainActivity state or
            // caller value is added.
            String url = context.getString(com.galnefen.fboapps.R.string.trends_url);
            MainActivity.getActivity().Logger("getTrends_URL=" + url);

            // Success or failure depends only on whether the body parses as a JSON object.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        } else {
            classCallback.perform(false, null);
        }
    }

    public static void getLastMonthCount(final Context context, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // A fixed script path under urlPrefix, with no query parameters and no cart id.
            String strurl = MainActivity.urlPrefix + "scripts/helped_last_month.php";
            MainActivity.getActivity().Logger("getLastMonthCount_URL=" + strurl);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, strurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                // The parsed body is passed back without checking for any count
                                // field.
                                classCallback.perform(true, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    public static void getSmartPicksKeyword(final Context context, String keyword, String excludeList, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // Unlike the other searchresults2 calls, this one sends no franSwitch, version,
            // catUnlock, lrq or cart id. keyword and excludeList are appended unencoded.
            String url = MainActivity.urlPrefix + "searchservices_new.php?name=searchresults2" +
                    "&long_suppress=1" +
                    "&keyword="+ keyword +
                    "&platform_type=app"+
                    "&excludelist="+ excludeList;
            MainActivity.getActivity().Logger("getSmartPicksKeyword URL=" + url);
            // The response is handled like the keyword search: parse, then report. Empty results
            // are not widened.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        classCallback.perform(true, jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * The cart id comes from the caller here, not from MainActivity.lastCartID, and the statecode
     * is also passed in.
     */
    public static void getSmartPicksKeyword2(final Context context, String resultList, String stateCode, String cartID, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            // The device id is read after the network check and is placed first in the query.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // limit_results is fixed at 5, and the results are grouped by category. resultList and
            // stateCode are appended as given, without encoding.
            String url = MainActivity.urlPrefix + "searchservices_new.php?udid=" + android_id +
                    "&previous_cart_id="+cartID+
                    "&name=searchresults2"+
                    "&long_suppress=1"+
                    "&master=yes"+
                    "&platform_type=app"+
                    "&webfilter=yes"+
                    "&limit_results=5"+
                    "&statecode="+stateCode+
                    "&rtype=1"+
                    "&rfilter=1"+
                    "&groupBy=CATEGORY"+
                    "&rlist="+resultList;
            MainActivity.getActivity().Logger("getSmartPicksKeyword2 URL=" + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        classCallback.perform(true, jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            // This is the same lazy creation as the other methods. If this is the first request in
            // the process, the queue is built from this method's context.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }
}
