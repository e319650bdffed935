/*
 * Lets the user type a keyword, searches after a one-second pause, and shows the results in a
 * two-column grid where results can be picked. Picked results stay at the top of every later grid,
 * and their ids are sent with each new keyword search. The view-picks button sends the picked
 * fbo_ids to a second search, whose reply is drawn as a vertical list of categories, each holding
 * its franchises. Replies and the typed text are stored in the "FranCostPref" preferences under
 * searchSaved, search2Saved and searchString, so onResume can restore the text and redraw the
 * second step. View fields are set in onCreateView, which must run before onResume, the searches
 * or the draw methods touch them.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.ParentItemAdapter;
import priteRex.Adapters.SearchAdapter2;
import priteRex.Adapters.SmartSearchAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;
import priteRex.Objects.ChildItem;
import priteRex.Objects.ParentItem;
import priteRex.Objects.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the keyword search, pick list and second-step list; the adapters it builds receive this
 * fragment as their third argument.
 */
public class SmartPicksFragment extends Fragment implements View.OnClickListener {
    /**
     * Grid section; made visible by either draw method when it has rows and hidden on start over
     * or when there are none.
     */
    public LinearLayout section2;
    /**
     * Rebuilt on every drawTable call from the merged pick-plus-result list.
     */
    public SmartSearchAdapter smartSearchAdapter;
    public RecyclerView smartlist;
    /**
     * Same view as the local viewPicksBTN in onCreateView; checkSmartList and uncheckSmartList
     * show or hide it by pick count.
     */
    public Button viewPicks;
    /**
     * Ids of picked results in pick order; joined with commas and passed with each keyword search,
     * so an empty list sends "".
     */
    ArrayList<String> smartListArray;
    LinearLayoutManager layoutManager;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Number of drawTable calls so far; the grid divider is added only while it is 0.
     */
    public int drawcount = 0;
    /**
     * After drawTable this holds the picks followed by the latest results, not the raw reply.
     */
    JSONArray searchArray = null;
    /**
     * JSON objects of the picked results; prepended to every new grid and read for fbo_ids by the
     * view-picks button.
     */
    JSONArray savedSearchArray;
    LinearLayout footer2;
    RecyclerView ParentRecyclerView;
    private SearchAdapter2 searchAdapter2;
    List<ParentItem> ParentItemList;
    List<ChildItem> ChildItemList;
    SharedPreferences settings;
    /**
     * Last first-step reply as text; rewritten unchanged by later preference writes so those
     * writes don't wipe it.
     */
    String searchSaved;
    /**
     * Current text of the search field, set by the text watcher and read by the timer; onResume
     * restores it from preferences.
     */
    String searchString = "";
    /**
     * Replaced on every setTimmer call; killTimmer only clears pending runs on the latest
     * instance.
     */
    Handler handler;
    View v;
    TextView noResults;
    public RelativeLayout blocker;
    RelativeLayout popup;
    String search2Saved = "";
    /**
     * Category array parsed from the second-step reply; empty when that reply fails to parse.
     */
    JSONArray searchArray2 = null;
    EditText fran_name_text;
    LinearLayout secondView;
    RecyclerView list2;
    private ProgressBar progressBar;
    private WebView mWebView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Needs the views from onCreateView. Restores the typed text, which fires the text watcher and
     * so starts a new search a second later if it has at least two characters.
     */
    @Override
    public void onResume() {
        super.onResume();
        settings = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        searchSaved = settings.getString("searchSaved", "");
        search2Saved = settings.getString("search2Saved", "");
        searchString = settings.getString("searchString", "");
        // Writes back the three values just read, so each key holds its stored value or "".
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("searchSaved", searchSaved);
        editor.putString("search2Saved", search2Saved);
        editor.putString("searchString", searchString);
        editor.commit();
        MainActivity.getActivity().Logger("SmartPicksFragment onResume");
        // Restored text means the user has searched before, so the intro popup is hidden.
        if(!searchString.equals("")){
            MainActivity.getActivity().Logger("searchString="+searchString);
            popup.setVisibility(View.GONE);
            fran_name_text.setText(searchString);
        }
        // A stored first-step reply is only logged; the grid itself is redrawn by the restored
        // text's new search.
        if(!searchSaved.equals("")){
        MainActivity.getActivity().Logger("SmartPicksFragment onResume="+searchSaved);
        }else{
            section2.setVisibility(View.GONE);
        }
        // A stored second-step reply is redrawn straight from its text, with no new request.
        if(!search2Saved.equals("")){
            drawTable2(search2Saved);
            MainActivity.getActivity().Logger("SmartPicksFragment search2Saved="+search2Saved);
        }else{
            secondView.setVisibility(View.GONE);
        }
    }


