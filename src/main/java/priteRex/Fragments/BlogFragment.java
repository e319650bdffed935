/*
 * Shows the blog page from MainActivity.blogUrl in a WebView and reports the page view to
 * MainActivity's analytics and log. It hides a progress bar about 100 ms after the page finishes
 * loading. Both the layout choice and the click handling follow isTablet, which works out the
 * screen diagonal in inches from the display metrics. On phones the screen also has a close
 * button, a list button and a cart badge, and badgeUpdate fills the badge from the stored cart
 * through an asynchronous search request. The host activity is cast to MainActivity and must also
 * implement OnFragmentInteractionListener.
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BlogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BlogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlogFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes its two strings under and that onCreate reads them back
     * from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the factory arguments; both stay null when the fragment was created without an
     * arguments Bundle.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity seen as a listener; it is set in onAttach and cleared in onDetach, so it
     * is non-null only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private WebView mWebView;
    private ProgressBar progressBar;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why
     * newInstance passes its values in a Bundle rather than as constructor parameters.
     */
    public BlogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BlogFragment.
     */
    public static BlogFragment newInstance(String param1, String param2) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments Bundle is kept by the framework across re-creation, so onCreate sees the
        // same two strings after a restore.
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
        View rootView;

        // Both the layout chosen here and the branch taken in onClick come from the same diagonal
        // check, so the click handling matches the layout as long as the display metrics stay the
        // same.
        if(isTablet()){
            rootView= inflater.inflate(R.layout.fragment_blog_tablet, container, false);

        }else{
            rootView= inflater.inflate(R.layout.fragment_blog, container, false);

        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.contactProgressBar);

        mWebView = (WebView) rootView.findViewById(R.id.activity_main_webview);

        // Loading runs asynchronously, so the client set just below is already in place when the
        // page finishes.
        mWebView.loadUrl(MainActivity.blogUrl);
        // Hide the progress bar shortly after the page has loaded
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                // The 100 ms total is shorter than the 1000 ms tick interval, so the timer acts as
                // a single delay of about 100 ms before onFinish hides the bar, and the empty
                // onTick has no work to do.
                new CountDownTimer(100, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();
            }});
        if(isTablet()) {
            // In the tablet layout the close control is an ImageView, and there is no list button
            // or badge; this cast has to match the view type in fragment_blog_tablet.
            ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            HashMap<String, String> map = new HashMap<String, String>();
            // The page name and eVar26 are the same string, MainActivity.prefix followed by "
            // Blog", while eVar27 holds " Blog" with its leading space.
            map.put("eVar26", MainActivity.prefix + " Blog");
            map.put("eVar27", " Blog");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Blog", map);
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Blog");
        }else {
            // In the phone layout the close control is a LinearLayout, so its cast differs from
            // the tablet branch.
            LinearLayout closeBtn = (LinearLayout) rootView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) rootView.findViewById(R.id.myListBtn);

            myListBtn.setOnClickListener(this);

            // The badge may be filled after this method returns, because the count arrives through
            // a search callback.
            badgeUpdate(rootView);



            HashMap<String, String> map = new HashMap<String, String>();
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Blog");
            map.put("eVar26", MainActivity.prefix + " Blog");
            map.put("eVar27", " Blog");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Blog", map);
        }
        return rootView;
    }

    /**
     * Forwards the Uri to the host only while attached; after onDetach the call does nothing.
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
            // Attaching to an activity that does not implement the listener fails at once with a
            // ClassCastException naming that activity.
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
    public void onClick(View v) {

        // When MainActivity.canClick returns false, the click is dropped without logging or
        // navigation.
        if (((MainActivity) getActivity()).canClick()) {
            if(isTablet()){
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                // Respond to button clicks in the case
                switch (v.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");

                        // On tablets close always removes this fragment directly and leaves the
                        // back stack alone.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;


                    default:
                        break;

                }
            }else{
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch(v.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");

                        // On phones, with one or more back-stack entries (say a count of 1) the
                        // last entry is popped to restore the earlier screen; with a count of 0
                        // this fragment is removed instead.
                        FragmentManager fm =  MainActivity.getActivity().getFragmentManager();
                        if(fm.getBackStackEntryCount()>0)
                        {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        }
                        else
                        {
                            // nothing on backstack, remove this fragment
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                        }
                        break;
                    case R.id.myListBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity());
                        String cartIds = cartClass.getCart();
                        // Any non-empty cart string opens the list screen; an empty string shows
                        // alert 3 instead.
                        if(cartIds.length()>=1) {

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            String mFragTag ="myList";
                            // Instantiate the new Fragment
                            MyListFragment myListFragment = new MyListFragment();

                            // Add this transaction to the back stack
                            transaction.setCustomAnimations(
                                    R.animator.slide_in_right,  // enter #1
                                    R.animator.slide_out_left,  // exit #1
                                    R.animator.slide_in_right,  // popEnter #2
                                    R.animator.slide_out_left);

                            // The container's current fragment is replaced under the tag "HELLO",
                            // and the entry is recorded as "myList", so a later pop, such as the
                            // close branch above, brings this fragment back.
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity has saved its state.
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack(mFragTag);


                            transaction.commitAllowingStateLoss();
                        }else{
                            // CustomAlerts takes an array of alert ids; here it gets the single id
                            // 3.
                            int[] alertIds = {3};
                            CustomAlerts alerts = new CustomAlerts();
                            alerts.setAlert(MainActivity.getActivity(), alertIds);
                        }
                        break;
                }
            }
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sets the list icon and count from the cart. An empty cart sets the empty icon at once, and a
     * non-empty cart is sent to SearchClass.getMyListResults, whose callback later counts the
     * returned results.
     */
    public void badgeUpdate(View v){

        final ImageView myListImg =(ImageView)v.findViewById(R.id.navListImg);
        final TextView myListNum =(TextView) v.findViewById(R.id.myListNum);
        Button requestBtn =(Button)v.findViewById(R.id.requestBtn);

        RelativeLayout cartBadge =(RelativeLayout)v.findViewById(R.id.CartBadge);

        CartClass cartClass = new CartClass(MainActivity.getActivity());
        String cartIds = cartClass.getCart();
        // The split is only used for logging: "a,b" gives 2 elements, and an empty string still
        // gives 1, so the logged length is not the badge count.
        String[] cartIdsArray = cartIds.split(",");
        // A one-element array lets the anonymous callback store the count, since Java lets a
        // callback capture only effectively final locals.
        final int[] cartLength = {0};

        MainActivity.getActivity().Logger("cartArray="+cartIdsArray.toString());
        MainActivity.getActivity().Logger("cartIds="+cartIds+"/cartLength="+cartIdsArray.length);
        MainActivity.getActivity().Logger("cartIds Length="+cartIds.length());
        if(cartIds.length()>0) {

            MainActivity.getActivity().Logger("More than one in Cart");

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean result, JSONObject returnValues) {
                    try{
                        // A reply without a "results" key leaves the icon and count as they were.
                        if (returnValues.has("results")) {
                            JSONArray searchArray = returnValues.getJSONArray("results");
                            cartLength[0] = searchArray.length();
                            MainActivity.getActivity().Logger("cartLength="+cartLength[0]);
                            // For example, a results array with 3 entries shows the navbarmylist
                            // icon and the text "3", and an empty array shows navbarmylist2 with
                            // no text.
                            if(cartLength[0]>0){
                                myListImg.setImageResource(R.drawable.navbarmylist);
                                myListNum.setText(""+cartLength[0]);
                            }else{
                                myListImg.setImageResource(R.drawable.navbarmylist2);
                                myListNum.setText("");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });
        }else{
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }


    /**
     * Reports true when the physical diagonal is at least 6.6 inches.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give inches on each axis. For example, 1200 by 1920
            // pixels at 240 dpi gives 5 by 8 inches, about a 9.4 inch diagonal, so it counts as a
            // tablet, while 1080 by 1920 at 440 dpi gives about 5.0 inches, so it does not.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {

            // Any Throwable while reading the metrics, for example from getResources before the
            // fragment is attached, makes the device count as a phone.
            return false;
        }
    }
}
