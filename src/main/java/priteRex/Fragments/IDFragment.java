/*
 * Shows an info panel with the analytics Visitor's marketing cloud ID, a fixed version label and a
 * Firebase instance-ID token, and closes itself on request. onCreateView fills the three labels,
 * starts an instance-ID lookup whose callback stores and logs a fresh token, and wires the close
 * control to onClick. onClick acts only when the host MainActivity's canClick() allows it. It then
 * either removes the fragment or pops the back stack, depending on the screen diagonal measured by
 * isTablet. badgeUpdate reads the saved cart, asks SearchClass for matching results and shows the
 * result count in a badge.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Visitor;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IDFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link IDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IDFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so onButtonPressed forwards
     * events only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
   private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Starts as the token cached on MainActivity and is overwritten by the instance-ID callback
     * when that lookup succeeds.
     */
    String token;

    public IDFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IDFragment.
     */
    public static IDFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than in fields because the framework re-creates
        // fragments through the empty constructor and restores only their arguments.
        IDFragment fragment = new IDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_id, container, false);
        TextView AID = (TextView) v.findViewById(R.id.AID);
        TextView versionNumber = (TextView) v.findViewById(R.id.Version);
        TextView tokenID = (TextView) v.findViewById(R.id.Token);

        AID.setText("MarkingID = " + Visitor.getMarketingCloudId());
        versionNumber.setText("Version = " + "4.4.5");
   // Seeds the field with the activity's cached token, so the label below has a value without
   // waiting for Firebase.
   token= MainActivity.getActivity().token;
        // The lookup completes later on its own callback; a failure is logged with its exception
        // and returns early, leaving the field unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Test", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        Log.d("Test", "Token="+token);
                    }
                });

        // The label shows the token that the field holds when this line runs; the callback above
        // writes only the field.
        tokenID.setText("Token = " + token);
        // Only the close control is wired here, and the cast means the layout must declare
        // closeBtn as a LinearLayout.
        LinearLayout closeBtn = (LinearLayout) v.findViewById(R.id.closeBtn);
closeBtn.setOnClickListener(this);

        return v;


    }

    /**
     * Forwards uri to the host only while attached; after onDetach mListener is null and the call
     * does nothing.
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
            // The cast fails for any host that does not implement OnFragmentInteractionListener;
            // the rethrown exception names that host.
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
        // Every click is dropped unless the host's canClick() returns true; the cast requires the
        // fragment to sit in a MainActivity.
        if (((MainActivity)IDFragment.this.getActivity()).canClick()) {

            // On screens of 6.6 inches diagonal or more, close removes the fragment with a plain
            // transaction and leaves the back stack alone.
            if (isTablet()){
                if(v.getId() == R.id.closeBtn){
                    MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                }

            }  else {
                switch (v.getId()) {
                    case R.id.closeBtn:
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        // On phones, a back stack entry means a transaction pushed this screen, so
                        // popping returns to the previous one; with nothing to pop, the fragment
                        // is removed instead.
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        break;
                    case R.id.myListBtn:
                        CartClass cartClass = new CartClass(MainActivity.getActivity());
                        String cartIds = cartClass.getCart();

                        // An empty cart string means no saved IDs, so MyListFragment opens only
                        // when at least one ID is stored and an alert is shown otherwise.
                        if (cartIds.length() > 0) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            MyListFragment mFragment = new MyListFragment();

                            // The same slide animations serve both for entering and for the later
                            // back-stack pop.
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);

                            // Replace the contents of the container with the new fragment
                            transaction.replace(R.id.fragment_container, mFragment, "HELLO");

                            // The "myList" entry lets a later pop return from MyListFragment to
                            // the screen it replaced.
                            transaction.addToBackStack("myList");
                            // commitAllowingStateLoss does not throw if the activity has already
                            // saved its state; the transaction may then be lost if the activity is
                            // restored.
                            transaction.commitAllowingStateLoss();
                        } else {
                            // The one-element array is handed unchanged to CustomAlerts.setAlert,
                            // which picks the alert from it.
                            int alertArray[] = {3};
                            CustomAlerts inquiryErrorAlert = new CustomAlerts();
                            inquiryErrorAlert.setAlert(MainActivity.getActivity(), alertArray);

                        }


                        break;
                    default:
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
     * <p/>
     * See the Android Training lesson <a href="http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Updates the cart badge inside the given view. A non-empty cart string is sent to
     * SearchClass.getMyListResults, and the length of the returned "results" array decides whether
     * the badge shows that count or is hidden. An empty cart hides the badge, clears the count and
     * sets the navbarmylist2 icon without any search.
     */
    public void badgeUpdate(View v){
        final ImageView  myListImg = (ImageView) v.findViewById(R.id.navListImg);
        final TextView  myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        final RelativeLayout cartBadge = (RelativeLayout) v.findViewById(R.id.CartBadge);
        CartClass cartClass = new CartClass(MainActivity.getActivity());
        String cartIds = cartClass.getCart();

        // A single-element array lets the anonymous callback write the count, since it can capture
        // only effectively final locals.
        final int[] cartLength = {0};
        if (cartIds.length() > 0) {

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(),cartIds,new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean result, JSONObject json) {
                    try {
                        // A response without "results" leaves the badge as it was; a JSONException
                        // is printed and likewise changes nothing.
                        if(json.has("results")){
                            JSONArray jsonArray = json.getJSONArray("results");
                            cartLength[0] =  jsonArray.length();

                            // For example, three results make the badge visible with text "3";
                            // zero results hide it and clear the text.
                            if(cartLength[0] > 0){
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
        }else {
            cartBadge.setVisibility(View.INVISIBLE);
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }
    /**
     * Computes the physical screen diagonal in inches from pixel size and dpi and treats 6.6
     * inches or more as a tablet. For example, 1080x1920 px at 420 dpi gives about 2.57 by 4.57
     * inches and a diagonal near 5.2, so false. 1200x1920 at 240 dpi gives 5 by 8 inches and a
     * diagonal near 9.4, so true.
     */
    public boolean isTablet(){
        boolean xlarge=false;
        // Any Throwable, such as getResources() failing while the fragment is detached, falls
        // through to false, which selects the phone behaviour.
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