    /**
     * Stores both strings as arguments so they survive recreation; onCreate copies them back into
     * mParam1 and mParam2.
     */
    public static SmartPicksFragment newInstance(String param1, String param2) {
        SmartPicksFragment fragment = new SmartPicksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SmartPicksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves arguments null, so the params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_smartpicks, container, false);
        // Each new view starts with no picks; picks are not restored from preferences.
        smartListArray = new ArrayList<>();

        settings = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        searchSaved = settings.getString("searchSaved", "");
        search2Saved = settings.getString("search2Saved", "");

        // Same read-and-write-back as onResume: keys that were never set now hold "".
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("searchSaved", searchSaved);
        editor.putString("search2Saved", search2Saved);
        editor.commit();

        savedSearchArray = new JSONArray();
        popup = (RelativeLayout) v.findViewById(R.id.popup);
        // The intro popup shows on each new view until tapped; onResume hides it if text was
        // stored.
        popup.setVisibility(View.VISIBLE);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              popup.setVisibility(View.GONE);
            }
        });

        // The footer and second-step list stay hidden until drawTable2 shows them.
        footer2 = (LinearLayout) v.findViewById(R.id.footer2);
        footer2.setVisibility(View.GONE);
        progressBar = (ProgressBar) v.findViewById(R.id.contactProgressBar);
        secondView = (LinearLayout) v.findViewById(R.id.secondView);
        secondView.setVisibility(View.GONE);

        // Hidden until checkSmartList records the first pick.
        Button viewPicksBTN = (Button) v.findViewById(R.id.viewPicksBTN);
        viewPicksBTN.setVisibility(View.GONE);

        blocker = (RelativeLayout) v.findViewById(R.id.blocker);
        fran_name_text = (EditText) v.findViewById(R.id.fran_name_text);
        viewPicks = (Button) v.findViewById(R.id.viewPicksBTN);
        smartlist = (RecyclerView) v.findViewById(R.id.smartlist);
        section2 = (LinearLayout) v.findViewById(R.id.section2);
        section2.setVisibility(View.GONE);
        blocker.setVisibility(View.GONE);
        ParentRecyclerView = (RecyclerView) v.findViewById(R.id.ParentRecyclerView);
        noResults = (TextView) v.findViewById(R.id.noResults);
        noResults.setVisibility(View.GONE);

        Button startoverBtn = (Button) v.findViewById(R.id.startoverBtn);
        Button moreBTN = (Button) v.findViewById(R.id.moreBTN);
        // Asks the activity to open its own search, then pops this fragment off the back stack.
        moreBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getActivity().Logger("More Button");
                MainActivity.getActivity().smartSearch();

                getFragmentManager().popBackStack();
            }
        });
        // Clearing the text fires the text watcher, which sets searchString to "" and re-arms the
        // timer; with fewer than two characters the timer only re-arms, so no search runs until
        // new text is typed.
        startoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getActivity().Logger("Hit Start Over Button");
                footer2.setVisibility(View.GONE);
                secondView.setVisibility(View.GONE);
                section2.setVisibility(View.GONE);
                fran_name_text.getText().clear();
                fran_name_text.requestFocus();
                // Picks are dropped in memory here and in preferences by reset, so the next search
                // sends no ids.
                smartListArray = new ArrayList<>();
                savedSearchArray = new JSONArray();
                reset();
            }
        });
        // Joins the picked fbo_ids with commas, e.g. picks 12 then 40 give "12,40"; a pick whose
        // fbo_id can't be read is skipped without leaving an empty slot.
        viewPicksBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String results ="";
                for (int i = 0; i < savedSearchArray.length(); i++) {
                    try {
                        if(results.length()<1){
                            results+=savedSearchArray.getJSONObject(i).getString("fbo_id");
                        }else{
                            results+=","+savedSearchArray.getJSONObject(i).getString("fbo_id");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                search2(results);
            }
        });

        // Both before- and after-change callbacks restart the one-second timer, so a search runs
        // only after a full second with no edits.
        fran_name_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                resetTimmer();
            }
            @Override
            public void afterTextChanged(Editable s) {
                searchString = s.toString();
                resetTimmer();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Close and my-list taps go to this fragment's onClick.
        LinearLayout closeBTN = (LinearLayout) v.findViewById(R.id.closeBtn);
        closeBTN.setOnClickListener(this);
        LinearLayout listBTN = (LinearLayout) v.findViewById(R.id.myListBtn);
        listBTN.setOnClickListener(this);
        // Fills the cart badge as soon as the view exists.
        badgeUpdate(v);
        //SITECATALYST
        HashMap<String,String> cats = new HashMap<String,String>();
        // Reports the page view to the activity's analytics under the prefix plus " Blog".
        MainActivity.getActivity().Logger("Page="+MainActivity.prefix+"  Blog");
        cats.put("eVar26", MainActivity.prefix+" Blog");
        cats.put("eVar27", " Blog");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+" Blog",cats);

        return v;
    }

    /**
     * Clears the three stored keys only; fields, picks and views are left as they are.
     */
    public void reset(){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("searchSaved", "");
        editor.putString("searchString", "");
        editor.putString("search2Saved","");

        editor.commit();
    }

    /**
     * Public hook that redraws the cart badge on the stored root view.
     */
    public void updateBadge(){
        badgeUpdate(v);
    }

    /**
     * The blocker covers the screen while the request runs; drawTable2 hides it again, and a null
     * response hides it too.
     */
    public void search2(String keyword2) {
        // Stays up until drawTable2 runs or the reply comes back null.
        blocker.setVisibility(View.VISIBLE);

        // Sends the comma-joined ids with two empty extra arguments; the reply is drawn before it
        // is stored.
        SearchClass.getSmartPicksKeyword2(getActivity(), keyword2,"","", new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean isSearched, JSONObject jsonResult) {
                if(jsonResult!=null) {
                    MainActivity.getActivity().Logger("getSmartPicksKeyword results=" + jsonResult.toString());
                    drawTable2(jsonResult.toString());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("search2Saved", jsonResult.toString());
                    // searchSaved here is the value read in onCreateView or onResume, or the last
                    // search's reply; it is written back so that saving search2Saved leaves the
                    // other keys unchanged.
                    editor.putString("searchSaved",searchSaved);
                    // Keeps the stored text in step with the field, so onResume restores what was
                    // typed before the picks were sent.
                    editor.putString("searchString",searchString);

                    editor.commit();
                }else{
                    blocker.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The blocker is hidden inside drawTable, or at once on a null response.
     */
    public void search(String keyword) {
        // Stays up until drawTable runs or the reply comes back null.
        blocker.setVisibility(View.VISIBLE);

        // The picked ids go with the keyword, e.g. picks "12" and "40" send "12,40", and no picks
        // send "".
        SearchClass.getSmartPicksKeyword(getActivity(), keyword, TextUtils.join(",", smartListArray), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean isSearched, JSONObject jsonResult) {
                if(jsonResult!=null) {
                    drawTable(jsonResult.toString());
                    // Kept in the field so that later writes from search2 and checkSmartList store
                    // this reply again.
                    searchSaved = jsonResult.toString();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("searchSaved", searchSaved);
                    editor.putString("searchString",searchString);
                    editor.commit();
                }else{
                    blocker.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Cancels any pending run before scheduling the next, so at most one run waits at a time.
     */
    public void resetTimmer() {
        killTimmer();
        setTimmer();
    }

    /**
     * The Handler binds to the calling thread's looper, the UI thread here. With fewer than two
     * characters the run re-arms itself, e.g. "a" polls again a second later while "ab" searches;
     * after a search nothing is re-armed until the next edit.
     */
    public void setTimmer() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchString.length()>1) {
                    search(searchString);
                }else{
                    resetTimmer();
                }
            }
        }, 1000L);
    }

    /**
     * Null before the first setTimmer call; passing null removes every pending run on this
     * handler.
     */
    public void killTimmer() {
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * The parameter is the reply text and shadows the searchString field. Each category needs
     * "category" and a "franchises" array whose entries need FranName, GraphicPath and
     * GraphicFileName.
     */
    public void drawTable2(String searchString) {
        // The second step and its footer show even when the reply has no categories.
        secondView.setVisibility(View.VISIBLE);
        footer2.setVisibility(View.VISIBLE);
        CartClass cart_obj = new CartClass(MainActivity.getActivity());
        try {
            searchArray2 = new JSONObject(searchString).getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
            searchArray2 = new JSONArray();
        }

        String savedCartList = cart_obj.getCart();
        // With no picks the index 0 lookup throws; the exception is only printed and drawing goes
        // on.
        try {
            MainActivity.getActivity().Logger("savedSearchArray=" + savedSearchArray.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A response that failed to parse counts as no results.
        if (searchArray2.length()>0) {
            section2.setVisibility(View.VISIBLE);
        } else {
            section2.setVisibility(View.GONE);
            blocker.setVisibility(View.GONE);
        }

        ParentItemList = new ArrayList<ParentItem>();
        for (int i = 0; i < searchArray2.length(); i++) {
            try {
                // Get current json object
                JSONObject categoryObject = searchArray2.getJSONObject(i);
                // Any missing key in a category or in one of its franchises drops the whole
                // category, since its ParentItem is built only after the inner loop ends.
                JSONArray inner = categoryObject.getJSONArray("franchises");
                ChildItemList = new ArrayList<>();

                    for (int j = 0; j < inner.length(); j++) {
                        JSONObject childObject = (JSONObject) inner.get(j);
                        MainActivity.getActivity().Logger("innerFranchise="+childObject.toString());
                        String franchise_name = childObject.getString("FranName");
                        String fran_logo = "https://" + childObject.getString("GraphicPath") + childObject.getString("GraphicFileName");
                        ChildItem childItem = new ChildItem(franchise_name, fran_logo,childObject);
                        ChildItemList.add(childItem);
                    }

                // Create a new model object and set the data from
                // the json object
                ParentItem parentItem = new ParentItem( categoryObject.getString("category"),ChildItemList);
                ParentItemList.add(parentItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adapter gets this fragment along with the category list.
        ParentItemAdapter parentItemAdapter = new ParentItemAdapter(getActivity(), ParentItemList, this);

        ParentRecyclerView.setAdapter(parentItemAdapter);

        // The vertical manager set next replaces this horizontal one, so the categories lay out
        // vertically.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        ParentRecyclerView.setLayoutManager(manager);
        layoutManager = new LinearLayoutManager(getActivity());
        ParentRecyclerView.setLayoutManager(layoutManager);
        // Hides the blocker on every path, including an empty reply.
        blocker.setVisibility(View.GONE);
    }


    /**
     * The parameter is the reply text and shadows the searchString field. The grid is built from
     * the picks followed by the new results, e.g. 2 picks and 5 results give 7 cells with the
     * picks first.
     */
    public void drawTable(String searchString) {
        CartClass cart_obj = new CartClass(MainActivity.getActivity());
        try {
            searchArray = new JSONObject(searchString).getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
            searchArray = new JSONArray();
        }
        List<SearchResult> users = new ArrayList<>();
        String savedCartList = cart_obj.getCart();
        // Cart ids are one comma-joined string; an empty cart splits into a single "" entry.
        String savedCart[] = savedCartList.split(",");
        JSONArray array = new JSONArray();
        for (int i = 0; i < savedSearchArray.length(); i++) {
            try {
                array.put(savedSearchArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < searchArray.length(); j++) {
            try {
                array.put(searchArray.getJSONObject(j));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // From here searchArray holds the merged list, not the raw server results; a response that
        // failed to parse adds no results to the picks.
        searchArray = array;
        try {
            MainActivity.getActivity().Logger("savedSearchArray=" + savedSearchArray.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty merged list, meaning no picks and no results, shows the no-results text.
        if (searchArray.length()>0) {
            section2.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        } else {
            section2.setVisibility(View.GONE);
            blocker.setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
        }
        // An item missing any required key is skipped whole; the others still make it into the
        // grid.
        for (int i = 0; i < searchArray.length(); i++) {
            try {
                boolean isSavedItem = false;
                JSONObject user = searchArray.getJSONObject(i);
                // Marks the item as saved when its fbo_id equals any cart id.
                for (int k = 0; k < savedCart.length; k++) {
                    if(user.getString("fbo_id").equals(savedCart[k])){
                        isSavedItem = true;
                    }
                }
                String site_id = user.getString("site_id");
                String fran_id = user.getString("fbo_id");
                // Keeps only letters, digits and spaces, e.g. "A&W's" becomes "AWs".
                String fran_name = user.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+","");
                // Replaces the character U+0092 in the description with an apostrophe.
                String fran_desc = user.getString("ShortDesc").replace("\u0092", "\'");
                String fran_min = user.getString("MinCapital");
                String fran_max = user.getString("MaxCapital");
                String graphicPath = user.getString("GraphicPath");
                String graphicFileName = user.getString("GraphicFileName");
                String smart_pick = user.getString("smart_pick");
                // Selected means the key is present, whatever its value.
                Boolean isSelected = false;
                if(user.has("isSelected")){
                    isSelected = true;
                }

                // A new array is made for each item and only index i is filled, so each cell is
                // built on its own.
                SearchResult[] results = new SearchResult[searchArray.length()];
                results[i] = new SearchResult();
                results[i].setId(site_id);
                results[i].setfId(fran_id);
                results[i].setfDesc(fran_desc);
                results[i].setfTitle(fran_name);
                results[i].setfLogo("https://" + graphicPath + graphicFileName);
                results[i].setGraphicPath(graphicPath);
                results[i].setGraphicFileName(graphicFileName);
                results[i].setfMinInvestment(fran_min);
                results[i].setfMaxInvestment(fran_max);
                results[i].setIsChecked(isSavedItem);
                results[i].setIsAvailable("true");
                results[i].setSmartPick(smart_pick);
                // This second setIsChecked call overrides the cart-based value set above, so the
                // box follows isSelected.
                results[i].setIsChecked(isSelected);
                users.add(results[i]);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("test", "users=" + users.size());
        smartSearchAdapter = new SmartSearchAdapter(getActivity(), users, this);

        // Two cells per row.
        GridLayoutManager manager = new GridLayoutManager(smartlist.getContext(), 2);
        smartlist.setLayoutManager(manager);
        smartlist.setHasFixedSize(true);
        if(getActivity()!=null) {
            DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(smartlist.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration2.setDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.custom_divider));
            // Add the divider only on the first draw so it isn't stacked
            if (drawcount == 0) {
                smartlist.addItemDecoration(dividerItemDecoration2);
            }
        }
        // Counted even when there is no activity and no divider was built.
        drawcount++;
        smartlist.setAdapter(smartSearchAdapter);
        blocker.setVisibility(View.GONE);
    }

    /**
     * Appends without checking for duplicates, so the same id can be recorded twice. After the add
     * the list has at least one entry, so the button is shown in the active colour.
     */
    public void checkSmartList(String id, JSONObject jsonObject) {

        smartListArray.add(id);
        if(smartListArray.size()>0){
            viewPicks.setBackgroundColor(getResources().getColor(R.color.button));
            viewPicks.setVisibility(View.VISIBLE);
        }else{
            viewPicks.setBackgroundColor(getResources().getColor(R.color.grayBtn));
            viewPicks.setVisibility(View.GONE);
        }

        // Stored in pick order, which sets the order of picks at the top of the next grid.
        savedSearchArray.put(jsonObject);
            MainActivity.getActivity().Logger("savedSearchArray="+savedSearchArray.length());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("searchSaved", searchSaved);
        editor.putString("searchString", searchString);
        // Clears the stored second-step reply, so onResume won't redraw a list built from the
        // earlier picks.
        editor.putString("search2Saved","");

        editor.commit();
    }

    /**
     * Removes entries matching id from the id list and, matched on fbo_id, from the picked
     * objects; preferences are not written here.
     */
    public void uncheckSmartList(String id) {


        for (int i = 0; i < smartListArray.size(); i++) {
            if(id.equals(smartListArray.get(i))){
                smartListArray.remove(i);
            }
        }
        for (int i = 0; i < savedSearchArray.length(); i++) {
            try {
                if(id.equals(savedSearchArray.getJSONObject(i).getString("fbo_id"))){
                    savedSearchArray.remove(i);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            MainActivity.getActivity().Logger("smartListArray="+smartListArray.toString());

        // With no picks left the button is hidden and greyed.
        if(smartListArray.size()>0){
            viewPicks.setBackgroundColor(getResources().getColor(R.color.button));
            viewPicks.setVisibility(View.VISIBLE);
        }else{
            viewPicks.setBackgroundColor(getResources().getColor(R.color.grayBtn));
            viewPicks.setVisibility(View.GONE);

        }

    }

    /**
     * Forwards the uri to the host activity while attached; does nothing after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching throws
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Stops the timer so no search or redraw starts once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        killTimmer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs only when the activity's canClick returns true. Tablets and phones handle my-list the
     * same way; they differ only in how close leaves.
     */
    @Override
    public void onClick(View view) {
        if(((MainActivity)getActivity()).canClick()) {
            if (isTablet()){
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());
                switch (view.getId()) {
                    case R.id.myListBtn:
                        CartClass newCart = new CartClass(MainActivity.getActivity());
                        String cartList = newCart.getCart();
                        // This is the length of the comma-joined cart string, so any non-empty
                        // cart opens the list.
                        int listSize = cartList.length();
                        MainActivity.getActivity().Logger("listSize="+listSize);
                        if(listSize>0) {



                            // Swaps in the list screen with slide animations on the back stack, so
                            // back returns here; commitAllowingStateLoss still commits after state
                            // is saved.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment myFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();

                        }else{
                            // An empty cart shows alert 3 instead.
                            int[] alertIds = {3};
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alertIds);
                        }
                        break;

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        // Closing clears the stored search so the next visit starts blank, then
                        // hides the keyboard before the fragment goes.
                        reset();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    default:
                        break;
                }
            }else {
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());
                switch (view.getId()) {
                    case R.id.myListBtn:
                        CartClass newCart = new CartClass(MainActivity.getActivity());
                        String cartList = newCart.getCart();
                        int listSize = cartList.length();
                        MainActivity.getActivity().Logger("listSize=" + listSize);
                        if (listSize > 0) {

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment myFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();

                        } else {
                            int[] alertIds = {3};
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alertIds);
                        }
                        break;

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        reset();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // On phones close pops the back stack when there is an entry and removes
                        // this fragment otherwise.
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        break;

                    default:
                        break;
                }
            }


        }
    }
    /**
     * Finds the badge views on the given root. With a non-empty cart it fetches the list and shows
     * the number of results returned, not the number of ids, e.g. cart "12,40,77" with 2 results
     * shows "2"; zero results show the empty icon and no number.
     */
    public void badgeUpdate(View view) {
        final ImageView myListImg = (ImageView) view.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView) view.findViewById(R.id.myListNum);
        Button requestBtn = (Button) view.findViewById(R.id.requestBtn);
        RelativeLayout cartLayout = (RelativeLayout) view.findViewById(R.id.CartBadge);

        CartClass newCart = new CartClass(MainActivity.getActivity());
        String cartList = newCart.getCart();
        String[] listArray = cartList.split(",");

        // A one-element array so the callback can write the count.
        final int[] cartLength = {0};
        MainActivity.getActivity().Logger("cartArray=" + listArray.toString());
        MainActivity.getActivity().Logger("cartIds=" + cartList + "/cartLength=" + listArray.length);
        MainActivity.getActivity().Logger("cartIds Length=" + cartList.length());
        if (cartList.length() > 0) {
            MainActivity.getActivity().Logger("More than one in Cart");
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartList, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean isSearched, JSONObject jsonResult) {
                    try {
                        // A null response, or one without "results", leaves the badge as it was.
                        if (jsonResult != null && jsonResult.has("results")) {
                            JSONArray results = jsonResult.getJSONArray("results");
                            cartLength[0] = results.length();
                            MainActivity.getActivity().Logger("cartLength=" + cartLength[0]);
                            if (cartLength[0] > 0) {
                                myListImg.setImageResource(R.drawable.navbarmylist);
                                myListNum.setText("" + cartLength[0]);
                            } else {
                                myListImg.setImageResource(R.drawable.navbarmylist2);
                                myListNum.setText("");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // An empty cart shows the empty icon at once, with no request.
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }

    /**
     * Diagonal in inches from pixel size over dpi on each axis, e.g. 1080x1920 at 420 dpi gives
     * about 2.57 by 4.57, a diagonal near 5.2, so not a tablet. Any error gives false, so onClick
     * takes the phone branch.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Screens of 6.6 inches or more count as tablets
            return size >= 6.6;
        } catch(Throwable t) {
            return false;
        }
    }


    /**
     * Must be implemented by activities that contain this fragment so that
     * interactions in this fragment can be passed on to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

}
