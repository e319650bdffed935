/*
 * Shows a contact page: a WebView loads the aboutus page from MainActivity.urlPrefix, and its
 * progress bar is hidden shortly after the page finishes. onCreateView picks a tablet or phone
 * layout through isTablet, wires the close button to onClick, and on phones also wires the my-list
 * button and fills its badge through badgeUpdate. Each creation reports a page view through
 * MainActivity's Logger and fragmentSiteCat. onClick is gated by MainActivity.canClick and either
 * closes the fragment or opens MyListFragment. The code casts its host to MainActivity and, in
 * onAttach, to OnFragmentInteractionListener, so the host must be both.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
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

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Counts header taps for the fragment's whole life; nothing resets it, so the copy fires on
     * the 40th tap only and not again on the 80th.
     */
    private int alertCounter = 0;
    private WebView mWebView;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public ContactUsFragment() {
    }


    /**
     * The two strings travel in the arguments bundle so they survive re-creation of the fragment;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static ContactUsFragment newInstance(String param1, String param2) {
        ContactUsFragment fragment = new ContactUsFragment();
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
        View view;
        // The code below expects closeBtn to be an ImageView in the tablet layout and a
        // LinearLayout in the phone one, and uses myListBtn and the badge views only on phones, so
        // the casts must match the layout chosen here.
        if(isTablet())
        {
            view = inflater.inflate(R.layout.fragment_contact_us_tablet, container, false);
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        }

        TextView tv = view.findViewById(R.id.contactHeaderText);

        // Tapping the header 40 times copies the token to the clipboard
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                alertCounter++;
                if(alertCounter==40)
                {
                    // The token is read from MainActivity at tap time, so whatever value it holds
                    // then is the one copied.
                    setClipboard(getActivity(), MainActivity.getActivity().token);
                    Toast.makeText(getActivity(), "Token Clipped!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.contactProgressBar);

        mWebView = (WebView) view.findViewById(R.id.activity_main_webview);
        mWebView.loadUrl(MainActivity.urlPrefix + "generalservices.php?name=aboutus");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The interval of 1000 ms is longer than the 100 ms total, so onTick has nothing
                // to do and onFinish hides the progress bar about 100 ms after the page finishes
                // loading.
                new CountDownTimer(100, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();

            }
        });

        // Both branches report the same page name, MainActivity.prefix plus " Contact Us", to
        // Logger and fragmentSiteCat; only the phone branch wires myListBtn and fills the badge.
        if(isTablet()) {

            ((ImageView) view.findViewById(R.id.closeBtn)).setOnClickListener(this);
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("eVar26", MainActivity.prefix + " Contact Us");
            contextData.put("eVar27", " Contact Us");
            ((MainActivity) this.getActivity()).fragmentSiteCat(MainActivity.prefix + " Contact Us", contextData);
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Contact Us");
        }else{

            ((LinearLayout) view.findViewById(R.id.closeBtn)).setOnClickListener(this);
            ((LinearLayout) view.findViewById(R.id.myListBtn)).setOnClickListener(this);
            // For a non-empty cart the badge is set later, inside a SearchClass callback, so its
            // count follows that reply rather than the local cart.
            badgeUpdate(view);
            HashMap<String, Object> contextData = new HashMap<String, Object>();

            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Contact Us");
            contextData.put("eVar26", MainActivity.prefix + " Contact Us");
            contextData.put("eVar27", " Contact Us");
            ((MainActivity) this.getActivity()).fragmentSiteCat(MainActivity.prefix + " Contact Us", contextData);
        }

        return view;
    }

    private void setClipboard(Context context, String text) {
        // Below API 11 only plain text can be set, through the legacy
        // android.text.ClipboardManager; from API 11 a ClipData labelled "Copied Text" replaces
        // the primary clip.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            // The token is a secret, so the clip is marked sensitive: the system and keyboards
            // keep it out of their clipboard previews and suggestions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                android.os.PersistableBundle extras = new android.os.PersistableBundle();
                extras.putBoolean("android.content.extra.IS_SENSITIVE", true);
                clip.getDescription().setExtras(extras);
            }
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Forwards only while attached; after onDetach mListener is null and the call does nothing.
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
            // The cast fails at attach time if the host lacks the listener, and the rethrown
            // exception names the activity.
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

        // MainActivity.canClick gates every click; when it returns false the tap is dropped before
        // any logging.
        if ((((MainActivity) this.getActivity()).canClick() == false)) {
            return;
        }

        // On tablets only closeBtn is handled, and the fragment is removed directly without
        // touching the back stack.
        if(isTablet()) {
            MainActivity.getActivity().Logger("Contact ID+"+v.getId());
            switch (v.getId()) {

                case R.id.closeBtn:
                    MainActivity.getActivity().Logger("closeBtn Hit");
                    MainActivity.getActivity().getFragmentManager().beginTransaction()
                            .remove(this)
                            .commit();
                    break;
            }

        }else
            {
                MainActivity.getActivity().Logger("Contact ID+"+v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        // Phones pop the back stack so the previous fragment returns; with an
                        // empty stack the fragment is removed from the activity's FragmentManager
                        // instead.
                        if ((fm.getBackStackEntryCount()) > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction()
                                    .remove(this)
                                    .commit();
                        }

                        break;

                    case R.id.myListBtn:

                        CartClass cart = new CartClass(MainActivity.getActivity());
                        // The cart is a comma-separated string of ids; an empty string means
                        // the list is empty and shows alert 3 instead of opening MyListFragment.
                        String cartIds = cart.getCart();

                        if (cartIds.length() > 0)
                        {
                            // Uses the fragment's own FragmentManager; MyListFragment replaces
                            // whatever fills fragment_container under tag HELLO, and the back
                            // stack name myList lets Back return here.
                            FragmentManager frgManager = getFragmentManager();
                            FragmentTransaction myTrans = frgManager.beginTransaction();
                            MyListFragment myListFragment = new MyListFragment();

                            myTrans.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            myTrans.replace(R.id.fragment_container, myListFragment, "HELLO");
                            myTrans.addToBackStack("myList");
                            // commitAllowingStateLoss lets the transaction run even after the
                            // activity has saved its state, at the cost of losing it if that state
                            // is restored.
                            myTrans.commitAllowingStateLoss();


                        } else {
                            //Nothing in List
                            int[] alertType= {3};
                            CustomAlerts myAlert = new CustomAlerts();
                            myAlert.setAlert(MainActivity.getActivity(),alertType);
                        }

                        break;

                }
            }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Sets the my-list badge. For a non-empty cart the count comes from the server's "results"
     * array, not from the number of ids stored locally. For an empty cart the badge is hidden
     * at once.
     */
    public void badgeUpdate(View v)
    {
        ImageView navListImage = v.findViewById(R.id.navListImg);
        TextView myListNum = v.findViewById(R.id.myListNum);
        Button requestBtn = v.findViewById(R.id.requestBtn);
        RelativeLayout cartBadge = v.findViewById(R.id.CartBadge);
        CartClass cart = new CartClass(MainActivity.getActivity());
        // A one-element array, so the anonymous callback can write the count while the local
        // reference stays effectively final.
        final int[] cartLength = {0};

        String cartIds = cart.getCart();

        if (cartIds.length()>0) {

            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject json) {

                    try {

                        // If the reply is null or has no "results", the badge keeps what it showed
                        // before; a JSONException is only printed.
                        if (json != null && json.has("results")) {
                            JSONArray objects = json.getJSONArray("results");
                            cartLength[0] = objects.length();

                            // Example: a "results" array of 3 entries shows the badge with "3"; an
                            // empty array hides it even though ids were stored locally.
                            if(cartLength[0]>0) {
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(cartLength[0] + "");
                            }
                            else
                            {
                                cartBadge.setVisibility(View.INVISIBLE);
                                myListNum.setText("");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
        else
        {
            // Only the empty-cart branch switches the nav icon to navbarmylist2; the non-empty
            // branch never changes the icon.
            cartBadge.setVisibility(View.INVISIBLE);
            navListImage.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }


    }

    /**
     * Estimates the physical diagonal in inches as pixels over dots per inch on each axis, with
     * 6.6 inches and up counting as a tablet. Example: 1080x1920 at 420 dpi gives about 2.57 by
     * 4.57 inches, a diagonal near 5.24, so a phone; 1600x2560 at 320 dpi gives 5 by 8, about
     * 9.43, so a tablet. Any Throwable, such as getResources failing when not attached, yields
     * false.
     */
    public boolean isTablet() {
        try
        {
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

}
