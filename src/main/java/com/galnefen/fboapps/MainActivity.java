package com.galnefen.fboapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.adobe.mobile.Analytics;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The app's only activity: the side menu, the search results and the container every fragment
 * is shown in.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    private static MainActivity activity;

    public static String prefix;
    public static String urlPrefix;
    public static String evar6;
    public static String PACKAGE_NAME;
    public static String blogUrl;
    public static String facebookUrl;
    private static int badgeCount = 0;

    public String token;
    public boolean lrq = false;
    public boolean catLocked = false;
    public boolean isCatApp = false;
    public boolean inEU = false;
    public String state = "CA";
    public String exp;
    public String voiceAB;
    public String destinationID;
    public boolean newletterNew = false;
    public boolean menuIsNew = false;
    public String LeadCountDate;
    public String lastCartID;
    public String lastDistributionChange;
    public String evar28;
    public String smartText;
    public boolean firstSearch;
    public boolean hasDoneVoiceSearch;
    public String helpLoaded = "false";
    public boolean overLayCheck1;
    public int locationPermission;
    public boolean speaking = false;
    public View helpmic;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private final Menus menus = new Menus();
    private long lastClick = 0;

    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        PACKAGE_NAME = getPackageName();
        prefix = getString(R.string.analytics_prefix);
        evar6 = getString(R.string.analytics_evar6);
        urlPrefix = getString(R.string.url_prefix);
        blogUrl = getString(R.string.blog_url);
        facebookUrl = getString(R.string.facebook_url);
        smartText = getString(R.string.smart_text);
        loadPrefs();

        com.adobe.mobile.Config.setContext(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        helpmic = findViewById(R.id.helpmic);
        drawerList.setOnItemClickListener(this);
        findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMenuClick();
            }
        });
        drawMenu(isTablet() ? menus.getTabletMenu(menuCode(), smartText) : menus.getphoneMenu(menuCode(), smartText));
        showBadge();
    }

    /** Loads the values the app keeps in FranCostPref; the experiment buckets are drawn once. */
    private void loadPrefs() {
        SharedPreferences prefs = getSharedPreferences("FranCostPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Random random = new Random();
        exp = prefs.getString("exp", null);
        if (exp == null) {
            exp = new String[]{"A", "B", "C"}[random.nextInt(3)];
            editor.putString("exp", exp);
        }
        voiceAB = prefs.getString("voiceAB", null);
        if (voiceAB == null) {
            voiceAB = random.nextBoolean() ? "A" : "B";
            editor.putString("voiceAB", voiceAB);
        }
        evar28 = prefs.getString("evar28", null);
        if (evar28 == null) {
            evar28 = prefix + " " + exp;
            editor.putString("evar28", evar28);
        }
        editor.apply();
        token = prefs.getString("token", "");
        LeadCountDate = prefs.getString("LeadCountDate", "0,");
        lastCartID = prefs.getString("lastCartID", "");
        lastDistributionChange = prefs.getString("lastDistributionChange", "");
        firstSearch = prefs.getBoolean("firstSearch", false);
        hasDoneVoiceSearch = prefs.getBoolean("hasDoneVoiceSearch", false);
        overLayCheck1 = prefs.getBoolean("overLayCheck1", false);
        locationPermission = prefs.getInt("locationPermission", 1);
    }

    private String menuCode() {
        return BuildConfig.FLAVOR.toUpperCase();
    }

    private void drawMenu(final ArrayList<MenuListItem> items) {
        drawerList.setAdapter(new ArrayAdapter<MenuListItem>(this, R.layout.menu_list_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
                MenuListItem item = items.get(position);
                TextView title = (TextView) row.findViewById(R.id.menuTitle);
                ImageView icon = (ImageView) row.findViewById(R.id.menuIcon);
                title.setText(item.getTitle());
                icon.setImageResource(item.getIcon());
                icon.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
                row.setBackgroundResource(item.isHeader() ? R.color.menuHeader
                        : item.isNew() ? R.color.menuNew : R.color.menuBackground);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                return !items.get(position).isHeader();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = (MenuListItem) parent.getItemAtPosition(position);
        drawerLayout.closeDrawers();
        Logger("Menu click " + item.getTitle());
    }

    public void Logger(String message) {
        Log.d("FBOApps", String.valueOf(message));
    }

    public void fragmentSiteCat(String pageName, Map<String, ?> contextData) {
        Analytics.trackState(pageName, new HashMap<String, Object>(contextData));
    }

    public void fragmentSiteCatAction(String action, Map<String, ?> contextData) {
        Analytics.trackAction(action, new HashMap<String, Object>(contextData));
    }

    public void onFragmentInteraction(Uri uri) {
    }

    /** A tap counts only when the previous one is more than half a second old. */
    public boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return false;
        }
        lastClick = now;
        return true;
    }

    public void secondMenuClick() {
        drawerLayout.openDrawer(drawerList);
    }

    public void menuOn() {
        findViewById(R.id.menuBtn).setVisibility(View.VISIBLE);
    }

    /** Keeps the unread push count and shows it on the menu button. */
    public static void setBadge(Context context, int count) {
        badgeCount = count;
        if (activity != null) {
            activity.showBadge();
        }
    }

    private void showBadge() {
        TextView badge = (TextView) findViewById(R.id.menuBadgeNum);
        badge.setText(String.valueOf(badgeCount));
        badge.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean isTablet() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double size = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        return size >= 6.6;
    }

    public void search(String cat, String minInv, String maxInv, String stateCode, String sortOrder, String sortType,
                       String excludeList, String catName, String stateName, String invName, String quizId) {
    }

    public void sortOn() {
    }

    public void badgeUpdate() {
    }

    public void recommendations() {
    }

    public void findSimFrans(String fboIds) {
    }

    public void smartSearch() {
    }

    public void updateInquiryHistory() {
    }

    public void PushNotification(String type, String data, String message, String evar33) {
    }

    public void discalmerStart() {
        firstStart();
    }

    public void firstStart() {
    }
}
