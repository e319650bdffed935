/*
 * Keeps a device-local cart, favourites list and notification store in SQLite through DBHelper.
 * Cart changes are mirrored to a server cart.php endpoint with Volley GET requests, keyed by a
 * per-install session id held in SharedPreferences. Cart adds and removes also feed several
 * analytics channels: MainActivity's fragmentSiteCatAction, Firebase, AppsFlyer and, for one
 * package name, Facebook app events. Most database methods open the helper, run their query and
 * close the database before returning, so no connection is held between calls. Requests share one
 * static queue created lazily; replies are parsed as JSON, but only sendUserFeedback passes the
 * result on.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnefen.fboapps.MainActivity;

import priteRex.Objects.NotificationHistory;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartClass  {
	public DBHelper dbHelper;
    /**
     * Set on each addToCart call from MainActivity's activity, not from the context argument.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Only builds the helper; no database is opened until a method runs.
	 */
	public CartClass(Context context){
        dbHelper= new DBHelper(context);
	}



    /**
     * Does nothing when fboId is null. Otherwise it inserts a tblCart row only if none has this
     * fboId, then queues the server add and logs to every analytics channel whether or not a row
     * was added. Calling it twice for one item therefore gives one local row but two sets of
     * events and requests.
     */
    public void addToCart( String id, String fboId, String fname,String
            description,String minCap,String maxCap,String gPath,String gName,String isAvailable,
            Context context){
        if (fboId != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            MainActivity.getActivity().Logger("fboId Add Cart="+fboId);
            Cursor res1 = db.rawQuery( "Select * from tblCart Where fboId=?", new String[]{fboId});
            if (res1.getCount() <= 0) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("id", id);
                insertValues.put("fboId", fboId);
                insertValues.put("fname", fname);
                insertValues.put("description", description);
                insertValues.put("id", id);
                insertValues.put("minCap", minCap);
                insertValues.put("maxCap", maxCap);
                insertValues.put("gPath", gPath);
                insertValues.put("gName", gName);
                insertValues.put("isAvailable", isAvailable);
                db.insert("tblCart", null, insertValues);
            }
            // Closed here because the network and analytics steps that follow do not touch the
            // database.
            res1.close();
            db.close();

            //******Track This Page******
            String events= "scAdd,scOpen";
            String products=fboId +";" + fname;

            // The server request is only queued here and sent asynchronously; this method does not
            // wait for it.
            addCartService(context,fboId,fname,minCap,id);
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("&&events",events);
            contextData.put("&&products",products);
            MainActivity.getActivity().fragmentSiteCatAction("cartADD",contextData);

            Date date = new Date();
            // Locale.ENGLISH keeps the digits and separators ASCII whatever the device locale, so
            // the value always has the yyyy-MM-dd shape.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String format = dateformat.format(date);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, fboId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, fname);
            // Each add counts as one unit.
            params.putInt(FirebaseAnalytics.Param.VALUE, 1);
            params.putString(FirebaseAnalytics.Param.START_DATE, format);
            // Logged under the custom name cart_add rather than a built-in Firebase event name.
            mFirebaseAnalytics.logEvent("cart_add", params);


            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE,"cart_add");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID,fboId);
            eventValue.put(AFInAppEventParameterName.CONTENT,fname);
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), AFInAppEventType.ADD_TO_CART,eventValue);

			// Facebook app events are sent only when the running package matches this one name.
			if(MainActivity.PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup")){
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				   Bundle bundle = new Bundle();
				   bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, fboId);
				   bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "cart_add");
				   bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fname);
				 
				   // 1D is the value logged with the event, one per add.
				   logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, 1D, bundle);
			}
        }
	}
	


	/**
	 * Static, so every CartClass instance shares one queue; it is created from the first context
	 * that reaches a request and reused afterwards.
	 */
	private static RequestQueue requestQueue;
    /**
     * Holds the last session id fetched by this instance; it starts empty and is refreshed from
     * getCartID before each request that uses it.
     */
    String cartID = "";
	/**
	 * Builds a type=add GET to cart.php under the current session id. Only name is URL-encoded:
	 * "A&B Co" becomes "A%26B%20Co", so an ampersand in a name cannot split the query. fboId and
	 * minCapital go in as given, and a null name is concatenated as the text null.
	 */
	public void addCartService(Context context,String fboId, String name, String minCapital, String position ) {
        //*****Check Cart ID SHarePreferencesEditor*************
        cartID =  getCartID(context);
        //******Encode Cart name*************
        if(name!=null) {
            name = Uri.encode(name);
        }

        // ANDROID_ID identifies the device to the server alongside the session id.
        String udid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //****Add item to cart*********
        MainActivity.getActivity().Logger( MainActivity.urlPrefix + "cart.php?type=add&session_id=" + cartID + "&fbo_id=" + fboId + "&name=" + name + "&min_capital=" + minCapital +  "&position=&status=A&udid=" + udid);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix + "cart.php?type=add&session_id=" + cartID + "&fbo_id=" + fboId + "&name=" + name + "&min_capital=" + minCapital + "&position=&status=A&udid=" + udid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is parsed only to see that it is JSON; a parse failure is
                        // printed and the parsed object is not used.
                        try {
                            JSONObject myJson = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Lazy creation on first use; later calls reuse this queue whatever context they pass.
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
    }

	/**
	 * Records fboId in tblFav once; repeated calls leave one row but still send the tracking
	 * events each time. fname is used only for tracking and is not stored.
	 */
	public void addFav( String fboId,String fname,
			Context context){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        MainActivity.getActivity().Logger("fboId Add Cart="+fboId);
        Cursor res1 = db.rawQuery( "Select * from tblFav Where fboId=?", new String[]{fboId});
        // The insert runs only when the fboId is not already favourited.
        if (res1.getCount() <= 0) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("fboId",fboId);
            db.insert("tblFav", null, insertValues);
        }
        res1.close();
        db.close();

        //******Track This Page******
        String events= "event25,event26";
        String products=fboId +";" + fname;
        HashMap<String, String> contextData = new HashMap<String, String>();
        contextData.put("&&events",events);
        contextData.put("&&products",products);
        MainActivity.getActivity().fragmentSiteCatAction("cartADD",contextData);
	}

    /**
     * Deletes every tblFav row with this fboId, and no matching row is not an error. Tracking is
     * sent either way, under the same cartADD action name as adds but with a different event code.
     */
    public void removeFav( String fboId,String fname,Context context) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE From tblFav Where fboId=?", new Object[]{fboId});
        db.close();
        //******Track This Page******
        String events= "event27";
        String products=fboId +";" + fname;
        HashMap<String, String> contextData = new HashMap<String, String>();
        contextData.put("&&events",events);
        contextData.put("&&products",products);
        MainActivity.getActivity().fragmentSiteCatAction("cartADD",contextData);
    }
	
	
	/**
	 * Joins column 1 of every tblFav row with commas in table order, e.g. rows holding 111 and 222
	 * give "111,222"; an empty table gives an empty string.
	 */
	public String getFavs(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from tblFav", null);
		String favs="";
        if (cursor.moveToFirst()) {
			int i=0;
            do {
            	if(i==0){
            		favs=cursor.getString(1);
            	}else{
            		favs=favs+","+cursor.getString(1);
            	}
            	i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    	return favs;
	}
	/**
	 * Counts rows by stepping through the cursor, giving the same number as cursor.getCount(); an
	 * empty table returns 0 early.
	 */
	public Integer getFavCount(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from tblFav", null);
		int i=0;
		if(cursor.getCount()<1){
			cursor.close();
			db.close();
			return 0;
		}
        if (cursor.moveToFirst()) {
            do {
            	i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    	return i;
	}
	
	/**
	 * Returns a cart item's name with every character other than ASCII letters, digits and spaces
	 * removed, e.g. "Joe's Café" becomes "Joes Caf". An id whose length is not 5 returns an empty
	 * string without a query. If several rows share the fboId, the last one with a non-null name
	 * wins.
	 */
	public String getName(String id){
        MainActivity.getActivity().Logger("id="+id.length());

        if(id!=null && id!="" && id.length()==5) {

            String name = "";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery( "Select * from tblCart Where fboId=?", new String[]{id});
            name = "";
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getString(2) != null) {
                        name = cursor.getString(2).replaceAll("[^a-zA-Z0-9 ]+", "");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            return name;
        }else{
           return "";
        }
	}
	/**
	 * Removes one item in this order: tracking, local delete, server delete, then AppsFlyer. The
	 * name must be read first, because getName queries the very row the delete removes. Ids that
	 * are not 5 characters long are ignored.
	 */
	public void removeFromCart( String id,Context context){
        if(id!=null && id!="" && id.length()==5) {
            String name=getName(id);
            String events= "scRemove";
            String products=id +";" + name;
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("&&events",events);
            contextData.put("&&products",products);
            MainActivity.getActivity().Logger("Remove Cart exampleContextData="+contextData.toString());
            MainActivity.getActivity().fragmentSiteCatAction("cartREMOVE",contextData);

            // A failed local delete is swallowed so the server delete still runs.
            try{
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("DELETE From tblCart Where fboId=?", new Object[]{id});
                db.close();
            }catch (Exception ex){

            }

            // This log line is built before cartID is refreshed below, so it shows this instance's
            // previous value (empty on a new instance), while the request uses the current one.
            MainActivity.getActivity().Logger( MainActivity.urlPrefix + "cart.php?type=delete&session_id=" + cartID + "&fbo_id=" + id);

            cartID =  getCartID(context);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix + "cart.php?type=delete&session_id=" + cartID + "&fbo_id=" + id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject myJson = new JSONObject(response);

                            } catch (JSONException e) {

                               e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });


            if(requestQueue==null){
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE,"cart_remove");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID,id);
            eventValue.put(AFInAppEventParameterName.CONTENT, name);
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), AFInAppEventType.ADD_TO_CART,eventValue);
        }
	}
	
	/**
	 * Same local removal and tracking as removeFromCart, but it sends no server delete and no
	 * AppsFlyer event, so the server cart keeps the item.
	 */
	public void removeFromCart2( String id,Context context){
        if(id!=null && id!="" && id.length()==5) {

            String name = getName(id);
            String events = "scRemove";
            String products = id + ";" + name;
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("&&events", events);
            contextData.put("&&products", products);
            MainActivity.getActivity().Logger("Remove Cart exampleContextData=" + contextData.toString());
            MainActivity.getActivity().fragmentSiteCatAction("cartREMOVE", contextData);

            try {
                MainActivity.getActivity().Logger("Remove From Cart " + id);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("DELETE From tblCart Where fboId=?", new Object[]{id});
                db.close();
            } catch (Exception ex) {

            }
        }
	}
	
	/**
	 * Reports a lead outcome for an item to the server. It does not check the id length and does
	 * not delete the local cart row.
	 */
	public void removeFromCartLead(String id,Context context,String status,String message) {

        // Encoding keeps spaces and symbols in the free-text message from breaking the query
        // string.
        String messageEncoded = Uri.encode(message);

        String name=getName(id);
        String events= "scRemove";
        String products=id +";" + name;
        HashMap<String, String> contextData = new HashMap<String, String>();
        contextData.put("&&events",events);
        contextData.put("&&products",products);
        MainActivity.getActivity().Logger("Remove Cart exampleContextData="+contextData.toString());
        MainActivity.getActivity().fragmentSiteCatAction("cartREMOVE",contextData);

        MainActivity.getActivity().Logger( MainActivity.urlPrefix + "cart.php?type=lead&session_id=" + cartID + "&fbo_id=" + id +  "&status=" + status + "message=" + messageEncoded);

        // As in removeFromCart, the log above uses the earlier cartID, while the request below
        // uses this refreshed one.
        cartID =  getCartID(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix + "cart.php?type=lead&session_id=" + cartID + "&fbo_id=" + id +  "&status=" + status +  "&message=" + messageEncoded,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                        	JSONObject myJson = new JSONObject(response);
                        } catch (JSONException e) {

                           e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
	}
	
	/**
	 * Comma-joins column 1 (fboId) of every tblCart row, e.g. "12345,67890", which is the list
	 * format getItemInCart and getCartMaxValue take; an empty cart gives an empty string.
	 */
	public String getCart(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from tblCart", null);
		String carts="";
        if (cursor.moveToFirst()) {
			int i=0;
            do {
            	if(i==0){
            		carts=cursor.getString(1);
            	}else{
            		carts=carts+","+cursor.getString(1);
            	}
            	i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    	return carts;
	}
	
	/**
	 * isAvailable holds the text 'false' or 'true', not a boolean; other rows are untouched and an
	 * unknown fboId changes nothing.
	 */
	public void setItemFalse(String fboId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("Update tblCart Set isAvailable = 'false' Where fboId=?", new Object[]{fboId});
        db.close();
	}
	
	public void setItemTrue(String fboId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("Update tblCart Set isAvailable = 'true' Where fboId=?", new Object[]{fboId});
        db.close();
	}
	
	/**
	 * fboIdList is a comma-separated list of fboIds, not the session id. Rows are returned in
	 * the order of that list, and the callback runs synchronously before the database is closed.
	 */
	public void getItemInCart(String fboIdList,final  CartClassCallback callback){
		// Looks up each id in turn, so "67890,12345" lists 67890's rows first. Ids with no row add
		// nothing, and an empty list yields an empty array.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] fboIds = fboIdList.split(",");
        JSONArray responseJson = new JSONArray();
		for(String id:fboIds){
	         MainActivity.getActivity().Logger( "cartID=" + id);
         	  	Cursor cursor = db.rawQuery( "Select * from tblCart Where fboId=?", new String[]{id});
		        if (cursor.moveToFirst()) {
		            do {
                        try
                        {
                            JSONObject json = new JSONObject();
                            json.put("id",cursor.getString(0));
                            json.put("fboId",cursor.getString(1));
                            // A null fname or description is listed as an empty string.
                            json.put("fname",cursor.getString(2) == null ? "" : cursor.getString(2).replaceAll("[^a-zA-Z0-9 ]+", ""));
                            // Unlike fname, descriptions keep all their characters except U+0092,
                            // which is replaced by an apostrophe.
                            json.put("description",cursor.getString(3) == null ? "" : cursor.getString(3).replace("\u0092", "'"));
                            json.put("minCap",cursor.getString(4));
                            json.put("maxCap",cursor.getString(5));
                            json.put("gPath",cursor.getString(6));
                            json.put("gName", cursor.getString(7));
                            responseJson.put(json);
                        }
                        catch(JSONException exception)
                        {
                            // A row whose JSON fails to build is skipped and the loop goes on.
                            exception.printStackTrace();

                        }
		            } while (cursor.moveToNext());
		        }
		        cursor.close();


        }
        // perform always receives true, even when no item was found.
        callback.perform(true, responseJson);
        db.close();
	}
	
	/**
	 * Callback for getItemInCart; items is a JSON array with one object per matching cart row.
	 */
	public interface CartClassCallback
    {
        public void perform(Boolean bool, JSONArray items);
    }
	
	/**
	 * Uses the cursor's row count directly, so an empty cart returns 0.
	 */
	public int getCartCount(){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor res1 = db.rawQuery( "Select * from tblCart ", null);
		Integer cartCount = res1.getCount();
		res1.close();
		db.close();
        
    	return cartCount;
    }
	
	/**
	 * Passes the current cart's comma-joined fboIds, as built by getCart, to
	 * SearchClass.getMyListResults together with the given callback.
	 */
	public void getCartMaxValue(Activity activity, SearchClass.SearchClassCallback callback){
		String fboIDs=getCart();
        SearchClass.getMyListResults(MainActivity.getActivity(),activity,fboIDs,callback);
	}

    /**
     * Same joining as getCart but over column 0, the column getItemInCart reads as id, so it
     * returns ids rather than fboIds.
     */
    public String getSiteIds(Context context){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from tblCart", null);
        String siteIds="";
        if (cursor.moveToFirst()) {
            int i=0;
            do {
                if(i==0){
                    siteIds=cursor.getString(0);
                }else{
                    siteIds=siteIds+","+cursor.getString(0);
                }
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return siteIds;
    }
	
    /**
     * 62 symbols, so each character randomString picks carries about 5.95 bits, and a 16-character
     * id about 95 bits.
     */
    static final String ALPHANUMERIC_CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Shared by every call to randomString.
     */
    static SecureRandom random = new SecureRandom();
    /**
     * Returns the session id stored under cartID in the FranCostPref preferences. If none is
     * stored (an empty string counts as none), it creates and commits a 16-character random one.
     * commit writes synchronously, so a call made right after sees the same id. Both branches
     * write the key, so the stored value always ends equal to the returned one.
     */
    public static String getCartID(Context context){
    	SharedPreferences sharedPreferences = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		
		
		String cartID = sharedPreferences.getString("cartID", "");
		MainActivity.getActivity().Logger("cartID="+cartID);
		if(cartID.equals("")){
			cartID = randomString(16);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("cartID",cartID);
			editor.commit();
			MainActivity.getActivity().Logger("cartID2="+cartID);
			return cartID;
		}else{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("cartID",cartID);
			editor.commit();
			MainActivity.getActivity().Logger("cartID2="+cartID);
			return cartID;
		}
    }

    /**
     * Starts a new session: the old id goes to MainActivity.lastCartID and the lastCartID
     * preference, and a new 16-character id is committed. Each local cart item is then moved on
     * the server. The commit must come first, because addCartService calls getCartID and would
     * otherwise re-add items under the old id. Local tblCart rows are kept.
     */
    public String resetCartID( Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String lastCartID = sharedPreferences.getString("cartID", "");
        MainActivity.getActivity().lastCartID=lastCartID;

		String cartID = randomString(16);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cartID",cartID);
        editor.putString("lastCartID",lastCartID);
		editor.commit();
        MainActivity.getActivity().Logger("cartID2="+cartID);

        // A separate helper from the field; its database is opened and closed only within this
        // method.
        DBHelper dbHelper= new DBHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor res1 = db.rawQuery( "Select * from tblCart", null);
        if (res1.moveToFirst()) {
            do {
                // Each stored item is deleted from the server under the old session id (lastCartID)
                // and, below, added again under the new one, so the server cart follows the device
                // to the new session.
                MainActivity.getActivity().Logger( "url=" + MainActivity.urlPrefix + "cart.php?type=delete2&session_id=" + lastCartID + "&fbo_id=" + res1.getString(1));
                StringRequest stringRequest2 = new StringRequest(Request.Method.GET, MainActivity.urlPrefix + "cart.php?type=delete2&session_id=" + lastCartID + "&fbo_id=" + res1.getString(1),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject myJson = new JSONObject(response);
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                if(requestQueue==null){
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(stringRequest2);
                // An item is re-added when any of columns 1, 2 or 5 is non-null; a row with all
                // three null is deleted on the server but not re-added.
                if(res1.getString(1)!=null || res1.getString(2)!=null || res1.getString(5)!=null){
                    addCartService(context,res1.getString(1),res1.getString(2),res1.getString(5),"");
                }
            } while (res1.moveToNext());
        }
        res1.close();
        db.close();

        return cartID;
    }
    /**
     * Builds a string of the given length from ALPHANUMERIC_CHARSET; nextInt(62) gives indices 0
     * to 61 uniformly, so every symbol is equally likely, and a length of 0 gives an empty string.
     */
    static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC_CHARSET.charAt(random.nextInt(ALPHANUMERIC_CHARSET.length())));
        }
        return sb.toString();
    }
    /**
     * Stores a push message in tblNotifications, with type, title and message read as required
     * keys. If any key is missing, getString throws, the exception is printed and nothing is
     * inserted.
     */
    public void addMessage(JSONObject message){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	Date date = new Date();
    	String type = "";
        String messageBody="";
        String title = "";
        String data = "";
        
        try {
			type  = message.getString("type");
            // Data keeps the whole JSON text, including fields that are not copied to their own
            // columns.
            data  = message.toString();
            title = message.getString("title");
            messageBody =  message.getString("message");
			
			
	    	ContentValues insertValues = new ContentValues();
	    	insertValues.put("Type",type);
            insertValues.put("Data",data);
            insertValues.put("Title", title);
	    	insertValues.put("Body",messageBody);
            MainActivity.getActivity().Logger("pushmessage=" + insertValues.toString());
	    	db.insert("tblNotifications", null, insertValues);
	    	db.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
    	
        
    }
    
    /**
     * Deletes by the id column with the id bound as a parameter; an unknown id deletes nothing.
     */
    public void deleteMessage(String messageID){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.execSQL("DELETE From tblNotifications Where id=?", new Object[]{messageID});
        db.close();
    }

	/**
	 * Returns every tblNotifications row in table order as NotificationHistory objects, taking
	 * columns 0, 4 and 2; an empty table gives an empty list, not null.
	 */
	public ArrayList<NotificationHistory> getMessages(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * from tblNotifications",null);
		ArrayList<NotificationHistory> arry =new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				NotificationHistory tempHis = new NotificationHistory();
				tempHis.setId(cursor.getString(0));
				tempHis.setName(cursor.getString(4));
				tempHis.setArgs(cursor.getString(2));
				arry.add(tempHis);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return arry;
	}
	/**
	 * Sends free-text feedback with the device's ANDROID_ID. callback gets true and the parsed
	 * object when the reply is JSON, and false and null when it is not. On a network error it is
	 * not called at all, so callers should not block waiting for it.
	 */
	public void sendUserFeedback(Context context, String message, final APICallsCallback callback){

		String messageEncoded = Uri.encode(message);

		String udid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		MainActivity.getActivity().Logger( MainActivity.urlPrefix + "feedback.php?udid=" + udid + "&feedback=" + messageEncoded + "&OS=Android");
		StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix + "feedback.php?udid=" + udid + "&feedback=" + messageEncoded + "&OS=Android",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject myJson = new JSONObject(response);
							callback.perform(true, myJson);
						} catch (JSONException e) {

							e.printStackTrace();
							callback.perform(false, null);
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		if(requestQueue==null){
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(stringRequest);
	}

	/**
	 * Result callback for sendUserFeedback; items is null whenever the flag is false.
	 */
	public interface APICallsCallback
	{
		public void perform(Boolean bool, JSONObject items);
	}

}
