/*
 * Shows a one-column list of feed items fetched by type, plus a badge with the number of
 * saved-list results. onCreateView inflates the layout, wires the menu and my-list buttons to
 * onClick, starts badgeUpdate, and makes the bottom navigation switch the shared newsType field
 * and refetch. It then reports the page to MainActivity's tracking and calls getNews for the
 * default "news" type. getNews and badgeUpdate both finish in network callbacks that write to
 * views found in onCreateView, so they depend on that method having run first.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.NewsAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.NewsClass;
import priteRex.Classes.SearchClass;
import priteRex.Objects.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private WebView mWebView;
    /**
     * The selected feed type. It is set to "news" in every onCreateView and changed by the bottom
     * navigation just before each getNews call, which captures its value for that request.
     */
    String newsType;
    private ProgressBar progressBar;
    RecyclerView newsList;

    /**
     * Set to the host activity in onAttach and cleared in onDetach, so onButtonPressed does
     * nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so they survive when the system recreates the fragment
        // through the empty constructor.
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        if(isTablet()){
            view = inflater.inflate(R.layout.fragment_news, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_news, container, false);
        }
        // Reset on every view creation, so the first fetch below always asks for the news feed,
        // whichever tab was chosen before the view was rebuilt.
        newsType = "news";
        progressBar = view.findViewById(R.id.contactProgressBar);
        newsList = view.findViewById(R.id.newsList);
        LinearLayout menuBtn = view.findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(this);
        LinearLayout myListBtn = view.findViewById(R.id.myListBtn);
        myListBtn.setOnClickListener(this);
        // badgeUpdate looks its views up in this freshly inflated root, so it has to run after
        // inflation; its network reply may arrive later.
        badgeUpdate(view);

        BottomNavigationView bottomNavigation = view.findViewById(R.id.bottom_navigation);
        // Each tab sets newsType before calling getNews, because getNews reads the field both for
        // the request and for its check on late replies.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.newsBtn:
                        newsType="news";
                        getNews();
                        return true;
                    case R.id.researchBtn:
                        newsType = "research";
                        getNews();
                        return true;
                    case R.id.trendsBtn:
                        newsType="trends";
                        getNews();
                        return true;
                }
                // An unknown item id still returns true, so that item shows as selected without
                // any fetch.
                return true;
            }
        });

        // Tracking values for this page; MainActivity.fragmentSiteCat receives them together with
        // the page name built from MainActivity.prefix.
        HashMap<String, Object> siteCatalystVars = new HashMap<>();
        MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Franchise News");
        siteCatalystVars.put("eVar26", MainActivity.prefix + " Franchise News");
        siteCatalystVars.put("eVar27", " Franchise News");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Franchise News", siteCatalystVars);

        // The first fetch, for the type set above. No adapter is attached until its reply arrives,
        // so the list stays empty until then.
        getNews();

        return view;
     }

    /**
     * Fetches the feed named by newsType and replaces the list adapter when the reply arrives.
     * Quick tab taps can start several requests; only the reply for the tab chosen last is shown.
     */
    public void getNews() {
        Log.i("test", "Get News");
        // A copy of the type this request is for. The callback compares it with the field, so a
        // reply for "research" that arrives after the user has switched to "trends" is dropped.
        final String type = newsType;
        NewsClass.getNews(getActivity(), getActivity(), newsType, new NewsClass.newsCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                // A null response, or one for a tab no longer chosen, leaves the list as it was;
                // success is not checked, only whether a body came back.
                if(response != null && type.equals(newsType)){
                    Log.i("news","results="+response.toString());
                    try{
                        List<News> newsItems = new ArrayList<>();
                        // getJSONArray and each getString below throw JSONException when their key
                        // is missing, so a single item without, for example, "pubDate" ends the
                        // whole reload and the old list stays.
                        JSONArray results = response.getJSONArray("results");
                        for(int i = 0; i < results.length(); i++){
                            JSONObject newsObject = results.getJSONObject(i);
                            String image = newsObject.getString("image");
                            String title = newsObject.getString("title");
                            String date = newsObject.getString("pubDate");
                            String body = newsObject.getString("description");
                            String profile = newsObject.getString("url");

                            News[] tempObject = new News[results.length()];

                            tempObject[i] = new News();
                            tempObject[i].setTitle(title);
                            tempObject[i].setDate(date);
                            tempObject[i].setBody(body);
                            tempObject[i].setImage(image);
                            tempObject[i].setProfileUrl(profile);

                            // Items keep the reply's order, so row i shows results[i].
                            newsItems.add(tempObject[i]);
                        }
                        // The activity is MainActivity's, since the reply can arrive after the user
                        // has left this screen.
                        NewsAdapter adapter = new NewsAdapter(MainActivity.getActivity(), newsItems);

                        // The dividers of an earlier reload are removed first, so the list keeps one
                        // vertical and one horizontal divider.
                        newsList.setHasFixedSize(true);
                        // Only the horizontal divider gets the custom_divider3 drawable; the
                        // vertical one keeps the default drawable.
                        DividerItemDecoration hDividerItemDecoration = new DividerItemDecoration(newsList.getContext(),
                                DividerItemDecoration.HORIZONTAL);
                        Drawable drawable = ContextCompat.getDrawable(MainActivity.getActivity().getBaseContext(), R.drawable.custom_divider3);
                        hDividerItemDecoration.setDrawable(drawable);

                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(newsList.getContext(),
                                DividerItemDecoration.VERTICAL);
                        while (newsList.getItemDecorationCount() > 0) {
                            newsList.removeItemDecorationAt(0);
                        }
                        newsList.addItemDecoration(dividerItemDecoration);
                        newsList.setAdapter(adapter);
                        // A grid with a span count of 1 puts one item in each row, like a vertical
                        // list.
                        GridLayoutManager mGridLayoutManager = new GridLayoutManager(MainActivity.getActivity(), 1);
                        newsList.setLayoutManager(mGridLayoutManager);
                        // This is added after the vertical divider, so the list ends with exactly
                        // the two decorations created in this reply.
                        newsList.addItemDecoration(hDividerItemDecoration);

                    } catch (JSONException e){
                        // Parse errors are only printed; the adapter from the previous reply stays
                        // in place.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards the Uri to the host activity's listener, and does nothing once onDetach has cleared
     * it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener makes attaching fail at once, with the
            // host's name in the exception message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // canClick gates every tap; when it returns false the click is dropped without being
        // logged.
        if (((MainActivity) getActivity()).canClick()) { // check if we can click
            if(isTablet()){
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());

                switch (view.getId()) {
                    case R.id.menuBtn:
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                    case R.id.myListBtn:
                        // The cart is read fresh on every tap, so items saved elsewhere count
                        // without rebuilding this view.
                        CartClass cartItems = new CartClass(MainActivity.getActivity());
                        String cart = cartItems.getCart();
                        // Emptiness is judged only by the string length,
                        // so a cart of "," still counts as having items.
                        if(cart.length() > 0) {
                            // commitAllowingStateLoss lets the change go through even after the
                            // activity has saved its state, though the change is then lost if the
                            // activity is restored. addToBackStack lets Back return to this
                            // screen.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Replace whatever is in the fragment_container view with this fragment
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            // Apply the changes
                            transaction.commitAllowingStateLoss();
                        } else {
                            // An empty cart string shows an alert instead of navigating.
                            int[] alertType = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                }
            } else {
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());

                switch (view.getId()) {
                    case R.id.menuBtn:
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                    case R.id.myListBtn:
                        CartClass cartItems = new CartClass(MainActivity.getActivity());
                        String cart = cartItems.getCart();
                        if(cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Replace whatever is in the fragment_container view with this fragment
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            // Apply the changes
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alertType = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Looks the badge views up in the given root. For an empty cart it hides the badge at once;
     * otherwise it asks SearchClass to resolve the cart and shows how many results come back. The
     * count comes from the reply, not from the cart string: a reply holding three results shows
     * "3", whatever the string looks like.
     */
    public void badgeUpdate (View view) {
        final ImageView navListImage = view.findViewById(R.id.navListImg);
        final TextView myListNum = view.findViewById(R.id.myListNum);
        Button requestBtn = view.findViewById(R.id.requestBtn);
        final RelativeLayout cartBadge = view.findViewById(R.id.CartBadge);

        // get the cart, see if we have any items
        CartClass cartObject = new CartClass(MainActivity.getActivity());
        String cart = cartObject.getCart();

        // A one-element array, so the anonymous callback can write the count; a local variable
        // captured by the callback has to be effectively final.
        final int[] cartLength = {0};
        if (cart.length() > 0) {
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {
                    try {
                        // A failed request or a reply without "results" leaves the badge as the
                        // layout had it.
                        if(response != null && response.has("results")){
                            JSONArray results = response.getJSONArray("results");
                            cartLength[0] = results.length();
                            if(cartLength[0] > 0){
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(cartLength[0] + "");
                            } else {
                                // With zero results the badge is hidden but keeps its place,
                                // because INVISIBLE views still take part in layout.
                                cartBadge.setVisibility(View.INVISIBLE);
                                myListNum.setText("");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // With no cart the request is skipped and the nav icon changes to navbarmylist2; the
            // reply path never changes the icon.
            cartBadge.setVisibility(View.INVISIBLE);
            navListImage.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }

    /**
     * Works out the diagonal in inches from pixel counts divided by each axis's physical dpi. For
     * example, 1080 by 1920 pixels at 420 dpi on both axes gives about 2.57 by 4.57 inches and a
     * diagonal of about 5.24, so it returns false.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
        }
        // Reached when anything above throws, such as getResources on a fragment that is not
        // attached; the size then counts as a phone.
        return false;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with whatever Uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}
