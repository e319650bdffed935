/*
 * Keeps the running instance in a static field so that fragments and helper classes reach it
 * through getActivity(), alongside static strings loaded from resources in onCreate. Screens are
 * fragments pushed onto one back stack in fragment_container, over a results list that lives in
 * the activity's own layout. showResults pops the whole stack to reveal that list, and the
 * listener from resultsCallback fills it when a reply arrives. Plain searches, recommendations and
 * similar-franchise lookups all share that listener, and lastSearch lets the sort spinner re-run
 * only a plain search. Persistent values live in the FranCostPref preferences; loadPrefs reads
 * them once, and each is written back where it changes.
 */
package com.galnefen.fboapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.adobe.mobile.Analytics;
import com.facebook.FacebookSdk;
import com.zenrenor.digitalelementsdk.GEOInfo;
import com.zenrenor.digitalelementsdk.ZenreNorSDK;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import priteRex.Adapters.SearchAdapterFranchise;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Fragments.*;
import priteRex.Objects.SearchResultFranchise;

/**
 * The app's only activity: the side menu, the search results and the container every fragment
 * is shown in.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
        AddAlertFragment.OnFragmentInteractionListener,
        BlogFragment.OnFragmentInteractionListener,
        ConformationFragmentMuti.OnFragmentInteractionListener,
        ConformationFragmentMuti2.OnFragmentInteractionListener,
        ConformationFragmentMuti3.OnFragmentInteractionListener,
        ConformationFragmentSingle.OnFragmentInteractionListener,
        ContactFeedbackFragment.OnFragmentInteractionListener,
        ContactUsFragment.OnFragmentInteractionListener,
        DisclaimerFragment.OnFragmentInteractionListener,
        FacebookFragment.OnFragmentInteractionListener,
        FeedbackFragment.OnFragmentInteractionListener,
        FindFranchise.OnFragmentInteractionListener,
        FindFranchiseB.OnFragmentInteractionListener,
        FindFranchiseNum.OnFragmentInteractionListener,
        FranchiseAlertsFragment.OnFragmentInteractionListener,
        IDFragment.OnFragmentInteractionListener,
        InquiryHistoryFragment.OnFragmentInteractionListener,
        MyListFragment.OnFragmentInteractionListener,
        NewHelp.OnFragmentInteractionListener,
        NewsFragment.OnFragmentInteractionListener,
        NewsProfileFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteractionListener,
        OverlayHelp1.OnFragmentInteractionListener,
        OverlayHelp2.OnFragmentInteractionListener,
        SmartPicksFragment.OnFragmentInteractionListener,
        TalkSearch.OnFragmentInteractionListener,
        TrendsFragment.OnFragmentInteractionListener,
        VideoFragment.OnFragmentInteractionListener,
        WebFragment.OnFragmentInteractionListener,
        find_franchise_popup.OnFragmentInteractionListener,
        Startup2.OnFragmentInteractionListener {

    // Set in onCreate, so it is null until the first onCreate and is replaced by each new
    // instance, for example after a rotation.
    private static MainActivity activity;

    public static String prefix;
    public static String urlPrefix;
    public static String evar6;
    public static String PACKAGE_NAME;
    public static String blogUrl;
    public static String facebookUrl;
    // Static so that setBadge can store a count even when no activity exists; showBadge displays
    // it once there is a view.
    private static int badgeCount = 0;

    public String token;
    public boolean lrq = false;
    public boolean catLocked = false;
    public boolean isCatApp = false;
    // Stays false until the geo lookup answers with a country listed in eu_countries.
    public boolean inEU = false;
    // The default state code, preselected by the lead form when no last state is stored.
    public String state = "CA";
    // The experiment bucket, "A", "B" or "C", drawn once per install; leadResults picks the multi
    // confirmation screen by it.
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
    private ListView resultsList;
    private final Menus menus = new Menus();
    // The elapsedRealtime of the last accepted tap; it is shared by every screen that calls
    // canClick, so a tap on one screen also blocks a quick tap on another.
    private long lastClick = 0;
    /** The arguments of the last search(), so that a new sort order can run it again. */
    private String[] lastSearch;
    // The index into sort_values of the order shown. search() sets it before it moves the spinner,
    // so the listener can tell a user's choice apart from that programmatic change.
    private int sortPosition = 0;

    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, because the fragments and callbacks created below read these
        // statics.
        activity = this;
        PACKAGE_NAME = getPackageName();
        prefix = getString(R.string.analytics_prefix);
        evar6 = getString(R.string.analytics_evar6);
        urlPrefix = getString(R.string.url_prefix);
        blogUrl = getString(R.string.blog_url);
        facebookUrl = getString(R.string.facebook_url);
        smartText = getString(R.string.smart_text);
        // Must run after prefix is set, because evar28 is built from it.
        loadPrefs();

        com.adobe.mobile.Config.setContext(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        resultsList = (ListView) findViewById(R.id.resultsList);
        helpmic = findViewById(R.id.helpmic);
        drawerList.setOnItemClickListener(this);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultFranchise franchise = (SearchResultFranchise) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("fboID", franchise.getfId());
                ProfileFragment profile = new ProfileFragment();
                profile.setArguments(bundle);
                showFragment(profile, "profile");
            }
        });
        findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMenuClick();
            }
        });
        findViewById(R.id.myListBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart string means My List has nothing in it, and alert 3 is shown
                // instead of an empty list.
                if (new CartClass(MainActivity.this).getCart().length() > 0) {
                    showFragment(new MyListFragment(), "myList");
                } else {
                    new CustomAlerts().setAlert(MainActivity.this, new int[]{3});
                }
            }
        });
        findViewById(R.id.refineBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new find_franchise_popup(), "findFranchisePopup");
            }
        });
        ((Spinner) findViewById(R.id.sortSpinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This skips the change that search() itself causes by moving the spinner. It also
                // does nothing before the first plain search, and after recommendations or
                // similar-franchise lookups, which clear lastSearch.
                if (position != sortPosition && lastSearch != null) {
                    sortPosition = position;
                    String[] s = lastSearch;
                    // Each sort_values entry is "order,type"; the -1 limit keeps an empty trailing
                    // part, so a value "x," splits into ["x", ""] and sort[1] always exists.
                    String[] sort = getResources().getStringArray(R.array.sort_values)[position].split(",", -1);
                    // The filters (indexes 0-3), exclude list, names and quiz id (6-10) come from
                    // lastSearch; only the order pair at 4-5 changes.
                    search(s[0], s[1], s[2], s[3], sort[0], sort[1], s[6], s[7], s[8], s[9], s[10]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        drawMenu(isTablet() ? menus.getTabletMenu(menuCode(), smartText) : menus.getphoneMenu(menuCode(), smartText));
        // Shows any push count stored by setBadge before this activity existed.
        showBadge();
        badgeUpdate();
        // A screen that closes may have changed My List (a request sent, a franchise removed).
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                badgeUpdate();
            }
        });

        // Only on a fresh start: after a restore, the fragment manager brings the saved screens
        // back itself, and calling start() would stack another form on them.
        if (savedInstanceState == null) {
            start();
            // The launcher's intent carries ACTION_MAIN; onNewIntent only acts when a push type is
            // stored, so an intent without one does nothing there.
            if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                // Started by a tapped notification while the app was closed.
                onNewIntent(getIntent());
            }
        }
        checkVersion();
        // Where the device is decides whether a request needs the EU consent first.
        ZenreNorSDK.getData2(this, getString(R.string.DigitalEnvoyToken), new ZenreNorSDK.ZenreNorAPICallback() {
            @Override
            public void perform(Error error, GEOInfo info) {
                // A failed lookup, or one without a country, leaves inEU unchanged; the code is
                // upper-cased to match the entries of eu_countries.
                if (info != null && info.getTwo_letter_country() != null) {
                    inEU = Arrays.asList(getResources().getStringArray(R.array.eu_countries))
                            .contains(info.getTwo_letter_country().toUpperCase());
                }
            }
        });
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                token = result.getToken();
                // Also stored, so that loadPrefs can have a token on the next start before
                // Firebase answers.
                getSharedPreferences("FranCostPref", MODE_PRIVATE).edit().putString("token", token).apply();
            }
        });
    }

    /** Loads the values the app keeps in FranCostPref; the experiment buckets are drawn once. */
    private void loadPrefs() {
        SharedPreferences prefs = getSharedPreferences("FranCostPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Random random = new Random();
        // A null default tells a missing key apart from any stored value, so each bucket is drawn
        // only on the first run and kept across starts.
        exp = prefs.getString("exp", null);
        if (exp == null) {
            // nextInt(3) gives 0 to 2, so each bucket has the same chance.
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
            // Pairs the analytics prefix with the bucket; for example, prefix "X" and bucket "B"
            // give "X B". Once stored, it no longer follows a changed prefix.
            evar28 = prefix + " " + exp;
            editor.putString("evar28", evar28);
        }
        // A single apply writes all the newly drawn values together.
        editor.apply();
        token = prefs.getString("token", "");
        LeadCountDate = prefs.getString("LeadCountDate", "0,");
        lastCartID = prefs.getString("lastCartID", "");
        lastDistributionChange = prefs.getString("lastDistributionChange", "");
        firstSearch = prefs.getBoolean("firstSearch", false);
        hasDoneVoiceSearch = prefs.getBoolean("hasDoneVoiceSearch", false);
        overLayCheck1 = prefs.getBoolean("overLayCheck1", false);
        // Defaults to 1 until onRequestPermissionsResult stores an answer.
        locationPermission = prefs.getInt("locationPermission", 1);
    }

    /**
     * The search form, with the terms over it on the first run and the return-visit prompt on
     * later ones.
     */
    private void start() {
        // The form is pushed first, so the terms or the return prompt sit above it and Back
        // returns to the form.
        smartSearch();
        // A missing firstRunCheck counts as "true", so a new install sees the terms; only a stored
        // "false" skips them.
        if ("false".equals(getSharedPreferences("FranCostPref", MODE_PRIVATE).getString("firstRunCheck", "true"))) {
            showFragment(new Startup2(), "Startup2");
        } else {
            showFragment(new DisclaimerFragment(), "Disclaimer");
        }
    }

    private void checkVersion() {
        Version.getVersion(this, new Version.VersionClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                // Prompts only when the reply's update field is exactly "yes"; no reply, or an
                // activity that is finishing, shows nothing.
                if (response != null && "yes".equals(response.optString("update")) && !isFinishing()) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(response.optString("message"))
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openStorePage();
                                }
                            })
                            .setNegativeButton("Later", null)
                            .show();
                }
            }
        });
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /** Shows a screen over the results, on the back stack. */
    private void showFragment(Fragment fragment, String tag) {
        showFragment(fragment, tag, false);
    }

    /** With over set, the screen is added over the one shown, which stays. */
    private void showFragment(Fragment fragment, String tag, boolean over) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_right, R.animator.slide_out_left);
        if (over) {
            // add keeps the current screen's view under the new one; resultsCallback uses this for
            // the help overlays.
            transaction.add(R.id.fragment_container, fragment, tag);
        } else {
            transaction.replace(R.id.fragment_container, fragment, tag);
        }
        // The tag doubles as the back-stack name. commitAllowingStateLoss lets this run from
        // network callbacks even after the state is saved, but such a change may not survive a
        // restore.
        transaction.addToBackStack(tag).commitAllowingStateLoss();
    }

    private String menuCode() {
        // Built from the build flavor name, so a flavor "abc" gives "ABC".
        return BuildConfig.FLAVOR.toUpperCase();
    }

    private void drawMenu(final ArrayList<MenuListItem> items) {
        drawerList.setAdapter(new ArrayAdapter<MenuListItem>(this, R.layout.menu_list_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every visual property is set on each call; otherwise a
                // reused row would keep the last item's icon visibility or background.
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
                // Headers can't be tapped, so onItemClick never receives a header.
                return !items.get(position).isHeader();
            }
        });
    }

    /** Redraws the side menu with the alerts entry drawn as "alertOn" or "alertOff". */
    public void redrawMenu(boolean alertsOn) {
        // The alerts entry is drawn from one of these two fixed names, passed to Menus together
        // with the flavor code and smartText.
        String alerts = alertsOn ? "alertOn" : "alertOff";
        drawMenu(isTablet() ? menus.gettabletmenuRedrawSwitch(alerts, menuCode(), smartText)
                : menus.getphonemenuRedrawSwitch(alerts, menuCode(), smartText));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuListItem item = (MenuListItem) parent.getItemAtPosition(position);
        // The drawer closes before the action runs, so the new screen is not hidden behind it.
        drawerLayout.closeDrawers();
        menuClick(item.getTitle());
    }

    /** Opens what a side-menu entry names. */
    public void menuClick(String title) {
        Logger("Menu click " + title);
        // Titles are matched by their visible text, and smartText, a resource string, is tested
        // first. Several titles lead to the same action, and a title that matches none does
        // nothing.
        if (title.equals(smartText)) {
            recommendations();
        } else if (title.equals("Find Franchises") || title.equals("Find Businesses") || title.equals("Find Franchise")) {
            smartSearch();
        } else if (title.equals("Franchise Quiz") || title.equals("Business Quiz") || title.equals("Startup Quiz")) {
            showWeb(urlPrefix + "quiz/");
        } else if (title.equals("Trends")) {
            showFragment(new TrendsFragment(), "trends");
        } else if (title.equals("Franchise News")) {
            showFragment(new NewsFragment(), "NewsFragment");
        } else if (title.equals("Voice Search")) {
            showFragment(new TalkSearch(), "talkSearch");
        } else if (title.equals("My List")) {
            showFragment(new MyListFragment(), "myList");
        } else if (title.equals("Recent Searches") || title.equals("My Activity")) {
            // My Activity differs from Recent Searches only by adding the inquiry-history button.
            recentSearches(title.equals("My Activity"));
        } else if (title.equals("Inquiry History")) {
            showFragment(new InquiryHistoryFragment(), "inquiryHistory");
        } else if (title.equals("Email Newsletter")) {
            newsletter();
        } else if (title.equals("Franchise Alerts") || title.equals("Business Alerts")) {
            showFragment(new FranchiseAlertsFragment(), "alerts");
        } else if (title.equals("Rate Our App")) {
            openStorePage();
        } else if (title.equals("Contact Us")) {
            showFragment(new ContactUsFragment(), "contactUs");
        } else if (title.equals("Feedback")) {
            showFragment(new FeedbackFragment(), "feedback");
        } else if (title.equals("Contact Us / Feedback")) {
            showFragment(new ContactFeedbackFragment(), "contactFeedback");
        } else if (title.equals("Privacy / Terms of Use")) {
            showFragment(new DisclaimerFragment(), "Disclaimer");
        } else if (title.equals("Facebook")) {
            showFragment(new FacebookFragment(), "facebook");
        } else if (title.equals("How It Works")) {
            startActivity(new Intent(this, Help.class));
        } else if (title.equals("Unlock All Franchises")) {
            // Clears catLocked and rebuilds the full menu in place; no screen is opened.
            catLocked = false;
            drawMenu(isTablet() ? menus.getTabletMenu(menuCode(), smartText) : menus.getphoneMenu(menuCode(), smartText));
        }
    }

    private void showWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        WebFragment web = new WebFragment();
        web.setArguments(bundle);
        showFragment(web, "web");
    }

    /** The stored searches; a tap runs one again. My Activity also leads to the inquiry history. */
    private void recentSearches(boolean withInquiries) {
        final SearchHistoryClass history = new SearchHistoryClass(this);
        // The code relies on the names and the stored args sharing indexes, so the tapped row's
        // position picks its args.
        final ArrayList<String> names = history.getHistory();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(withInquiries ? "My Activity" : "Recent Searches")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject args = new JSONObject(history.getHistoryArgs().get(which));
                            // The padding guarantees at least three parts. A name "Food - CA"
                            // becomes "Food - CA -  - ", which splits, keeping empty parts, into
                            // ["Food", "CA", "", ""], so the category and state names are kept and
                            // the investment name is empty.
                            String[] labels = (names.get(which) + " -  - ").split(" - ", -1);
                            // The exclude list and quiz id are empty; the stored order pair is
                            // reused, so the sort follows the original search.
                            search(args.optString("selectedCatId"), args.optString("selectedMinValue"),
                                    args.optString("selectedMaxValue"), args.optString("selectedStateCode"),
                                    args.optString("selectedOrderids"), args.optString("selectedTypeid"), "",
                                    labels[0], labels[1], labels[2], "");
                            // A search from the history gets the sort bar, like a search from a
                            // push.
                            sortOn();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Close", null);
        // With no stored names, the dialog shows this message instead of an empty list.
        if (names.isEmpty()) {
            builder.setMessage("No searches yet.");
        }
        if (withInquiries) {
            builder.setNeutralButton("Inquiry History", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFragment(new InquiryHistoryFragment(), "inquiryHistory");
                }
            });
        }
        builder.show();
    }

    /** Asks for an e-mail address, prefilled from the last lead, and signs it up. */
    private void newsletter() {
        final EditText email = new EditText(this);
        email.setHint("E-mail address");
        email.setText(LeadFormClass.getLastLeadEmail(this));
        new AlertDialog.Builder(this)
                .setTitle("Email Newsletter")
                .setView(email)
                .setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String address = email.getText().toString().trim();
                        LeadFormClass.newsletterSignup(MainActivity.this, address, false, new LeadFormClass.LeadClassCallback() {
                            @Override
                            public void perform(Boolean success, JSONObject jObj) {
                                // Needs both a successful call and a status other than "error";
                                // only then is the address stored, which prefills this dialog and
                                // the lead form next time.
                                boolean signedUp = success && !"error".equals(jObj.optString("status"));
                                if (signedUp) {
                                    LeadFormClass.setLastLeadEmail(MainActivity.this, address);
                                    LeadFormClass.setNewsLetter(MainActivity.this);
                                }
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setMessage(success ? jObj.optString("message", "Thank you for subscribing.")
                                                    : "We were unable to connect. Please try again.")
                                            .setPositiveButton("OK", null).show();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void Logger(String message) {
        Log.d("FBOApps", String.valueOf(message));
    }

    public void fragmentSiteCat(String pageName, Map<String, ?> contextData) {
        // Copied into a HashMap<String, Object> because the Analytics calls take that type while
        // callers pass String-valued maps; trackAction below does the same.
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
        // Refused taps do not move the window. For example, with taps at 1000 ms and 1400 ms, the
        // second is refused and lastClick stays 1000, so a tap at 1501 ms passes.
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
        // With no activity in this process, only the count is kept; onCreate shows it later
        // through showBadge.
        if (activity != null) {
            activity.showBadge();
        }
    }

    private void showBadge() {
        TextView badge = (TextView) findViewById(R.id.menuBadgeNum);
        badge.setText(String.valueOf(badgeCount));
        // The badge is hidden entirely when the count is 0.
        badge.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
    }

    /** The top bar's My List count. */
    public void badgeUpdate() {
        int count = new CartClass(this).getCartCount();
        TextView myListNum = (TextView) findViewById(R.id.myListNum);
        // At zero the count is blanked and set to INVISIBLE, which keeps its space in the bar, and
        // the other icon is shown.
        myListNum.setText(count > 0 ? String.valueOf(count) : "");
        myListNum.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) findViewById(R.id.navListImg)).setImageResource(count > 0 ? R.drawable.navbarmylist : R.drawable.navbarmylist2);
    }

    public boolean isTablet() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The diagonal in inches, from pixels over dots per inch on each axis. For example,
        // 1200x1920 px at 240 dpi is 5 x 8 in, about 9.4 in diagonal, a tablet; 1080x1920 px at
        // 440 dpi is about 2.45 x 4.36 in, about 5.0 in, a phone.
        double size = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        return size >= 6.6;
    }

    /** Runs a franchise search and shows its results under the closed screens. */
    public void search(String cat, String minInv, String maxInv, String stateCode, String sortOrder, String sortType,
                       String excludeList, String catName, String stateName, String invName, String quizId) {
        // The sort listener reads this order back: 0-3 are filters, 4-5 the order pair, 6 the
        // exclude list, 7-9 the names and 10 the quiz id.
        lastSearch = new String[]{cat, minInv, maxInv, stateCode, sortOrder, sortType, excludeList, catName, stateName, invName, quizId};
        // The sort control shows the order this search asks for.
        sortPosition = Math.max(0, Arrays.asList(getResources().getStringArray(R.array.sort_values)).indexOf(sortOrder + "," + sortType));
        ((Spinner) findViewById(R.id.sortSpinner)).setSelection(sortPosition);
        StringBuilder title = new StringBuilder();
        // The title joins the non-empty names with " - "; for example, "Food", "" and "50K" give
        // "Food - 50K", and no names give "Search Results".
        for (String name : new String[]{catName, stateName, invName}) {
            if (name != null && name.length() > 0) {
                title.append(title.length() > 0 ? " - " : "").append(name);
            }
        }
        // Screens are closed and the list is cleared before the request, so the reply fills an
        // already visible list.
        showResults(title.length() > 0 ? title.toString() : "Search Results");
        SearchClass.getSearchResults(this, cat, minInv, maxInv, stateCode, sortOrder, sortType, excludeList, quizId, resultsCallback());
    }

    /** Shows the sort control and the Refine button over the results. */
    public void sortOn() {
        findViewById(R.id.sortBar).setVisibility(View.VISIBLE);
    }

    /** Recommendations from the lead and cart history; with neither, SmartPicks asks for a franchise. */
    public void recommendations() {
        // A stored inquiry or any My List item is enough to ask for recommendations; each is sent
        // as "1" or "0".
        boolean isLead = new InquiryHistoryClass(this).getInquiry().size() > 0;
        boolean isCart = new CartClass(this).getCartCount() > 0;
        if (!isLead && !isCart) {
            showFragment(new SmartPicksFragment(), "smartPicks");
            return;
        }
        // Cleared so that the sort spinner can't re-run an older plain search over these results.
        lastSearch = null;
        showResults(smartText);
        SearchClass.getSmartResults2(this, this, isLead ? "1" : "0", isCart ? "1" : "0", resultsCallback());
    }

    /**
     * Franchises similar to the given ones (comma-separated ids), under the screens shown: the
     * callers close those, but for a re-submit, whose reply's confirmation replaces its screen.
     */
    public void findSimFrans(String fboIds) {
        lastSearch = null;
        ((TextView) findViewById(R.id.resultsTitle)).setText(smartText);
        // Unlike showResults, this does not pop any screens; old rows are cleared at once so they
        // don't show while the reply is awaited.
        resultsList.setAdapter(null);
        SearchClass.getSmartResults(this, this, fboIds, resultsCallback());
    }

    /** Opens the search form: the tablet form on a tablet. */
    public void smartSearch() {
        showFragment(isTablet() ? new FindFranchise() : new FindFranchiseB(), "findFranchise");
    }

    /**
     * Adds the franchises of the lead to the inquiry history with their outcome. It is called while
     * the lead's confirmation is created, so the reply is that screen's "results".
     */
    public void updateInquiryHistory() {
        InquiryHistoryClass history = new InquiryHistoryClass(this);
        // The date is written as month/day/year in the device's default locale.
        String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        try {
            Fragment confirmation = getFragmentManager().findFragmentById(R.id.fragment_container);
            JSONObject reply = new JSONObject(confirmation.getArguments().getString("results"));
            JSONArray franchises = reply.getJSONArray("franchises");
            // getString on fbo_id, franname or status throws when a field is missing, which ends
            // the loop: franchises before that one are kept and the rest are skipped. optString
            // fields default to "".
            for (int i = 0; i < franchises.length(); i++) {
                JSONObject f = franchises.getJSONObject(i);
                history.addInquiry(f.getString("fbo_id"), f.getString("franname"), date, f.optString("investment_level"),
                        f.optString("message"), f.getString("status"), reply.optString("lead_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Runs what a push names: its type picks the screen, its data the argument. */
    public void PushNotification(String type, String data, String message, String evar33) {
        HashMap<String, String> contextData = new HashMap<>();
        contextData.put("eVar33", evar33);
        // Every push open is logged with its type, even a type that matches none of the branches
        // below.
        fragmentSiteCatAction("push open: " + type, contextData);
        Bundle bundle = new Bundle();
        if (type.equals("Profile")) {
            bundle.putString("fboID", data);
            ProfileFragment profile = new ProfileFragment();
            profile.setArguments(bundle);
            showFragment(profile, "profile");
        } else if (type.equals("Search")) {
            // The three added commas guarantee at least four parts: "12,0,50000" becomes
            // "12,0,50000,,,", which splits, keeping empty parts, into ["12", "0", "50000", "",
            // "", ""], so s[3], passed as the state code, is empty.
            String[] s = (data + ",,,").split(",", -1);
            search(s[0], s[1], s[2], s[3], "", "", "", "", "", "", "");
            sortOn();
        } else if (type.equals("Search2")) {
            showFragment(new FindFranchiseNum(), "findFranchiseNum");
        } else if (type.startsWith("Recommend_") && !type.equals("Recommend_none")) {
            recommendations();
        } else if (type.equals("Recommend_none")) {
            showFragment(new SmartPicksFragment(), "smartPicks");
        } else if (type.equals("Update")) {
            openStorePage();
        } else if (type.equals("Blog")) {
            showFragment(new BlogFragment(), "blog");
        } else if (type.equals("Video")) {
            bundle.putString("url", data);
            bundle.putString("videoName", message);
            VideoFragment video = new VideoFragment();
            video.setArguments(bundle);
            showFragment(video, "video");
        } else if (type.equals("Web")) {
            showWeb(data);
        } else if (type.equals("News")) {
            showFragment(new NewsFragment(), "NewsFragment");
        } else if (type.equals("Facebook")) {
            showFragment(new FacebookFragment(), "facebook");
        } else if (type.equals("Feedback")) {
            showFragment(new FeedbackFragment(), "feedback");
        } else if (type.equals("ID")) {
            showFragment(new IDFragment(), "id");
        }
    }

    /** A push the user tapped: PushActivity brings this activity forward with the push stored. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SharedPreferences prefs = getSharedPreferences("FranCostPref", MODE_PRIVATE);
        String type = prefs.getString("pushType", "");
        // An empty type means no push is stored, as on a launcher start, and nothing happens.
        if (type.length() > 0) {
            String data = prefs.getString("pushData", "");
            String title = prefs.getString("pushTitle", "");
            String evar33 = prefs.getString("evar33", "");
            // The keys are removed before the push runs, so a later intent or restart does not run
            // it a second time.
            prefs.edit().remove("pushType").remove("pushData").remove("pushTitle").remove("evar33").apply();
            // Opening a push clears the unread count on the menu button.
            setBadge(this, 0);
            PushNotification(type, data, title, evar33);
        }
    }

    /**
     * The answer to the geo lookup's location prompt: kept as locationPermission, and the screen
     * that asked loads again, with the lookup or, refused, with the last searched state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the prompt is interrupted, counts as refused.
        locationPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        getSharedPreferences("FranCostPref", MODE_PRIVATE).edit().putInt("locationPermission", locationPermission).apply();
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown != null) {
            // Detach and attach in one transaction re-create the shown screen's view, so it loads
            // again and reads the new locationPermission.
            getFragmentManager().beginTransaction().detach(shown).attach(shown).commitAllowingStateLoss();
        }
    }

    public void discalmerStart() {
        firstStart();
    }

    /** The first run goes on to the search form. */
    public void firstStart() {
        smartSearch();
    }

    /** Closes every screen over the results and titles them; the results arrive later. */
    private void showResults(String title) {
        // Popping with a null name and INCLUSIVE removes every entry and reveals the results list;
        // the pop runs asynchronously, while the title and adapter change at once.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((TextView) findViewById(R.id.resultsTitle)).setText(title);
        resultsList.setAdapter(null);
    }

    private SearchClass.SearchClassCallback resultsCallback() {
        return new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                // With no reply, the title carries the error and the list stays as it was left,
                // empty when showResults or findSimFrans ran first.
                if (response == null) {
                    ((TextView) findViewById(R.id.resultsTitle)).setText("We were unable to connect. Please try again.");
                    return;
                }
                JSONArray results = response.optJSONArray("results");
                // A reply without "results" counts as no results and gives an empty list.
                if (results == null) {
                    results = new JSONArray();
                }
                // Commas on both ends let each id match only whole: cart "12,345" becomes
                // ",12,345,", so ",34," does not match but ",345," does.
                String cart = "," + new CartClass(MainActivity.this).getCart() + ",";
                SearchResultFranchise[] values = new SearchResultFranchise[results.length()];
                for (int i = 0; i < results.length(); i++) {
                    JSONObject f = results.optJSONObject(i);
                    values[i] = new SearchResultFranchise();
                    values[i].setId(f.optString("site_id"));
                    values[i].setfId(f.optString("fbo_id"));
                    values[i].setfTitle(f.optString("FranName"));
                    values[i].setfDesc(f.optString("ShortDesc").replace("\u0092", "'"));
                    // The logo URL joins the graphic path and the file name behind an https
                    // scheme.
                    values[i].setfLogo("https://" + f.optString("GraphicPath") + f.optString("GraphicFileName"));
                    values[i].setfMinInvestment(f.optString("MinCapital"));
                    values[i].setfMaxInvestment(f.optString("MaxCapital"));
                    values[i].setSmartPick(f.optString("smart_pick", "false"));
                    values[i].setIsChecked(cart.contains("," + values[i].getfId() + ","));
                }
                resultsList.setAdapter(new SearchAdapterFranchise(MainActivity.this, R.layout.list_item_search_results_franchise, values));
                // Until overLayCheck1 is set, non-empty results get both help overlays added over
                // the list; OverlayHelp1 is added last, so it sits on top, and Back removes it
                // first.
                if (!overLayCheck1 && values.length > 0) {
                    showFragment(new OverlayHelp2(), "overlayHelp2", true);
                    showFragment(new OverlayHelp1(), "overlayHelp1", true);
                }
            }
        };
    }
}
