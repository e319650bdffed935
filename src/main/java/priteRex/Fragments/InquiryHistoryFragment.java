/*
 * Lists the stored inquiry history and lets the user close the list or open the saved-items list.
 * onCreateView picks a tablet or phone layout by isTablet, loads entries from InquiryHistoryClass
 * into an InquiryHistoryAdapter, wires the controls that layout holds and reports the screen to
 * MainActivity.fragmentSiteCat. On tablets, the blocker view and the close image both remove the
 * fragment. On phones, close pops the back stack when it can, myListBtn opens MyListFragment for a
 * non-empty cart, and badgeUpdate shows the cart count from a SearchClass lookup. Clicks are
 * handled only when MainActivity.canClick() allows them.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.InquiryHistoryAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.SearchClass;
import priteRex.Objects.InquiryHistory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryHistoryFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Built in onCreateView over the list that InquiryHistoryClass returns at that moment.
     */
    private InquiryHistoryAdapter InquiryHistoryAdapter;
    JSONArray searchArray = null;
    public ListView InquiryList;
    JSONObject franchise;

    public InquiryHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InquiryHistoryFragment.
     */
    public static InquiryHistoryFragment newInstance(String param1, String param2) {
        InquiryHistoryFragment fragment = new InquiryHistoryFragment();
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

        View v;
        // The tablet layout carries a blockerView around the panel; taps on it reach onClick,
        // which removes the fragment.
        if(isTablet()){
            v = inflater.inflate(R.layout.fragment_inquiry_history_tablet, container, false);
            RelativeLayout blockerView = (RelativeLayout) v.findViewById(R.id.blockerView);
            blockerView.setOnClickListener(this);
        }else {
            v = inflater.inflate(R.layout.fragment_inquiry_history, container, false);
        }
        // Both layouts must contain a ListView with the id InquiryList, since the code after this
        // branch uses it for either one.
        InquiryList = (ListView) v.findViewById(R.id.InquiryList);
        InquiryHistoryClass historyClass = new InquiryHistoryClass(MainActivity.getActivity());
         ArrayList<InquiryHistory> inquiry = historyClass.getInquiry();
         // The size is only logged; an empty history still gets an adapter and an empty list.
         int listSize = inquiry.size();
        MainActivity.getActivity().Logger("listSize=" + listSize);

        InquiryHistoryAdapter = new InquiryHistoryAdapter(MainActivity.getActivity(), R.id.inquiryList, inquiry);
       InquiryList.setAdapter(InquiryHistoryAdapter);

        // The close control is an ImageView in the tablet layout and a LinearLayout in the phone
        // layout, so each branch casts to its own type. Only the phone layout is searched for
        // myListBtn and the badge views.
        if(isTablet()) {
            ImageView closeBtn = (ImageView) v.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
        }
            else {
            LinearLayout closeBtn = (LinearLayout) v.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) v.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);
            // Fills the cart badge as soon as the phone view exists, before it is returned.
            badgeUpdate(v);

        }
        // Analytics map: eVar26 carries the prefixed screen name and eVar27 the bare name. Both
        // are passed with the page name to fragmentSiteCat, which requires the host to be a
        // MainActivity.
        HashMap data = new HashMap();
        data.put("eVar26", MainActivity.prefix + " Inquiry History");
        data.put("eVar27", " Inquiry History");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Inquiry History", data);
       return v;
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
    public void onClick(View v) {
// Every click is ignored unless the host's canClick() returns true.
if (((MainActivity)InquiryHistoryFragment.this.getActivity()).canClick()) {

    // On tablets, the blocker and the close button both remove this fragment directly, without
    // using the back stack.
    if (isTablet()) {
        (MainActivity.getActivity()).Logger("Contact ID+" + v.getId());

        switch (v.getId()) {
            case R.id.blockerView:
                (MainActivity.getActivity()).Logger("BlockerView Hit");
                MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                break;
            case R.id.closeBtn:
                MainActivity.getActivity().Logger("closeBtn Hit");
                MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                break;
            default:
                break;

        }

    } else {
        MainActivity.getActivity().Logger("Contact ID+" + v.getId());

        switch (v.getId()) {
            case R.id.closeBtn:
                MainActivity.getActivity().Logger("closeBtn Hit");
                FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                // A back stack entry means a transaction pushed this screen, so popping returns to
                // the previous one; otherwise the fragment is removed.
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

                // MyListFragment opens only when at least one cart ID is stored; an empty string
                // leads to the alert built from {3} instead.
                if (cartIds.length() > 0) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    MyListFragment mFragment = new MyListFragment();

                    transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_right, R.animator.slide_out_left);

                    // Replace the contents of the container with the new fragment
                    transaction.replace(R.id.fragment_container, mFragment, "HELLO");

                    // The "myList" entry lets a later pop return here from MyListFragment.
                    transaction.addToBackStack("myList");
                    // Does not throw if the activity has already saved its state, though the
                    // transaction may then be lost on restore.
                    transaction.commitAllowingStateLoss();
                } else {
                    int alertArray[] = {3};
                    CustomAlerts inquiryErrorAlert = new CustomAlerts();
                    inquiryErrorAlert.setAlert(MainActivity.getActivity(), alertArray);


                }


                break;
        }
    }
    }

}
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Shows the cart count on the phone navigation bar. A non-empty cart string is sent to
     * SearchClass.getMyListResults, and the size of the returned "results" array picks the
     * navbarmylist icon with that number or the navbarmylist2 icon with no number. An empty cart
     * sets navbarmylist2 and clears the number without a search.
     */
    public void badgeUpdate(View v){
        final ImageView myListImg = (ImageView) v.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        CartClass cartClass = new CartClass(MainActivity.getActivity());
        String cartIds = cartClass.getCart();

        // The split is used only for logging. "a,b,c" gives 3 elements; an empty string gives one
        // empty element, so the logged length is 1 while the check below treats the cart as empty.
        String cartArray[] = cartIds.split(",");

        // A single-element array lets the anonymous callback store the count, since it can capture
        // only effectively final locals.
        final int[] cartLength = {0};
        MainActivity.getActivity().Logger("cartArray=" + cartArray.toString());
        MainActivity.getActivity().Logger("cartIds=" + cartIds + "/cartLength=" + cartArray.length);
        MainActivity.getActivity().Logger("cartIds Length=" + cartIds.length());

        if (cartIds.length() > 0) {
            MainActivity.getActivity().Logger("More than one in Cart");
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(),cartIds,new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean result, JSONObject json) {
                    try {
                        // A null response or one without "results" leaves the icon and number as
                        // they were.
                        if(json != null) {
                            if(json.has("results")){
                                JSONArray jsonArray = json.getJSONArray("results");
                                cartLength[0] =  jsonArray.length();
                                MainActivity.getActivity().Logger("cartLength="+cartLength[0]);
                                // For example, 2 results set navbarmylist with text "2"; 0 results
                                // set navbarmylist2 and clear the text.
                                if(cartLength[0] > 0){
                                    myListImg.setImageResource(R.drawable.navbarmylist);
                                    myListNum.setText(cartLength[0] + "");
                                } else {
                                    myListImg.setImageResource(R.drawable.navbarmylist2);
                                    myListNum.setText("");
                                }
                            }
                        }



                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }
    /**
     * Uses the same diagonal test as IDFragment.isTablet: 6.6 inches or more counts as a tablet,
     * and any Throwable gives false.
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
