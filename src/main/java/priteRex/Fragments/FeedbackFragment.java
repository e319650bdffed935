/*
 * Lets the user type feedback and send it through CartClass.sendUserFeedback, then shows the
 * server's message in a dialog whose Continue button pops the activity's back stack. onCreateView
 * inflates one layout for both device classes and reports a page view through
 * MainActivity.fragmentSiteCat. It also wires the close button, keyboard dismissal on taps outside
 * the text box, hint handling on focus and the submit button; on phones it adds the list button
 * and refreshes the cart badge. onClick handles close and list taps only when
 * MainActivity.canClick allows them. onAttach requires the host to implement
 * OnFragmentInteractionListener.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Held as a field so the focus, layout-tap and submit listeners created in onCreateView all
     * work on the same text box.
     */
    EditText feedback;
    Button submitBtn;
    /**
     * Assigned in onAttach and reset to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private WebView mWebView;

    private ProgressBar progressBar;


    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of FeedbackFragment.
     */
    public static FeedbackFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments Bundle so they survive the system recreating the
        // fragment through its empty constructor.
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance there are no arguments and both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // Both branches inflate fragment_feedback, so tablet and phone share the same view ids.
        // The device check further down still decides which buttons get listeners and whether the
        // badge is refreshed.
        if(isTablet()) {
            view = inflater.inflate(R.layout.fragment_feedback, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_feedback, container, false);
        }

        // The content container receives taps outside the text box and uses them to dismiss the
        // keyboard.
        final RelativeLayout layout =(RelativeLayout) view.findViewById(R.id.content);
        feedback = (EditText)view.findViewById(R.id.feedback);
        submitBtn = (Button) view.findViewById(R.id.feedbackBtn);


        // On tablets only the close button gets a listener; the list button and badge are touched
        // only on the phone branch.
        if(isTablet()) {
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            // eVar26 and the page name both use MainActivity.prefix plus the section name, while
            // eVar27 has the section name alone; the phone branch sends identical values.
            HashMap<String, Object> data = new HashMap<>();

            data.put("eVar26", MainActivity.prefix+" Feedback");
            data.put("eVar27", " Feedback");
            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix+" Feedback", data);
            MainActivity.getActivity().Logger("Page="+MainActivity.prefix+"  Feedback");

        }else{
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);

            // badgeUpdate looks up the badge views in this layout and refreshes the count from the
            // saved cart.
            badgeUpdate(view);

            HashMap<String, Object> data = new HashMap<>();

            MainActivity.getActivity().Logger("Page="+MainActivity.prefix+"  Feedback");
            data.put("eVar26", MainActivity.prefix+" Feedback");
            data.put("eVar27", " Feedback");

            ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix+" Feedback", data);


        }

        // The hint is removed while the box has focus and restored on leaving only when nothing
        // was typed, so typed text and the hint never show together.
        feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    feedback.setHint("");
                }else{
                    if(feedback.getText().toString().equals("")){
                        feedback.setHint("Please enter your feedback");
                    }
                }
            }
        });


        // Clearing focus first fires the focus listener above, which restores the hint if the box
        // is empty. The soft keyboard is then hidden through the text box's window token.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);

            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored with no request and no message. Any non-empty text, even
                // only spaces, is sent exactly as typed.
                if(feedback.getText().length()>0) {
                    CartClass cartClass = new CartClass(MainActivity.getActivity());
                   cartClass.sendUserFeedback(MainActivity.getActivity(), feedback.getText().toString(), new CartClass.APICallsCallback() {
                       @Override
                       public void perform(Boolean success, JSONObject response) {
                           // The whole response is logged before reading message. If that key is
                           // missing, the JSONException is printed and the dialog shows an empty
                           // message.
                           MainActivity.getActivity().Logger("feedback results=" + response.toString());
                           String msg = "";
                           try {
                               msg = response.getString("message");
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                           // The dialog is built only while the activity is not finishing, so
                           // nothing is attached to a closing window. Continue pops the top
                           // back-stack entry, which leaves this screen when it was added through
                           // a back-stack transaction.
                           if (!MainActivity.getActivity().isFinishing()){
                               new AlertDialog.Builder(MainActivity.getActivity())
                                       .setTitle("Feedback")
                                       .setMessage(msg)

                                       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int which) {
                                               MainActivity.getActivity().getFragmentManager().popBackStack();

                                           }
                                       })

                                       // Set the Icon for the Dialog
                                       .setIcon(android.R.drawable.ic_dialog_alert)
                                       .show();
                           }
                           success.booleanValue();
                       }
                   });

                }
            }
        });


        return view;
    }


    /**
     * Hands a Uri to the host and is a no-op once onDetach has cleared the listener.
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
            // A host missing the interface fails here at attach time, with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the host reference keeps the detached activity from being held by this
        // fragment.
        mListener = null;
    }

    @Override
    public void onClick(final View v) {

        // The host's canClick decides whether any tap is acted on; refused taps are silently
        // dropped.
        if(((MainActivity)getActivity()).canClick()) {

            if(isTablet()) {
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                // On tablets the close button removes this fragment with a plain commit; other ids
                // fall through the switch unhandled.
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
                        // Pops the back stack when this screen came from a back-stack transaction.
                        // Otherwise it removes the fragment directly, since an empty back stack
                        // has nothing to pop.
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
                        // The list screen opens only when the saved cart string is non-empty; an
                        // empty cart shows a CustomAlerts alert instead.
                        if(cart.length()>0) {


                            FragmentTransaction transaction = getFragmentManager().beginTransaction();

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack
                            MyListFragment mFragment = new MyListFragment();
                            // The enter, exit, pop-enter and pop-exit animators are set so the
                            // slide also plays when the back stack returns here.
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, mFragment, "HELLO");
                            // The named back-stack entry lets a later pop reverse this replace and
                            // show the feedback screen again.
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
     * Fetches the list for a non-empty saved cart asynchronously and shows the number of entries
     * in the results array on the badge; for example, two results show the badge with text 2. An
     * empty cart hides the badge, switches the icon to navbarmylist2 and clears the number right
     * away.
     */
    public void badgeUpdate(View v){
        ImageView myListImg = (ImageView) v.findViewById(R.id.navListImg);
        TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        final RelativeLayout cartBadge = (RelativeLayout)v.findViewById(R.id.CartBadge);

        CartClass myCart = new CartClass(MainActivity.getActivity());
        String cart = myCart.getCart();
        // One-element array so the anonymous callback can write the count despite the
        // effectively-final rule for captured locals.
        final int[] cartLength = {0};
        if(cart.length()>0) {

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cart, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject response) {

                    JSONArray jsnAry = null;

                    try {
                        // Without a results key the badge is left unchanged; a bad array only
                        // prints the JSONException.
                        if (response.has("results")) {
                            jsnAry = response.getJSONArray("results");
                            cartLength[0] = jsnAry.length();


                            // A zero-length results array hides the badge and clears its text,
                            // matching the empty-cart case.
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
            cartBadge.setVisibility(View.INVISIBLE  );
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }
    /**
     * Diagonal in inches from pixels divided by dpi per axis, compared with 6.6. For example, 5 by
     * 8 inches gives about 9.43, so tablet. A throwable, such as from getResources while
     * unattached, counts as phone.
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
