/*
 * Shows the stored notification messages in a list and lets the user open one or close the panel.
 * onCreateView picks a tablet or phone layout from the diagonal screen size computed by isTablet,
 * wires that layout's buttons to onClick, and fills the list from CartClass.getMessages. Tapping a
 * row parses the message's JSON args, removes this fragment, passes four fields to the activity's
 * PushNotification and then deletes that message by id. On phones the layout also carries a
 * my-list button that opens MyListFragment, and its badge is filled by badgeUpdate from an
 * asynchronous search over the stored cart string.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.NotifcationAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;
import priteRex.Objects.NotificationHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener on its own close, blocker and my-list views, so onClick
 * dispatches on the clicked view's id.
 */
public class NotificationFragment extends Fragment  implements View.OnClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys used by newInstance; onCreate copies the values into mParam1 and mParam2 when
     * arguments exist.
     */
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so onButtonPressed does
     * nothing while detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Both are rebuilt on every onCreateView; the adapter wraps the messages list loaded there.
     */
    public ListView notificationListView;
    private NotifcationAdapter notificationAdapter;

    public NotificationFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationFragment.
     */
    public static NotificationFragment newInstance(String param1, String param2) {
        // Arguments passed through setArguments are kept by the framework and handed back when the
        // fragment is re-created, which is why onCreate reads them from getArguments.
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created with the empty constructor has no arguments, and both fields stay
        // null.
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
        // Tablet layout: a close image and a blocker view both close the panel. The phone layout
        // has a close bar and a my-list button instead, and only it refreshes the cart badge.
        if(isTablet()){
            v = inflater.inflate(R.layout.fragment_notification_tablet, container, false);
            ImageView close = (ImageView)v.findViewById(R.id.closeBtn);
            RelativeLayout blocker = (RelativeLayout)v.findViewById(R.id.blockerView);
            blocker.setOnClickListener(this);
            close.setOnClickListener(this);

        }else{
            v = inflater.inflate(R.layout.fragment_notification, container, false);
            LinearLayout close = (LinearLayout)v.findViewById(R.id.closeBtn);

            LinearLayout myList = (LinearLayout)v.findViewById(R.id.myListBtn);

            close.setOnClickListener(this);

            myList.setOnClickListener(this);
            badgeUpdate(v);
        }
        TextView noText = (TextView)v.findViewById(R.id.NoText);

        // Loaded once per view creation; the row click handler captures this same list, so a
        // clicked position maps straight to its entry.
        final ArrayList<NotificationHistory> messages = new CartClass(MainActivity.getActivity()).getMessages();
        // Empty list shows the NoText view; otherwise it is hidden with INVISIBLE, so it keeps its
        // space in the layout.
        if(messages.size()>0){
            noText.setVisibility(View.INVISIBLE);
        }else{
            noText.setVisibility(View.VISIBLE);
        }
        notificationAdapter = new NotifcationAdapter(MainActivity.getActivity(), R.id.recent_search_row, messages);
        notificationListView = (ListView)v.findViewById(R.id.notificationList);
        notificationListView.setAdapter(notificationAdapter);


        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id){
                try {
                    // Each message keeps its payload as a JSON string. Malformed JSON jumps to the
                    // catch, so the panel stays open and the message is not deleted.
                    JSONObject jObj = new JSONObject(messages.get(position).getArgs());
                    MainActivity.getActivity().Logger("jObj=" + jObj);
                    // Each field defaults to an empty string and is replaced only when its key is
                    // present, so a missing key never throws.
                    String type = "";
                    String data = "";
                    String message = "";
                    String evar33 = "";
                    if(jObj.has("type")) {
                        type = jObj.getString("type");
                    }

                    if(jObj.has("data")) {
                        data = jObj.getString("data");
                    }



                    if(jObj.has("message")) {
                        message = jObj.getString("message");
                    }

                    if(jObj.has("eVar33")) {
                        evar33 = jObj.getString("eVar33");
                    }
                    // Order is fixed: the panel is removed first, then the payload goes to the
                    // activity, then the message is deleted by its id.
                    closeAllFrag();
                    MainActivity.getActivity().PushNotification(type,data,message,evar33);
                    new CartClass(MainActivity.getActivity()).deleteMessage(messages.get(position).getId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return v;
    }

    /**
     * Removes only this fragment with a plain transaction on the activity's fragment manager; the
     * back stack is not touched.
     */
    public void closeAllFrag(){
        FragmentTransaction fragmentTransaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this).commit();
    }

    /**
     * Diagonal in inches from pixel counts and physical dpi. Example: 1080x1920 at 480 dpi gives
     * 2.25 by 4 inches, sqrt(21.06) about 4.59, so false; 1600x2560 at 320 dpi gives 5 by 8,
     * sqrt(89) about 9.43, so true.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels divided by dots per inch on each axis give the physical width and height in
            // inches.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices should have a screen size of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
        }
        // Any failure, such as getResources throwing while the fragment is not attached, lands
        // here and selects the phone case.
        return false;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the activity.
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

        // Taps are ignored unless the activity's canClick allows them. The branch repeats
        // isTablet, so the ids handled match the layout chosen in onCreateView.
        if (((MainActivity) getActivity()).canClick()) {
            if(isTablet()) {
                switch (v.getId()) {
                    case R.id.blockerView:
                        // Blocker and close behave alike: pop the newest back-stack entry if one
                        // exists, else remove this fragment directly.
                        FragmentManager fm1 = MainActivity.getActivity().getFragmentManager();
                        if (fm1.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm1.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentTransaction fragmentTransaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
                            fragmentTransaction.remove(this).commit();
                        }
                        break;
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentTransaction fragmentTransaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
                            fragmentTransaction.remove(this).commit();
                        }
                        break;
                }
            }else {
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentTransaction fragmentTransaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
                            fragmentTransaction.remove(this).commit();
                        }
                        break;
                    case R.id.myListBtn:
                        // A non-empty stored cart string opens MyListFragment in place of
                        // fragment_container's content, with slide animations for enter, exit and
                        // their reverse, recorded as myList so popping the back stack returns
                        // here.
                        String myList = (new CartClass(MainActivity.getActivity())).getCart();
                        if (myList.length() > 0) {

                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment newFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, newFragment, "HELLO");
                            // The commit below does not throw when the activity's state is already
                            // saved; the change may then be lost if that state is restored.
                            ft.addToBackStack("myList");

                            // Commit the transaction
                            ft.commitAllowingStateLoss();


                        } else {
                            // Empty cart shows CustomAlerts alert type 3 instead of opening the
                            // list.
                            CustomAlerts alerts = new CustomAlerts();
                            int alertType[] = {3};
                            alerts.setAlert(MainActivity.getActivity(), alertType);


                        }
                        break;
                }
            }
        }
    }


    /**
     * Fills the phone layout's cart badge. A non-empty cart string triggers a search whose
     * callback shows the result count; an empty cart hides the badge at once and swaps the list
     * icon.
     */
    public void badgeUpdate(View v){
        final ImageView myListImg = (ImageView)v.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView)v.findViewById(R.id.myListNum);
        final Button requestBtn = (Button)v.findViewById(R.id.requestBtn);
        final RelativeLayout cartBadge = (RelativeLayout)v.findViewById(R.id.CartBadge);
        String myList = (new CartClass(MainActivity.getActivity())).getCart();
        // One-element array so the anonymous callback can write the count through a final
        // reference.
        final int cartLength[] = {0};
        if(myList.length()>0) {
            // Asynchronous: the badge changes only when the callback runs; until then it keeps
            // whatever state the layout gave it.
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), myList, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {

                    try {
                        // A null response or one without a results key leaves the badge unchanged.
                        // Example: three results show the badge with 3; zero hides it and clears
                        // the text. A JSONException is only printed.
                        if(response!= null) {
                            if (response.has("results")) {
                                JSONArray results = response.getJSONArray("results");
                                cartLength[0] = results.length();
                                if (cartLength[0] > 0) {
                                    cartBadge.setVisibility(View.VISIBLE);

                                    myListNum.setText("" + cartLength[0]);

                                } else {
                                    cartBadge.setVisibility(View.INVISIBLE);

                                    myListNum.setText("");

                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }else{
            // Empty cart: hide the badge, set the navbarmylist2 icon and clear the count, with no
            // search made.
            cartBadge.setVisibility(View.INVISIBLE);
            myListImg.setImageResource(R.drawable.navbarmylist2);

            myListNum.setText("");
        }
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
