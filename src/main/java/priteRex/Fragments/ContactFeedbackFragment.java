/*
 * Shows one screen with a two-way segmented switch: an about page loaded into a WebView from
 * MainActivity.urlPrefix, and a feedback form whose text is sent through
 * CartClass.sendUserFeedback. The reply message is then shown in a dialog. Both sides start from
 * the same layout, and the about side is visible first. isTablet only decides whether the list
 * button and cart badge are wired and how onClick closes the screen. Tapping the header 40 times
 * copies MainActivity's token through setClipboard. Like the blog screen, the host is cast to
 * MainActivity, must implement OnFragmentInteractionListener, and clicks go through
 * MainActivity.canClick.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * {@link ContactFeedbackFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContactFeedbackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactFeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes its two strings under and that onCreate reads them back
     * from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the factory arguments; they stay null when no arguments Bundle was set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private OnFragmentInteractionListener mListener;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * The two segment buttons: searchBtn switches to the about view and inquiryBtn to the feedback
     * view.
     */
    Button searchBtn, inquiryBtn;
    EditText feedback;
    Button submitBtn;
    /**
     * Exactly one of these two panels is visible at a time; the segment listeners always show one
     * and hide the other.
     */
    RelativeLayout contactView, feedbackView;

    /**
     * The framework re-creates fragments through this no-argument constructor, so values travel in
     * the arguments Bundle.
     */
    public ContactFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactFeedbackFragment.
     */
    public static ContactFeedbackFragment newInstance(String param1, String param2) {
        ContactFeedbackFragment fragment = new ContactFeedbackFragment();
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

    /**
     * Counts header taps on this fragment instance; it is not reset when the view is rebuilt, so
     * taps before and after a view re-creation add up.
     */
    private int alertCounter=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact_feedback, container, false);

        TextView aboutHeaderText = (TextView) rootView.findViewById(R.id.contactHeaderText);
        // Tapping the header 40 times copies the token to the clipboard
        aboutHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCounter=alertCounter+1;

                // The test is for equality, so only the 40th tap copies the token; the 41st and
                // later taps just keep raising the counter.
                if(alertCounter==40) {
                    setClipboard(getActivity(), MainActivity.getActivity().token);
                    Toast.makeText(getActivity(), "Token Clipped!",
                            Toast.LENGTH_SHORT).show();

                }

            }
        });
        searchBtn = (Button) rootView.findViewById(R.id.searchBtn);
        inquiryBtn = (Button) rootView.findViewById(R.id.InquiryBtn);

        feedbackView = (RelativeLayout) rootView.findViewById(R.id.feedback_view);

        contactView = (RelativeLayout) rootView.findViewById(R.id.about_view);

        // The feedback panel starts hidden, which matches the about segment being the selected
        // one.
        feedbackView.setVisibility(View.GONE);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selected segment gets the "on" drawable with the segmentOff text colour and
                // the other segment the reverse, so the drawable and text colour pairs swap
                // together.
                inquiryBtn.setBackground(getResources().getDrawable(R.drawable.segment_off_right));
                inquiryBtn.setTextColor(getResources().getColor(R.color.segmentOn));
                searchBtn.setBackground(getResources().getDrawable(R.drawable.segment_on_left));
                searchBtn.setTextColor(getResources().getColor(R.color.segmentOff));
                contactView.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.GONE);
            }
        });

        inquiryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchBtn.setBackground(getResources().getDrawable(R.drawable.segment_off_left));
                searchBtn.setTextColor(getResources().getColor(R.color.segmentOn));
                // The mirror of the about listener: the drawables and text colours swap, and
                // feedbackView is shown instead of contactView.
                inquiryBtn.setBackground(getResources().getDrawable(R.drawable.segment_on_right));
                inquiryBtn.setTextColor(getResources().getColor(R.color.segmentOff));
                contactView.setVisibility(View.GONE);
                feedbackView.setVisibility(View.VISIBLE);

            }
        });

        RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
        feedback =(EditText)rootView.findViewById(R.id.feedback);
        submitBtn=(Button)rootView.findViewById(R.id.feedbackBtn);


        // Both branches find the close control as a LinearLayout in the same layout; only the
        // phone branch also wires the list button and the badge.
        if(isTablet()) {
            LinearLayout closeBtn = (LinearLayout) rootView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);



            HashMap<String, String> map = new HashMap<String, String>();
            // The page name and eVar26 are both MainActivity.prefix followed by " Feedback", and
            // eVar27 keeps the leading space.
            map.put("eVar26", MainActivity.prefix + " Feedback");
            map.put("eVar27", " Feedback");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Feedback", map);
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Feedback");
        }else {
            LinearLayout closeBtn = (LinearLayout) rootView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) rootView.findViewById(R.id.myListBtn);

            myListBtn.setOnClickListener(this);

            // The badge may be filled after onCreateView returns, since the count arrives through
            // a search callback.
            badgeUpdate(rootView);



            HashMap<String, String> map = new HashMap<String, String>();
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Feedback");
            map.put("eVar26", MainActivity.prefix + " Feedback");
            map.put("eVar27", " Feedback");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Feedback", map);
        }


            // The hint is cleared while the field has focus and comes back on losing focus only if
            // the field is still empty, so typed text is never covered by the hint.
            feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        feedback.setHint("");
                    }else{
                        if(feedback.getText().toString().equals("")){
                            feedback.setHint("Please enter your feedback");
                        }
                    }
                }
            });
            // Tapping the background content drops focus from the field, which restores the hint
            // if it is empty, and hides the soft keyboard.
            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    feedback.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
                }
            });
            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty feedback is ignored, with no request and no message; any single
                    // character is enough to send.
                    if(feedback.getText().length()>0) {
                        CartClass cartClass = new CartClass(MainActivity.getActivity());
                        cartClass.sendUserFeedback(MainActivity.getActivity(), feedback.getText().toString(), new CartClass.APICallsCallback() {
                            @Override
                            public void perform(Boolean result, JSONObject returnValues) {
                                // returnValues is used without a null check here, so the callback
                                // expects a JSON object on every call.
                                MainActivity.getActivity().Logger("feedback results=" + returnValues.toString());
                                String message = "";
                                try {
                                    // When the reply has no "message" key, the JSONException is
                                    // caught and the dialog shows an empty message.
                                    message = returnValues.getString("message");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The dialog is skipped when MainActivity is finishing, because
                                // showing it on a finishing activity would fail; the sent feedback
                                // text then stays in the field.
                                if (!MainActivity.getActivity().isFinishing()) {

                                    new AlertDialog.Builder(MainActivity.getActivity())
                                            .setTitle("Feedback")
                                            .setMessage(message)
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Continue empties the field and drops focus, so the
                                                    // focus listener puts the hint back, and then hides
                                                    // the keyboard.
                                                    feedback.setText("");
                                                    feedback.clearFocus();
                                                    // The activity is MainActivity's, as the dialog's,
                                                    // since the user may have closed this screen by
                                                    // the time the button is pressed.
                                                    InputMethodManager imm = (InputMethodManager) MainActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);

                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                                if (result) {

                                } else {

                                }
                            }
                        });
                    }
                }
            });


        progressBar = (ProgressBar) rootView.findViewById(R.id.contactProgressBar);

        mWebView = (WebView) rootView.findViewById(R.id.activity_main_webview);

        // The about page is MainActivity.urlPrefix followed by the generalservices.php path with
        // name=aboutus; it loads even while the feedback panel is showing.
        mWebView.loadUrl(MainActivity.urlPrefix+"generalservices.php?name=aboutus");
        // Hide the progress bar shortly after the page has loaded
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 100 ms total is shorter than the 1000 ms tick interval, so this is a single
                // delay of about 100 ms before the bar is hidden.
                new CountDownTimer(100, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();
            }});


        return rootView;
    }

    /**
     * Forwards the Uri to the host only while attached; after onDetach it does nothing.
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
            // A host that does not implement the listener fails attachment with a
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

        // When MainActivity.canClick returns false, the click is dropped entirely.
        if (((MainActivity) getActivity()).canClick()) {
            if(isTablet()){
                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                // Respond to button clicks in the case
                switch (v.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");

                        // On tablets close always removes this fragment directly, without looking
                        // at the back stack.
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

                        // On phones close pops the newest back-stack entry when the count is above
                        // 0; with a count of 0 it removes this fragment instead.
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

                        // Any non-empty cart string opens the list screen; an empty one shows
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

                            // The replacement is tagged "HELLO" and recorded on the back stack as
                            // "myList", so popping it restores this screen.
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity has saved its state.
                            transaction.replace(R.id.fragment_container, myListFragment, "HELLO");
                            transaction.addToBackStack(mFragTag);


                            transaction.commitAllowingStateLoss();
                        }else{
                            // CustomAlerts receives an array of alert ids; here it holds the
                            // single id 3.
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
     * Unlike the blog screen's version, this one shows or hides the whole CartBadge container
     * instead of swapping the icon for a non-empty count. The list icon changes only when the cart
     * string is empty.
     */
    public void badgeUpdate(View rootView){

        final ImageView myListImg =(ImageView)rootView.findViewById(R.id.navListImg);
        final TextView myListNum =(TextView) rootView.findViewById(R.id.myListNum);
        Button requestBtn =(Button)rootView.findViewById(R.id.requestBtn);

        final RelativeLayout cartBadge =(RelativeLayout)rootView.findViewById(R.id.CartBadge);

        CartClass cartClass = new CartClass(MainActivity.getActivity());
        String cartIds = cartClass.getCart();
        // A one-element array lets the anonymous callback write the count back, since captured
        // locals must be effectively final.
        final int[] cartLength = {0};
        // An empty cart string skips the search request and hides the badge at once.
        if(cartIds.length()>0) {

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean result, JSONObject returnValues) {
                    try{
                        // A failed request or a reply without "results" leaves the badge unchanged.
                        if (returnValues != null && returnValues.has("results")) {
                            JSONArray searchArray = returnValues.getJSONArray("results");
                            cartLength[0] = searchArray.length();
                            // For example, 2 results make the badge visible with the text "2", and
                            // 0 results hide it. INVISIBLE keeps the badge's layout space, so the
                            // views around it do not shift.
                            if(cartLength[0]>0){
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(""+cartLength[0]);
                            }else{
                                cartBadge.setVisibility(View.INVISIBLE);
                                myListNum.setText("");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });
        }else{
            cartBadge.setVisibility(View.INVISIBLE);
            myListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }


    /**
     * Reports true when the physical screen diagonal is at least 6.6 inches; any Throwable while
     * reading the metrics gives false.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give inches per axis. For example, 800 by 1280
            // pixels at 160 dpi gives 5 by 8 inches, about a 9.4 inch diagonal, which counts as a
            // tablet.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {

            return false;
        }
    }
    /**
     * Puts the text on the system clipboard as plain text, using whichever clipboard API the
     * running platform level provides.
     */
    private void setClipboard(Context context, String text) {
        // Below API level 11 only the older text ClipboardManager exists, and it takes a plain
        // string with no clip description.
        if(Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // From API level 11 the text is wrapped in a ClipData whose label is "Copied Text".
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            // The token is a secret, so the clip is marked sensitive: the system and keyboards
            // keep it out of their clipboard previews and suggestions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                android.os.PersistableBundle extras = new android.os.PersistableBundle();
                extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
                clip.getDescription().setExtras(extras);
            }
            // The clip replaces whatever was on the primary clipboard before.
            clipboard.setPrimaryClip(clip);
        }
    }
}
