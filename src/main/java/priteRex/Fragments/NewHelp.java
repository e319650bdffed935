/*
 * Shows a help screen. When the screen is closed, it marks help as loaded on MainActivity and pops
 * the back stack. onCreateView picks a tablet or phone layout by screen diagonal, reads the
 * firstRunCheck flag from the FranCostPref preferences, wires the close controls and reports the
 * screen to fragmentSiteCat. closeHelp is reached from the phone-only b3 view and from getBtn via
 * onClick. It also calls MainActivity.firstStart() while that flag reads "true".
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import java.util.HashMap;

public class NewHelp extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
   RelativeLayout closeBtn2;
    /**
     * Read in onCreateView, with a missing preference counted as "true"; closeHelp compares it, so
     * it must be set before any close.
     */
    String firstRunCheck;
    /**
     * Added to the analytics map, under the key evar28, only when non-null.
     */
    String eVar28;
    public NewHelp() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewHelp.
     */
    public static NewHelp newInstance(String param1, String param2) {
        NewHelp fragment = new NewHelp();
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
        if( isTablet()) {
            v=inflater.inflate(R.layout.fragment_new_help_tablet, container, false);

        } else {
             v=inflater.inflate(R.layout.fragment_new_help_b, container, false);
        }

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences FranCostPref = MainActivity.getActivity().getSharedPreferences("FranCostPref", 0);
        firstRunCheck = FranCostPref.getString("firstRunCheck","true");
    // On phones, the b3 view closes help through its own listener, which calls closeHelp without
    // the canClick() check that onClick applies.
    if(!isTablet()) {
        RelativeLayout closeBtn2 = (RelativeLayout) v.findViewById(R.id.b3);
        closeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHelp();
            }
        });
    }
        // getBtn is wired in both layouts and routed through onClick.
        Button getBtn = (Button) v.findViewById(R.id.getBtn);
          getBtn.setOnClickListener(this);
        HashMap data = new HashMap();
        data.put("eVar26", MainActivity.prefix + " New Help");
        data.put("eVar27", " New Help");
        if (eVar28 != null) {
            data.put("evar28", eVar28);
        }
        ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix + "New Help", data);
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement OnFragmentInteractionListener fail at attach time with a
        // RuntimeException naming the host.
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



    @Override
    public void onClick(View v) {
        // Clicks are handled only when the host's canClick() returns true; either matched id ends
        // in closeHelp.
        if (((MainActivity)NewHelp.this.getActivity()).canClick()) {

            MainActivity.getActivity().Logger("Contact ID+" + v.getId());

            switch (v.getId()) {
                case R.id.getBtn:
                    closeHelp();
                    break;
                case R.id.closeBtn:
                    closeHelp();
                    break;

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href="http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    public void closeHelp() {
        // The flag is set on the activity before the back stack is popped.
        MainActivity.getActivity().helpLoaded = "true";
        // popBackStack only queues the pop, so firstStart below runs before the help screen has
        // actually left.
        MainActivity.getActivity().getFragmentManager().popBackStack();
        // Relies on onCreateView having read firstRunCheck; before that the field is null and this
        // comparison would throw.
        if(firstRunCheck.equals("true")) {
            MainActivity.getActivity().firstStart();

        }
    }

    /**
     * A screen diagonal of 6.6 inches or more counts as a tablet. For example, 1200x1920 px at 240
     * dpi is 5 by 8 inches, about 9.4 diagonal, so true. Any Throwable gives false.
     */
    public boolean isTablet(){
        boolean xlarge=false;
        try{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if(diagonalInches>=6.6) {
                //7inch device
                xlarge=true;
            }
        } catch(Throwable t) {

        }
        return xlarge;
    }

}
