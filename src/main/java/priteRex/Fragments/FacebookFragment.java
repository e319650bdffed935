/*
 * Shows a web page in a WebView with a loading spinner, using a tablet or phone layout chosen by
 * the screen's physical diagonal in isTablet. onCreateView inflates the layout and starts loading
 * MainActivity.facebookUrl. It then hides the spinner shortly after each page finishes, wires the
 * close button (on phones also the list button and cart badge), and reports a page view through
 * MainActivity.fragmentSiteCat. Taps reach onClick, which acts only when MainActivity.canClick
 * allows it. The hosting activity must implement OnFragmentInteractionListener, and onAttach
 * enforces this with a cast.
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

public class FacebookFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    private WebView mWebView;

    /**
     * Captured by the page-finished timer, which hides it once loading is done.
     */
    private ProgressBar progressBar;

    public FacebookFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of FacebookFragment.
     */
    public static FacebookFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than constructor parameters, so the system can recreate
        // the fragment through the empty constructor and still hand them back in onCreate.
        FacebookFragment fragment = new FacebookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // The tablet layout has an ImageView close button, while the phone layout has a
        // LinearLayout close button plus a list button and cart badge. The casts further down must
        // therefore follow the same branch.
        if(isTablet()) {
            view = inflater.inflate(R.layout.fragment_facebook_tablet, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_facebook, container, false);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.contactProgressBar);
        mWebView = (WebView) view.findViewById(R.id.activity_main_webview);
        //Load Webpage
        mWebView.loadUrl(MainActivity.facebookUrl);


        // Only onPageFinished is overridden, so link handling keeps the WebViewClient default of
        // loading inside this WebView rather than handing off to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url)
            {
                // The timer runs 100 ms with a 1000 ms interval, so no tick is due before the end.
                // The only effect is onFinish hiding the spinner about 100 ms after a page
                // finishes; later page finishes just hide an already gone bar.
                new CountDownTimer(100, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }.start();

            }
        });

        // The page name and eVar26 both carry MainActivity.prefix plus the section name, while
        // eVar27 carries the section name alone. The phone branch sends the same values.
        if(isTablet()) {
            ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            HashMap<String, Object> data = new HashMap<>();

            data.put("eVar26", MainActivity.prefix+" Facebook");
            data.put("eVar27", " Facebook");
            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix+" Facebook", data);
            MainActivity.getActivity().Logger("Page="+MainActivity.prefix+"  Facebook");

        }else{
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);


            // Only the phone layout contains the badge views, so badgeUpdate is called on this
            // branch alone.
            badgeUpdate(view);

            HashMap<String, Object> data = new HashMap<>();

            MainActivity.getActivity().Logger("Page="+MainActivity.prefix+"  Facebook");
            data.put("eVar26", MainActivity.prefix+" Facebook");
            data.put("eVar27", " Facebook");

            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix+" Facebook", data);


        }
        return view;
    }


    /**
     * Forwards a Uri to the host, doing nothing when the fragment is detached and mListener is
     * null.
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
            // The cast fails at attach time if the host lacks the interface, and the rethrown
            // exception names the offending activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment holding the detached activity and turns
        // onButtonPressed into a no-op.
        mListener = null;
    }

    @Override
    public void onClick(final View v) {



        // Every tap is gated by the host's canClick; when it returns false the click is dropped
        // without logging.
        if(((MainActivity)getActivity()).canClick()) {

            if(isTablet()) {
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                // On tablets only the close button is handled; it removes this fragment with a
                // plain commit and leaves the back stack as it is.
                switch (v.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                }

            }else {

                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        // If a back-stack transaction brought this screen in, popping restores the
                        // previous one. With an empty back stack there is nothing to pop, so the
                        // fragment is removed directly.
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        break;


                    case R.id.myListBtn:
                        CartClass myCart = new CartClass(MainActivity.getActivity());
                        String cart = myCart.getCart();
                        // An empty cart string means nothing is saved. The list screen is then not
                        // opened and CustomAlerts shows an alert instead.
                        if(cart.length()>0) {


                            FragmentTransaction transaction = getFragmentManager().beginTransaction();

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack
                            MyListFragment mFragment = new MyListFragment();
                            // The four animators cover enter, exit, pop-enter and pop-exit, so the
                            // same slide plays going forward and when the back stack returns here.
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, mFragment, "HELLO");
                            // Naming the entry lets a later popBackStack undo this replace and
                            // bring this fragment back.
                            transaction.addToBackStack("myList");


                            // Commit the transaction

                            transaction.commitAllowingStateLoss();
                        }else{
                            int[] alert = {3};
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(MainActivity.getActivity(), alert);
                        }
                        break;

                }
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }



    /**
     * Reads the saved cart string. When it is non-empty, asks SearchClass for the matching list
     * asynchronously and shows the number of entries in the results array on the badge: three
     * results make the badge visible with text 3, zero results hide it.
     */
    public void badgeUpdate(View v){
        ImageView myListImg = (ImageView) v.findViewById(R.id.navListImg);
        TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        final RelativeLayout cartBadge = (RelativeLayout)v.findViewById(R.id.CartBadge);

        CartClass myCart = new CartClass(MainActivity.getActivity());
        String cart = myCart.getCart();
        // A one-element array lets the anonymous callback store the count, since captured locals
        // must be effectively final.
        final int[] cartLength = {0};
        if(cart.length()>0) {

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {

                    JSONArray jsnAry = null;

                    try {
                        // A response without results leaves the badge as the layout defined it; a
                        // malformed array only prints the JSONException.
                        if (response.has("results")) {
                            jsnAry = response.getJSONArray("results");
                            cartLength[0] = jsnAry.length();


                            if (cartLength[0] > 0) {
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(cartLength[0] + "");
                            } else {
                                cartBadge.setVisibility(View.INVISIBLE);
                                myListNum.setText("");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }else{
            // Empty cart, handled synchronously: the badge is hidden, the list icon is switched to
            // navbarmylist2 and the count text is cleared.
            cartBadge.setVisibility(View.INVISIBLE  );
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }
    /**
     * Estimates the physical diagonal in inches as the hypotenuse of pixel width and height, each
     * divided by its own axis dpi. For 1200 by 1920 pixels at 240 dpi that is 5 and 8 inches,
     * about 9.43, so tablet. For 1080 by 1920 at 420 dpi it is about 2.57 and 4.57 inches, about
     * 5.24, so phone. Any throwable, such as getResources on an unattached fragment, yields false.
     */
    public boolean isTablet() {
        boolean val=false;

        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if (size >= 6.6)
                val=true;

        } catch(Throwable t) {

        }
        return val;
    }
}
