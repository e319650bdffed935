/*
 * Shows the first help overlay: a dimmed background fades in, then a text panel slides up into
 * place, and only after that can a tap on the overlay pop the back stack. While building the view
 * it marks overlay 1 as seen, both in a field on the activity and under the overLayCheck1 key in
 * the FranCostPref preferences. It also reports a page view with two keyed strings through the
 * activity's fragmentSiteCat. The layout is chosen by the app's package name, and animation
 * listeners chain the steps, so the close handler is installed only after both animations end.
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import java.util.HashMap;

public class OverlayHelp1 extends Fragment  implements View.OnClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Found in onCreateView: closeBtn is the overlay root (overlayPage1), which gets its tap
     * handler after the slide; text1 is the panel that slides in.
     */
    RelativeLayout closeBtn,text1;


    private String mParam1;
    private String mParam2;
    String eVar28;
    /**
     * Holds the stored firstRunCheck string, or "true" when nothing is saved.
     */
    String firstRunCheck;

    private OnFragmentInteractionListener mListener;

    public OverlayHelp1() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OverlayHelp1.
     */
    public static OverlayHelp1 newInstance(String param1, String param2) {
        OverlayHelp1 fragment = new OverlayHelp1();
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
        View v;
        // One specific package name gets fragment_overlay_help_1_1; every other build uses
        // fragment_overlay_help_1.
        if(MainActivity.PACKAGE_NAME.equals("com.Franchiseopportunities.OwnAFranchise")){
            v = inflater.inflate(R.layout.fragment_overlay_help_1_1, container, false);
        }else{
            v = inflater.inflate(R.layout.fragment_overlay_help_1, container, false);
        }
        // Marks this overlay as seen before any animation runs, so it counts as shown even if the
        // user leaves early.
        MainActivity.getActivity().overLayCheck1 = true;
        SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", 0);
        firstRunCheck = prefs.getString("firstRunCheck", "true");

        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("overLayCheck1", true);
        // commit writes synchronously and returns after the value is stored, unlike apply.
        ed.commit();
        closeBtn = (RelativeLayout)v.findViewById(R.id.overlayPage1);
        text1 = (RelativeLayout)v.findViewById(R.id.text1);
        // Hidden until the fade ends, so the panel never shows before the dimmed background.
        text1.setVisibility(View.INVISIBLE);
        final RelativeLayout clear2 = (RelativeLayout)v.findViewById(R.id.clearBack2);
        // Fade in the dimmed background
        Animation anim1 = new AlphaAnimation(0.0f, 0.8f);
        // Alpha 0 to 0.8 over 500 ms; setFillAfter keeps the background at 0.8 after the animation
        // ends instead of snapping back.
        anim1.setDuration(500);


        anim1.setFillAfter(true);
        clear2.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Revealed at the moment the slide starts.
                text1.setVisibility(View.VISIBLE);
                TranslateAnimation anim;

                // Both branches build the same motion: from 130 pixels below its laid-out position
                // up to it, whatever exp holds.
                if(MainActivity.getActivity().exp.equals("C")){
                    anim = new TranslateAnimation(0, 0, 130, 0);
                }else {
                    anim = new TranslateAnimation(0, 0, 130, 0);
                }
                anim.setDuration(1000); //1second duration for each animation cycle

                // No fill after is needed: the slide ends at the view's own layout position.
                anim.setFillAfter(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The overlay gets its first click listener only here, so earlier taps
                        // have no handler.
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Skips the pop when the fragment is no longer attached to an
                                // activity.
                                if ( getActivity() != null ) {
                                    getActivity().getFragmentManager().popBackStack();
                                }

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                text1.startAnimation(anim);



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Page-view report: eVar26 joins the prefix and name with a space, eVar27 holds the name
        // with a leading space, and the page name passed separately has no space after the prefix.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("eVar26", MainActivity.prefix +" " + "Overlay Help 1");
        data.put("eVar27", " Overlay Help 1");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Overlay Help 1", data);
        return v;
    }

    @Override
    public void onClick(View v) {

        // Acts only when canClick allows and the view's id is closeBtn: sets the activity's
        // helpLoaded to "true", then pops the back stack.
        if (((MainActivity) getActivity()).canClick()) {
            MainActivity.getActivity().Logger("Contact ID+" + v.getId());
            switch (v.getId()) {

                case R.id.closeBtn:

                    MainActivity.getActivity().helpLoaded= "true";
                    FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                    fm.popBackStack();


                    break;


            }
        }
    }
    /**
     * Forwards a URI to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with a RuntimeException
        // naming it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Same diagonal-inches test as elsewhere: 6.6 inches or more counts as a tablet, and any
     * failure returns false.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices should have a screen size of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
        }
        return false;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
