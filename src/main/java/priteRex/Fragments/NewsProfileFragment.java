/*
 * Shows one feed item's page in a WebView, taking the address from the "profileUrl" argument, and
 * hides a progress bar once loading finishes. onCreateView starts the load, wires the close and
 * my-list buttons to onClick, starts badgeUpdate for the saved-list count and reports the page to
 * MainActivity's tracking. onClick either pops the activity's back stack, or removes this fragment
 * when nothing is stacked. It can also open MyListFragment when the stored cart string is
 * non-empty, and otherwise shows an alert.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsProfileFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Found and given the page address in onCreateView.
     */
    private WebView mWebView;
    /**
     * Hidden by the page-finished callback; it stays visible if the page never finishes loading.
     */
    private ProgressBar progressBar;

    private String mParam1;
    private String mParam2;

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public NewsProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only param1 and param2; onCreateView reads a "profileUrl" key, which this factory
     * does not set, so callers must put it in the arguments themselves.
     */
    public static NewsProfileFragment newInstance(String param1, String param2) {
        NewsProfileFragment fragment = new NewsProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        if(isTablet()){
            view = inflater.inflate(R.layout.fragment_news_profile, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_news_profile, container, false);
        }

        // Arguments are required here: when none were set, getArguments() returns null and this
        // line throws a NullPointerException.
        String url = getArguments().getString("profileUrl");
        Log.i("profile", "url="+url);
        progressBar = (ProgressBar) view.findViewById(R.id.contactProgressBar);
        mWebView = (WebView) view.findViewById(R.id.activity_main_webview);
        // loadUrl returns at once; completion is reported through the client attached next.
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onTick is empty, so only onFinish matters. It hides the bar about 100 ms after
                // each onPageFinished call, and later navigations inside the page trigger it
                // again.
                new CountDownTimer(100, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        // GONE also frees the bar's space in the layout.
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();

            }
        });
        LinearLayout closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        LinearLayout myListBtn = view.findViewById(R.id.myListBtn);
        myListBtn.setOnClickListener(this);
        // Runs against this root view, so the badge views must exist in fragment_news_profile.
        badgeUpdate(view);

        // Tracking values for this page, passed to MainActivity.fragmentSiteCat with the matching
        // page name.
        HashMap<String, Object> siteCatalystVars = new HashMap<>();
        MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Franchise News Profile");
        siteCatalystVars.put("eVar26", MainActivity.prefix + " Franchise News Profile");
        siteCatalystVars.put("eVar27", " Franchise News Profile");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Franchise News Profile", siteCatalystVars);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // When canClick returns false, the tap is ignored without being logged.
        if (((MainActivity) getActivity()).canClick()) { // check if we can click
            if(isTablet()){
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());

                switch (view.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        // Any back-stack entry is popped, whichever screen pushed it. popBackStack
                        // is asynchronous and only queues the pop.
                        FragmentManager fragmentManager1 = MainActivity.getActivity().getFragmentManager();
                        if(fragmentManager1.getBackStackEntryCount() > 0){
                            MainActivity.getActivity().Logger("popping backstack");
                            fragmentManager1.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                            // With nothing stacked, this fragment removes itself directly. Unlike
                            // the commitAllowingStateLoss used for the list, plain commit throws
                            // if the activity has already saved its state.
                            fm.beginTransaction().remove(this).commit();
                        }
                        break;
                    case R.id.myListBtn:
                        CartClass cartItems = new CartClass(MainActivity.getActivity());
                        String cart = cartItems.getCart();
                        // Emptiness is judged by the string length alone.
                        if(cart.length() > 0) {
                            // The cart is read fresh on each tap, so a non-empty string opens the
                            // saved list with a slide animation and a back-stack entry.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Replace whatever is in the fragment_container view with this fragment
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            // Apply the changes
                            transaction.commitAllowingStateLoss();
                        } else {
                            // An empty cart string shows an alert instead of opening the list.
                            int[] alertType = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                }
            } else {
                MainActivity.getActivity().Logger("Contact ID+" + view.getId());

                switch (view.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fragmentManager1 = MainActivity.getActivity().getFragmentManager();
                        if(fragmentManager1.getBackStackEntryCount() > 0){
                            MainActivity.getActivity().Logger("popping backstack");
                            fragmentManager1.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                            fm.beginTransaction().remove(this).commit();
                        }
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
     * Hides the badge at once for an empty cart string. Otherwise it asks SearchClass to resolve
     * the cart and shows the number of results returned, so a reply holding two results shows "2".
     */
    public void badgeUpdate (View view) {
        final ImageView navListImage = view.findViewById(R.id.navListImg);
        final TextView myListNum = view.findViewById(R.id.myListNum);
        Button requestBtn = view.findViewById(R.id.requestBtn);
        final RelativeLayout cartBadge = view.findViewById(R.id.CartBadge);

        // get the cart, see if we have any items
        CartClass cartObject = new CartClass(MainActivity.getActivity());
        String cart = cartObject.getCart();

        // A one-element array, so the callback can write the count from inside the anonymous
        // class.
        final int[] cartLength = {0};
        if (cart.length() > 0) {
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {
                    try {
                        // A reply without "results" leaves the badge as it was; a results array of
                        // length zero hides it.
                        if(response.has("results")){
                            JSONArray results = response.getJSONArray("results");
                            cartLength[0] = results.length();
                            if(cartLength[0] > 0){
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(cartLength[0] + "");
                            } else {
                                // INVISIBLE keeps the badge's layout space while it is hidden.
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
            // With no cart the request is skipped and the nav icon changes to navbarmylist2.
            cartBadge.setVisibility(View.INVISIBLE);
            navListImage.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }

    /**
     * Divides pixel counts by physical dpi to get the diagonal in inches. For example, 1600 by
     * 2560 pixels at 240 dpi gives about 6.67 by 10.67 inches and a diagonal of about 12.6, so it
     * returns true.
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
        // Any exception while reading the display metrics counts as a phone.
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
         * Receives whatever Uri onButtonPressed is given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
