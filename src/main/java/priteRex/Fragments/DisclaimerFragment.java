/*
 * Shows the privacy terms at launch in a WebView and, on a tap on the footer, records the
 * acceptance and moves on. For the smallBusinessStartup package, onCreateView also sets
 * MainActivity.state: through a ZenreNorSDK region lookup when the stored locationPermission is 1,
 * and as "CA" otherwise. onClick, gated by MainActivity.canClick, reports the tap, pops the back
 * stack and opens the next screen chosen by package name, then marks the first run as done in the
 * FranCostPref preferences. The host is cast to MainActivity and must implement
 * OnFragmentInteractionListener.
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
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenrenor.digitalelementsdk.ZenreNorSDK;
import com.zenrenor.digitalelementsdk.GEOInfo;
import com.galnefen.fboapps.EUPopup;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import java.util.HashMap;

public class DisclaimerFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private WebView mWebView;
    View v;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public DisclaimerFragment() {
        // Required empty public constructor
    }


    /**
     * The factory stores both strings in the arguments bundle, which onCreate reads back, so they
     * outlive re-creation of the fragment.
     */
    public static DisclaimerFragment newInstance(String param1, String param2) {
        DisclaimerFragment fragment = new DisclaimerFragment();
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

        try {
            v = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                if (e.getMessage().contains("webview") == true) {
                }
            }
        }

        progressBar = (ProgressBar) v.findViewById(R.id.disclaimerProgress);
        mWebView = (WebView) v.findViewById(R.id.disclaimerWebview);

        if(MainActivity.getActivity().PACKAGE_NAME.equals("com.galnefen.smallBusinessStartup"))
        {
            // locationPermission defaults to 1 when the key is missing, so a first launch runs the
            // region lookup; the value read is also stored on MainActivity.
            SharedPreferences HelpPrefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
            MainActivity.getActivity().locationPermission = HelpPrefs.getInt("locationPermission", 1);

            if(MainActivity.getActivity().locationPermission == 1) {

                // The SDK token comes from a string resource and is passed with the activity to
                // ZenreNorSDK.getData, whose callback fills MainActivity.state.
                String token = getString(R.string.DigitalEnvoyToken);

                // Look up the user's region; fall back to "CA" when it is unknown
                ZenreNorSDK.getData(MainActivity.getActivity(), token, new ZenreNorSDK.ZenreNorAPICallback() {
                    public void perform(Error error, GEOInfo info) {
                        // When the SDK reports an error, state is left as it was; only replies
                        // without an error set it.
                        if (error == null) {
                            if (info == null) {
                                MainActivity.getActivity().state = "CA";
                            } else {
                                if (info.getRegion() != null) {
                                    // Regions are upper-cased, so "ny" becomes "NY"; an empty
                                    // region is replaced by "CA" on the next check.
                                    MainActivity.getActivity().state = info.getRegion().toUpperCase();
                                    if (MainActivity.getActivity().state == null || MainActivity.getActivity().state.equals(""))
                                        MainActivity.getActivity().state = "CA";
                                } else {
                                    MainActivity.getActivity().state = "CA";

                                }

                            }

                        } else {

                        }
                    }
                });

            }
            else
            {
                // Without location permission the region is fixed to "CA" and no lookup is made.
                MainActivity.getActivity().state="CA";
            }
        }


        // The privacy page loads for every package, whatever the region lookup does.
        mWebView.loadUrl(MainActivity.urlPrefix + "generalservices.php?name=privacy");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The 1000 ms interval is longer than the 100 ms total, so only onFinish matters:
                // it hides the spinner about 100 ms after the page finishes.
                new CountDownTimer(100, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();

            }
        });

        ((LinearLayout) v.findViewById(R.id.Footer)).setOnClickListener(this);


        // Reports the page view as MainActivity.prefix plus " termsAtLaunch" each time the view is
        // created.
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("eVar26", MainActivity.prefix + " termsAtLaunch");
        contextData.put("eVar27", " termsAtLaunch");

        ((MainActivity) this.getActivity()).fragmentSiteCat(MainActivity.prefix + " termsAtLaunch", contextData);
        return v;
    }

    /**
     * Forwards to the host only while attached; after onDetach mListener is null and the call does
     * nothing.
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
            // Fails at attach time if the host does not implement the listener, naming the
            // activity in the rethrown exception.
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
     * Diagonal in inches is computed as pixels over dpi per axis, with 6.6 inches and up counting
     * as a tablet; for example 1200x1920 at 240 dpi gives 5 by 8 inches, about 9.43, so a tablet.
     * Any failure reports a phone.
     */
    public boolean isTablet() {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float width = metrics.widthPixels / metrics.xdpi;
            float height = metrics.heightPixels / metrics.ydpi;
            double screenDiagonal = Math.sqrt(Math.pow(width, 2.0) + Math.pow(height, 2.0));
            if (screenDiagonal >= 6.6)
                return true;
        } catch (Throwable t) {
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while MainActivity.canClick returns false.
        if ((((MainActivity) this.getActivity()).canClick() == false)) {
            return;
        }

        switch (v.getId()) {
            case R.id.Footer:

                // Both layout branches send the same " clickAcceptTerms" event, prefixed with
                // MainActivity.prefix.
                if (isTablet()) {
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("eVar26", MainActivity.prefix + " clickAcceptTerms");
                    contextData.put("eVar27", " clickAcceptTerms");
                    ((MainActivity) this.getActivity()).fragmentSiteCat(MainActivity.prefix + " clickAcceptTerms", contextData);
                } else {

                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("eVar26", MainActivity.prefix + " clickAcceptTerms");
                    contextData.put("eVar27", " clickAcceptTerms");
                    ((MainActivity) this.getActivity()).fragmentSiteCat(MainActivity.prefix + " clickAcceptTerms", contextData);

                }


                // The next screen is chosen by the package name returned from getPackageName,
                // whereas onCreateView compares MainActivity's PACKAGE_NAME field.
                String packageName = MainActivity.getActivity().getPackageName();

                if (packageName.equals("com.galnefen.smallBusinessStartup")) {

                    FragmentManager fm = getFragmentManager();
                    // popBackStack only queues the pop; the transaction committed after it is
                    // queued behind it, so the pop runs before OnBoarding is added under tag and
                    // back stack name OnBoarding.
                    fm.popBackStack();

                    FragmentTransaction myTrans = fm.beginTransaction();
                    OnBoarding newFrag = new OnBoarding();
                    myTrans.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);
                    myTrans.replace(R.id.fragment_container, newFrag, "OnBoarding");
                    myTrans.addToBackStack("OnBoarding");
                    myTrans.commit();

                } else if (packageName.equals("com.galnefen.franchisenews")) {

                    // The news package follows the same pattern: pop first, then NewsFragment
                    // under tag and back stack name NewsFragment.
                    getFragmentManager().popBackStack();
                    FragmentTransaction myTrans = getFragmentManager().beginTransaction();
                    NewsFragment newFrag = new NewsFragment();
                    myTrans.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);
                    myTrans.replace(R.id.fragment_container, newFrag, "NewsFragment");
                    myTrans.addToBackStack("NewsFragment");
                    myTrans.commit();

                } else {

                    // Any other package pops the stack and calls MainActivity.discalmerStart; both
                    // tablet branches make the same call.
                    getFragmentManager().popBackStack();

                    if (isTablet()) {
                        ((MainActivity) this.getActivity()).discalmerStart();
                    } else {

                        ((MainActivity) this.getActivity()).discalmerStart();
                    }

                    // Users flagged inEU then get EUPopup with argument version "1", committed
                    // even if the activity has already saved its state.
                    if(MainActivity.getActivity().inEU) {

                        Bundle bundle = new Bundle();
                        bundle.putString("version", "1");
                        FragmentTransaction myTrans = getFragmentManager().beginTransaction();
                        EUPopup newFrag = new EUPopup();
                        newFrag.setArguments(bundle);
                        myTrans.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                R.animator.slide_in_right, R.animator.slide_out_left);
                        myTrans.replace(R.id.fragment_container, newFrag, "EUPopup");
                        myTrans.addToBackStack("EUPopup");
                        myTrans.commitAllowingStateLoss();

                    }
                }

                // Runs for every package once navigation is queued; firstRunCheck defaults to
                // "true", and only that exact value is changed to "false", written at once by
                // commit so later launches read it.
                SharedPreferences HelpPrefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
                String FirstRunCheck = HelpPrefs.getString("firstRunCheck", "true");

                if (FirstRunCheck.equals("true")) {
                    SharedPreferences.Editor editor = HelpPrefs.edit();
                    editor.putString("firstRunCheck", "false");
                    editor.commit();
                }

                break;
        }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
