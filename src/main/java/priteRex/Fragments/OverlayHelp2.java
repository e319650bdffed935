/*
 * Shows the second help overlay as a two-step sequence driven by chained animation listeners. A
 * dimmed background fades in and text1 slides up into place. The first tap after that hides text1
 * and slides text2 downward, and once text2 finishes, the next tap pops the back stack. Each step
 * replaces the overlay's click listener, which fixes the order in which taps take effect. Building
 * the view also reads the firstRunCheck preference and reports a page view through the activity's
 * fragmentSiteCat.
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

public class OverlayHelp2 extends Fragment  implements View.OnClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * closeBtn is the overlay root (overlayPage2) whose click listener moves the sequence along;
     * text1 and text2 are the two panels shown in turn.
     */
    RelativeLayout closeBtn,text1,text2;

    String eVar28;
    String firstRunCheck;

    private OnFragmentInteractionListener mListener;

    public OverlayHelp2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OverlayHelp2.
     */
    public static OverlayHelp2 newInstance(String param1, String param2) {
        OverlayHelp2 fragment = new OverlayHelp2();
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

        View v = inflater.inflate(R.layout.fragment_overlay_help_2, container, false);
        // Reads FranCostPref in private mode (0); firstRunCheck is "true" when unset. Unlike the
        // first overlay, nothing is written here.
        SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref", 0);
        firstRunCheck = prefs.getString("firstRunCheck", "true");

        closeBtn = (RelativeLayout)v.findViewById(R.id.overlayPage2);
        // Until text1's slide ends, taps on the overlay go to onClick below; the slide's end
        // listener then replaces this listener.
        closeBtn.setOnClickListener(this);
        text1 = (RelativeLayout)v.findViewById(R.id.text1);
        // Both panels start hidden; text1 is revealed when the fade ends.
        text1.setVisibility(View.INVISIBLE);
        text2 = (RelativeLayout)v.findViewById(com.facebook.R.id.text2);
        text2.setVisibility(View.INVISIBLE);
        final RelativeLayout clear3 = (RelativeLayout)v.findViewById(R.id.clearBack3);
        // Fade in the dimmed background
        Animation anim1 = new AlphaAnimation(0.0f, 0.8f);
        // Alpha 0 to 0.8 over 500 ms; setFillAfter holds the background at 0.8 once the fade is
        // done.
        anim1.setDuration(500);


        anim1.setFillAfter(true);
        clear3.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                text1.setVisibility(View.VISIBLE);
                // Slides text1 from 45 pixels below its position up into place over one second.
                TranslateAnimation anim = new TranslateAnimation(0,0,45,0);
                anim.setDuration(1000); //1second duration for each animation cycle

                anim.setFillAfter(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // First tap after text1 settles starts step two.
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                text1.setVisibility(View.INVISIBLE);
                                // Step two: text1 hides and text2 moves from its position to 80
                                // pixels lower; setFillAfter keeps it at the lower spot when the
                                // animation ends.
                                TranslateAnimation anim = new TranslateAnimation(0,0,0,80);
                                anim.setDuration(1000); //1second duration for each animation cycle

                                anim.setFillAfter(true);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Final handler, installed only after text2's slide ends.
                                        closeBtn.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {

                                                    try {
                                                        // Any exception from the pop is swallowed, and the
                                                        // tap then has no effect.
                                                        MainActivity.getActivity().getFragmentManager().popBackStack();
                                                    }catch (Exception e){

                                                    }
                                               }
                                           }

                                        );
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                text2.startAnimation(anim);
                                // Runs right after text2's slide starts, so taps have no handler
                                // during the slide until its end listener installs the final close
                                // handler.
                                closeBtn.setOnClickListener(null);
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
        data.put("eVar26", MainActivity.prefix +" " + "Overlay Help 2");
        data.put("eVar27", " Overlay Help 2");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Overlay Help 2", data);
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
     * Diagonal in inches from pixels over dpi on each axis; 6.6 inches or more counts as a tablet,
     * and any failure returns false.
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
