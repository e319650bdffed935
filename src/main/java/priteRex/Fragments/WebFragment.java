/*
 * Shows a web page from the "webUrl" argument in a WebView with JavaScript enabled, using a tablet
 * or a phone layout chosen by screen diagonal. A progress bar is hidden shortly after the page
 * finishes loading. Both layouts wire a close button and send a page-view map to MainActivity. The
 * phone layout also has a My List button and a badge whose count comes from an asynchronous
 * SearchClass query for the stored cart ids. Clicks are gated by MainActivity.canClick(); closing
 * either removes the fragment or pops the back stack, depending on the layout and how deep the
 * back stack is.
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

/**
 * The hosting activity must implement OnFragmentInteractionListener, which onAttach checks, and
 * must be a MainActivity, which onCreateView and onClick cast to.
 */
public class WebFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Spinner over the web page, hidden by the timer started in onPageFinished.
     */
    private ProgressBar progressBar;

    private String mParam1;
    private String mParam2;

    private WebView mWebView;

    private OnFragmentInteractionListener mListener;

    public WebFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(String param1, String param2) {
        // The strings go into the arguments bundle so they survive the framework recreating the
        // fragment through the empty constructor.
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // isTablet is called again below and in onClick, and the two layouts give closeBtn
        // different view types, so each of those branches has to agree with this one.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_web_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_web, container, false);
        }

        // getArguments() is read here without a null check, so the fragment must be given an
        // arguments bundle; a missing "webUrl" yields null, which is logged and passed to loadUrl.
        String webUrl = getArguments().getString("webUrl");

        MainActivity.getActivity().Logger("webUrl="+webUrl);

        progressBar = (ProgressBar) view.findViewById(R.id.contactProgressBar);

        // Get your WebView
        mWebView = (WebView) view.findViewById(R.id.activity_main_webview);

        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows on their own, not only in response to a user gesture.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Set webview client
        mWebView.setWebViewClient(new WebViewClient());

        // Load the requested URL
        mWebView.loadUrl(webUrl);

        // This client replaces the plain one set above; its onPageFinished is what hides the
        // progress bar.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                int CONTACT_FORM_LOADING_DURATION = 100;
                // 100 ms in total with a 1000 ms tick interval, so onTick does nothing useful and
                // onFinish runs about 100 ms after the page finishes. Each finished page load
                // starts a new timer.
                new CountDownTimer(CONTACT_FORM_LOADING_DURATION, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();
            }
        });



        if(isTablet()){
            // On tablet the close control is an ImageView, on phone a LinearLayout; both use the
            // id closeBtn, so onClick matches either by id.
            ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            // The same page-view data is sent in both branches: eVar26 with MainActivity.prefix,
            // eVar27 with a leading space, and the prefixed page name.
            HashMap<String, String> globalData = new HashMap<String, String>();
            globalData.put("eVar26", MainActivity.prefix +  " WebFragment" );
            globalData.put("eVar27", " WebFragment");
            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix + " WebFragment", globalData);

            MainActivity.getActivity().Logger("Page="+ MainActivity.prefix +  "  WebFragment");

        }else {
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            LinearLayout myListBtn =  (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);

            // Only the phone layout has the My List badge, so the badge is filled only here.
            badgeUpdate(view);

            HashMap<String, String> globalData = new HashMap<String, String>();
            MainActivity.getActivity().Logger("Page="+ MainActivity.prefix +  "  WebFragment");
            globalData.put("eVar26", MainActivity.prefix +  " WebFragment" );
            globalData.put("eVar27", " WebFragment");
            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix + " WebFragment", globalData);

        }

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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while MainActivity.canClick() returns false.
        boolean canClick = ((MainActivity) WebFragment.this.getActivity()).canClick();

        if (canClick) {
            if (isTablet()) {
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");

                        // The tablet close removes this fragment directly and does not touch the
                        // back stack.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                        break;

                }
            }else {
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        // Popping is used when the back stack has entries; with none, removing the
                        // fragment directly is what closes it.
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        break;

                    case R.id.myListBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity());
                        String cartIds = cartClass.getCart();

                        // An empty cart string shows an alert of type 3 instead of opening the
                        // list.
                        if (cartIds.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment myListFragment = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack("myList");
                            // MyListFragment replaces whatever is in fragment_container, with
                            // slide animations, and the change is kept on the back stack as
                            // "myList" so back returns here. commitAllowingStateLoss lets the
                            // commit run even after the activity state has been saved.
                            transaction.commitAllowingStateLoss();

                        } else {
                            int[] typeArray = {3};
                            CustomAlerts myAlerts = new CustomAlerts();
                            myAlerts.setAlert(MainActivity.getActivity(), typeArray);


                        }

                        break;
                }
            }
        }
    }

    /**
     * Sets the My List icon and count from the cart. An empty cart string sets the empty icon and
     * a blank count at once; otherwise the count arrives later, as the length of the "results"
     * array in the SearchClass response, not the number of comma-separated ids.
     */
    public void badgeUpdate(View v) {
        ImageView myListImg = (ImageView) v.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView) v.findViewById(R.id.myListNum);

        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);
        RelativeLayout cartBadge = (RelativeLayout) v.findViewById(R.id.CartBadge);

        String cartIds = new CartClass(MainActivity.getActivity()).getCart();
        // cartArray is only used for logging; "12,34" gives 2 entries, and an empty string gives 1
        // entry, an empty string.
        final String[] cartArray = cartIds.split(",");

        // One-element array so the anonymous callback can write the count through a final
        // reference.
        final int[] cartLength = {0};

        MainActivity.getActivity().Logger("cartArray=" + cartArray.toString());
        MainActivity.getActivity().Logger("cartIds=" + cartIds + "/cartLength=" + cartArray.length);

        MainActivity.getActivity().Logger("cartIds Length=" + cartIds.length());

        if (cartIds.length() > 0) {

            MainActivity.getActivity().Logger("More than one in Cart");

            // The views captured here are only changed when the callback runs, so the badge keeps
            // the layout's look until the query answers.
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {

                    try {
                        // A response without "results", or an unsuccessful one, leaves the badge
                        // as it was. The success flag is not checked, and a null response would
                        // throw outside the JSONException catch.
                        if (response.has("results")) {

                            JSONArray resultsArray = response.getJSONArray("results");


                            cartLength[0] = resultsArray.length();


                            MainActivity.getActivity().Logger("cartLength=" + cartLength[0]);

                            // Zero results shows the empty icon and blank text, the same as an
                            // empty cart.
                            if (cartLength[0] > 0) {

                                myListImg.setImageResource(R.drawable.navbarmylist);
                                myListNum.setText("" + cartLength[0]);

                            } else {

                                //No results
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
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");

        }

    }
    public boolean isTablet() {
        boolean bReturn = false;
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Diagonal in inches from pixels over dots per inch on each axis; for example
            // 1080x1920 at 420 dpi is about 5.25 (phone layout), and 1600x2560 at 320 dpi is about
            // 9.43 (tablet layout).
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            if (size >= 6.6)
                bReturn = true;
        } catch (Throwable t) {
            // Any failure, for example resources being unavailable, falls back to the phone layout
            // and branches.
            bReturn = false;
        }
        return bReturn;
    }
}
