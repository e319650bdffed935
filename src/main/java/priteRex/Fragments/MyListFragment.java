/*
 * Shows the user's saved list of franchises: the comma-separated ids kept by CartClass are sent to
 * SearchClass.getMyListResults, and the JSON reply becomes MyListResults rows in a RecyclerView.
 * Almost every step first asks isTablet, which picks the layout, the footer views that badgeUpdate
 * refreshes and the click cases in onClick. getMyList drops the ids the reply lists under "remove"
 * and then fetches again through getMyList2; drawTable then builds the rows, marks each returned
 * id in the cart and installs a new MyListAdapter2. The request buttons open an EUPopup when the
 * activity's inEU flag is set, otherwise a LeadFormFragment if the cart is not empty. Nearly all
 * work goes through the static MainActivity.getActivity(), so that activity must be live when
 * these methods run.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.EUPopup;
import com.galnefen.fboapps.LeadFormFragment;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.MyListAdapter;
import priteRex.Adapters.MyListAdapter2;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;
import priteRex.Objects.MyListResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every button in both layouts and as a back-stack listener
 * whose callback refreshes the badge and redraws the list.
 */
public class MyListFragment extends Fragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    public int drawcount =0;
    /**
     * Read from the "actionName" argument in onCreateView and copied onto every row that drawTable
     * builds.
     */
    String actionName = "";
    int newCount;
    /**
     * content is set by adjustHeight and read later inside its posted Runnable, so it holds the
     * body view of the most recent adjustHeight call.
     */
    LinearLayout contentView,content;
    /**
     * blocker exists only in the phone layout; drawTable hides it after a reply parses, and it
     * stays null on tablets.
     */
    RelativeLayout contentBody,blocker;
    RelativeLayout footer;
    //From JSON
    List<MyListResults> Searchusers;
    /**
     * Holds the "results" array of the last drawTable call, or an empty array if the reply had
     * none.
     */
    JSONArray searchArray = null;
    JSONArray searchArray2 = null;
    String searchResults;
    /**
     * Sized one larger than the "deleted" array, so the last slot is never filled and stays null.
     */
    String[] deleteList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    public RecyclerView myListListView;
    String PACKAGE_NAME;

    private MyListAdapter myListAdapter;
    private MyListAdapter2 myListAdapter2;

    public MyListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two values under ARG_PARAM1 and ARG_PARAM2, where onCreate reads them back; it
     * does not set "actionName", so a fragment built here gets a null actionName.
     */
    public static MyListFragment newInstance(String param1, String param2) {
        MyListFragment fragment = new MyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setArguments must be called before the fragment is created, otherwise both fields stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;
        // Reads from the shared activity rather than getActivity(), as the rest of the class does.
        PACKAGE_NAME = MainActivity.getActivity().getPackageName();


        Bundle bundle = this.getArguments();
        // Bundle.getString returns null for a missing key, so actionName can still be null after
        // this branch even though the bundle exists.
        if (bundle != null) {
            actionName = bundle.getString("actionName");
        }
        else{
            actionName = "";
        }
        MainActivity.getActivity().Logger("actionName=" + actionName);

        // Tablet and phone inflate different layouts with different view ids, so every lookup
        // below must match the branch it is in.
        if(isTablet()){
            rootView = inflater.inflate(R.layout.fragment_my_list_tablet, container, false);

            ImageView backButton = (ImageView) rootView.findViewById(R.id.closeBtn);
            Button requestBtn = (Button) rootView.findViewById(R.id.requestBtn);
            Button requestBttwo = (Button) rootView.findViewById(R.id.requestBtn2);
            //List
            myListListView = (RecyclerView) rootView.findViewById(R.id.myListListView);

            //Set Clicks
            backButton.setOnClickListener(this);
            requestBtn.setOnClickListener(this);
            requestBttwo.setOnClickListener(this);

            //Time to call the cart Results!
            getMyList();

            RelativeLayout blockerView = (RelativeLayout) rootView.findViewById(R.id.blockerView);
            blockerView.setOnClickListener(this);

            //Adjusting all heights for trailing and such.
            adjustHeight(rootView);

            //Update Cart Count
            badgeUpdate(rootView);


            //Track States
            HashMap<String, String> map = new HashMap<>();
            // Sends the screen name and two named variables to the activity's fragmentSiteCat; the
            // same pair is sent from the phone branch below.
            map.put("eVar26",MainActivity.prefix + " My List");
            map.put("eVar27"," My List");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " My List", map);


        }
        else{
            rootView = inflater.inflate(R.layout.fragment_my_list, container, false);

            LinearLayout closeButton = (LinearLayout) rootView.findViewById(R.id.closeBtn);
            LinearLayout myListBtn = (LinearLayout) rootView.findViewById(R.id.myListBtn);
            Button requestBtn = (Button) rootView.findViewById(R.id.requestBtn);
            //List
            myListListView = (RecyclerView) rootView.findViewById(R.id.myListListView);
            // Kept as a field so that drawTable can hide it once the list data has arrived.
            blocker = (RelativeLayout) rootView.findViewById(R.id.blocker);
            //Set Clicks
            closeButton.setOnClickListener(this);
            myListBtn.setOnClickListener(this);
            requestBtn.setOnClickListener(this);

            // Fires onFinish once after 200 ms, so the phone fetch starts shortly after the view
            // is returned; the tick interval is longer than the whole run, and onTick is empty in
            // any case.
            CountDownTimer buttonTimer = new CountDownTimer(200, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    //Time to call the cart Results!
                    getMyList();
                }


            };
            buttonTimer.start();





            //Update Cart Count
            badgeUpdate(rootView);

            //Track States
            HashMap<String, String> map = new HashMap<>();
            map.put("eVar26",MainActivity.prefix + " My List");
            map.put("eVar27"," My List");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " My List", map);


        }


        return rootView;
    }


    /**
     * Chooses between the two footers by comparing the body's height with the screen height; the
     * measuring runs in a posted Runnable because heights are zero until the view has been laid
     * out.
     */
    public void adjustHeight(View rootView) {

        RecyclerView myListListView = (RecyclerView) rootView.findViewById(R.id.myListListView);
        int height = myListListView.getHeight();

        final RelativeLayout footer = (RelativeLayout) rootView.findViewById(R.id.footer);
        final RelativeLayout footer2 = (RelativeLayout) rootView.findViewById(R.id.footer2);
        // Same view as myListListView above; this final copy is the one the Runnable changes.
        final RecyclerView listViewTwo = (RecyclerView) rootView.findViewById(R.id.myListListView);

        content = (LinearLayout) rootView.findViewById(R.id.body);


        // post queues the Runnable on the view's message queue, so it runs after the pending
        // layout pass and content.getHeight() reflects the real size.
        content.post(new Runnable() {

            @Override
            public void run() {

                // Display.getSize gives the usable window size in pixels, which may exclude system
                // bars.
                Display display = MainActivity.getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int heightWin = size.y;

                MainActivity.getActivity().Logger("heightWin=" + heightWin);

                // Adds 140 px of slack to the body height. Example: a body of 1700 px on an 1800
                // px screen gives 1840, which exceeds 1800, so the first branch below is taken.
                int height = content.getHeight()+140;
                MainActivity.getActivity().Logger("height=" + height);

                // When the body would overflow the screen, footer is shown and the list gets an 80
                // dp bottom margin so its last rows are not hidden under the footer.
                if ( heightWin < height) {


                    MainActivity.getActivity().Logger("User Footer");

                    footer2.setVisibility(View.INVISIBLE);
                    footer.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams) listViewTwo.getLayoutParams();
                    float scale = MainActivity.getActivity().getResources().getDisplayMetrics().density;
                    // Converts 80 dp to pixels; at density 2.0 the margin is 160 px, and at 1.5 it
                    // is 120 px.
                    int dpAsPixels = (int) (80*scale);

                    // The cast to LinearLayout.LayoutParams assumes the list's parent in the
                    // tablet layout is a LinearLayout, otherwise it throws ClassCastException.
                    listParam.setMargins(0, 0, 0,dpAsPixels);


                    listViewTwo.setLayoutParams(listParam);

                }
                else{

                    MainActivity.getActivity().Logger("User Footer2");

                    footer2.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.INVISIBLE);

                    LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams) listViewTwo.getLayoutParams();
                    // Clears the margin set by an earlier overflow pass, so the list fits again
                    // after rotation.
                    listParam.setMargins(0, 0, 0, 0);
                    listViewTwo.setLayoutParams(listParam);
                }



            }

        });

    }

    /**
     * Only tablets re-measure on rotation; both orientations do the same thing, and any other
     * orientation value does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(isTablet()){

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // getView() is null if the view has been destroyed, in which case adjustHeight
                // would fail on its first lookup.
                adjustHeight(this.getView());
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                adjustHeight(this.getView());
            }
        }
    }

    /**
     * Computes the physical diagonal from pixel counts and dpi and calls a screen of 6.6 inches or
     * more a tablet. Example: 1200x1920 at 224 dpi is 5.36 by 8.57 in, about 10.1 in, so a tablet;
     * 1080x1920 at 440 dpi is 2.45 by 4.36 in, about 5.0 in, so a phone.
     */
    public boolean isTablet(){
        boolean xlarge=false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if(diagonalInches>=6.6)
            {
                xlarge=true;
            }
        } catch (Throwable t) {
        }
        return xlarge;
    }

    /**
     * Fetches details for the ids in the cart; if the reply lists ids to remove, they are dropped
     * from the cart and getMyList2 fetches again, otherwise the reply is drawn directly.
     */
    public void getMyList() {
        CartClass cc = new CartClass(MainActivity.getActivity());
        String cartItems = cc.getCart();

        SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartItems, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean exception, JSONObject jObj) {
                //On Running Logic



                if(jObj!=null){

                    MainActivity.getActivity().Logger("getMyListResults=" + jObj);

                    try {
                        MainActivity.getActivity().Logger("getMyListResults=" + jObj.getString("remove"));
                        // The value of "remove" is compared as text with "null", so only a real
                        // array goes on; a missing "remove" key throws and the catch below skips
                        // the draw.
                        if(!"null".equals(jObj.getString("remove"))){

                            JSONArray removeIds = jObj.getJSONArray("remove");

                            if(removeIds.length()>0){
                                // Example: remove ["12","40"] takes both ids out of the cart, one
                                // call each, before the second fetch is sent.
                                for(int i = 0; i < removeIds.length(); i++){
                                    String sitId =removeIds.get(i).toString();
                                    MainActivity.getActivity().Logger("remove ID=" + sitId);


                                    cc.removeFromCart(sitId,MainActivity.getActivity());
                                }
                                // The second fetch reads the cart again, so it sends the pruned id
                                // list.
                                getMyList2();
                            }
                            else{

                                drawTable(jObj.toString());
                            }

                        }
                        else{
                            drawTable(jObj.toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                }


            }
        });

    }

    /**
     * Used after pruning; unlike getMyList it does not look at "remove", so the fetch and prune
     * cycle runs at most once per getMyList call.
     */
    public void getMyList2() {
        CartClass cc = new CartClass(MainActivity.getActivity());
        String cartItems = cc.getCart();

        SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartItems, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean exception, JSONObject jObj) {
                //On Running Logic



                if(jObj!=null){

                    drawTable(jObj.toString());


                }


            }
        });

    }

    /**
     * Expects "results" and "deleted" arrays in the response; if either is absent the
     * JSONException skips the rest of the try, including hiding the phone blocker, and without
     * "results" the list is drawn empty.
     */
    public void drawTable(String theData){
        JSONArray deleted = null;
        int finalcount = 0;
        // Reset first so that a reply without "results" still leaves an empty array for the loop
        // below.
        searchArray = new JSONArray();
        try {
            JSONObject jObj = new JSONObject(theData);
            searchArray = jObj.getJSONArray("results");

            deleted = jObj.getJSONArray("deleted");

            if (deleted.length() == 0)
            {
                MainActivity.getActivity().Logger("deleted= Null");
                finalcount = searchArray.length();
            }
            else
            {
                searchArray2 = jObj.getJSONArray("deleted");
                // Counts both arrays plus one. Example: 3 results and 2 deleted ids give 3 + 2 + 1
                // = 6.
                finalcount = searchArray.length() + searchArray2.length() + 1;

                deleteList = new String[searchArray2.length() + 1];

                String deletedIdList = "";

                JSONArray deletedIds = jObj.getJSONArray("deleted");

                // Fills deleteList in order and joins the same ids with commas, so ["7","9"] gives
                // the text "7,9".
                for(int i = 0; i < searchArray2.length(); ++i){
                    deleteList[i] = deletedIds.get(i).toString();

                    if(i==0){
                        deletedIdList = deletedIdList + deletedIds.get(i).toString();
                    }
                    else{
                        deletedIdList = deletedIdList + "," + deletedIds.get(i).toString();
                    }

                }

            }

            // On phones the blocker stays up until a reply has been parsed this far.
            if(!isTablet()){
                if(blocker!=null){
                    blocker.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        MainActivity.getActivity().Logger("finalcount=" + finalcount);

        Searchusers = new ArrayList<MyListResults>();

        MainActivity.getActivity().Logger("searchArray=" + searchArray);

        CartClass cc = new CartClass(MainActivity.getActivity());
        String cartIds = cc.getCart();
        // The cart string is comma-separated ids; an empty cart splits into one empty string,
        // which no fbo_id can equal unless it is empty too.
        String[] cartArray = cartIds.split(",");



        MainActivity.getActivity().Logger("array_list=" + cartIds);

        MainActivity.getActivity().Logger("deleted=" + deleted);

        MainActivity.getActivity().Logger("deleted is null or equal null");

        // Each row is parsed in its own try, so a result missing any required key is skipped and
        // the rows after it are still drawn.
        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject e = null;
            try {
                 e = searchArray.getJSONObject(i);
                Boolean matchDone = false;
                for(int j = 0; j < cartArray.length; ++j) {

                    // Once a match is found, the rest of the cart ids are still visited but no
                    // longer compared.
                    if (matchDone == false) {
                        if(e.getString("fbo_id").equals(cartArray[j])){

                            matchDone = true;
                        }

                    }

                }

                String siteId = e.getString("site_id");
                String fboId = e.getString("fbo_id");
                // Removes every character that is not a letter, digit or space, so "A&B Co."
                // becomes "AB Co".
                String fboName = e.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+", "");
                String blurb = e.getString("ShortDesc").replace("\u0092", "'");
                String minCapital = e.getString("MinCapital");
                String maxCapital = e.getString("MaxCapital");
                // Path and file name are joined with no separator, so GraphicPath must hold the
                // host and end with a slash for the logo address to be valid.
                String logo = "https://" + e.getString("GraphicPath") + e.getString("GraphicFileName");

                MyListResults[] franArray = new MyListResults[searchArray.length()];
                franArray[i] = new MyListResults();
                franArray[i].setId(siteId);
                franArray[i].setfId(fboId);
                franArray[i].setfDesc(blurb);
                franArray[i].setfTitle(fboName);
                franArray[i].setfLogo(logo);
                franArray[i].setfMinInvestment(minCapital);
                franArray[i].setfMaxInvestment(maxCapital);
                franArray[i].setIsChecked(matchDone);
                // Every row drawn here is marked available and not a separator, whatever the reply
                // says.
                franArray[i].setIsAvailable("true");
                franArray[i].setIsSeparator("false");
                franArray[i].setActionName(actionName);

                Searchusers.add(franArray[i]);
                // Marks each returned id in the cart, including ids that were not ticked above.
                cc.setItemTrue(fboId);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }

        DividerItemDecoration itemDecorator = new DividerItemDecoration(myListListView.getContext(), DividerItemDecoration.VERTICAL);
        if(MainActivity.getActivity()!=null){
            itemDecorator.setDrawable(ContextCompat.getDrawable(MainActivity.getActivity(), R.drawable.custom_divider));
        }
        // Added on the first draw only, so redraws keep one divider per row.
        if(myListListView.getItemDecorationCount()==0){
            myListListView.addItemDecoration(itemDecorator);
        }

        // A new adapter and layout manager are installed on every draw, so the list shows only the
        // latest rows; the adapter receives this fragment as its third argument.
        myListAdapter2 = new MyListAdapter2(MainActivity.getActivity(), Searchusers,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        myListListView.setLayoutManager(linearLayoutManager);
        myListListView.setAdapter(myListAdapter2);


    }

    /**
     * Does nothing unless the host passed the cast check in onAttach and the fragment is still
     * attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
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
        // Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onBackStackChanged(){
        if(!isTablet()){
            badgeUpdate(this.getView());
        }


        drawTable(searchResults);
    }


    @Override
    public void onResume(){
        super.onResume();

        CartClass cc = new CartClass(MainActivity.getActivity());
        String cartIds = cc.getCart();

        MainActivity.getActivity().Logger("cartIds back=" + cartIds.length());

        // Tests the raw text length, so any non-empty id string, even one id, skips the dialog.
        if(cartIds.length()<1){

            // Showing a dialog on a finishing activity can fail, so it is skipped then.
            if(!MainActivity.getActivity().isFinishing()){

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity());
                builder.setMessage("You currently do not have any available franchises in your list. To add franchises, please perform a search and select the franchises of your interest.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getFragmentManager() returns null once the fragment is detached,
                                // which can happen before the button is pressed.
                                if(getFragmentManager()!=null){
                                    getFragmentManager().popBackStack();
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        }

    }

    @Override
    public void onClick(View v) {

        // Every click is ignored while the activity's canClick returns false.
        if (((MainActivity) getActivity()).canClick () == true) {

            if (isTablet()) {
                //Tablet Logic




                switch (v.getId()) {

                    // The tablet blocker and close button do the same thing: pop the activity's
                    // back stack if it has entries, otherwise remove this fragment directly.
                    case R.id.blockerView:

                        android.app.FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            // nothing on backstack, remove this fragment
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(MyListFragment.this).commit();

                        }
                        break;
                    case R.id.closeBtn:

                        android.app.FragmentManager fm2 = MainActivity.getActivity().getFragmentManager();
                        if (fm2.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm2.popBackStack();
                        } else {
                            // nothing on backstack, remove this fragment
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(MyListFragment.this).commit();

                        }

                        break;

                    // With inEU set the EUPopup opens whatever the cart holds; otherwise the lead
                    // form needs a non-empty cart string, and an empty one shows CustomAlerts type
                    // 7.
                    case R.id.requestBtn:

                        CartClass cc = new CartClass(MainActivity.getActivity());
                        String cartIds = cc.getCart();
                        int cartLength = cartIds.length();

                        if (MainActivity.getActivity().inEU == true) {

                            Bundle bundle = new Bundle();

                            bundle.putString("version", "2");


                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            EUPopup fragment = new EUPopup();
                            fragment.setArguments(bundle);
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, fragment, "EUPopup");
                            ft.addToBackStack("EUPopup");
                            // commitAllowingStateLoss commits even after the activity has saved
                            // its state, at the cost of losing this transaction if the activity is
                            // later restored.
                            ft.commitAllowingStateLoss();

                        } else {
                            if (cartLength > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("leadType", "multi");

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                LeadFormFragment fragment = new LeadFormFragment();

                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.fragment_container, fragment, "leadForm");
                                ft.addToBackStack("leadForm");
                                ft.commitAllowingStateLoss();
                            } else {
                                int error_type[] = {7};
                                CustomAlerts ca = new CustomAlerts();
                                ca.setAlert(MainActivity.getActivity(), error_type);
                            }
                        }
                        break;
                    // The second tablet request button, shown in footer2, follows the same steps
                    // as requestBtn so both footers behave alike.
                    case R.id.requestBtn2:

                        CartClass ccTwo = new CartClass(MainActivity.getActivity());
                        String cartIdsTwo = ccTwo.getCart();
                        int cartLengthTwo = cartIdsTwo.length();


                        if (MainActivity.getActivity().inEU == true) {

                            Bundle bundle = new Bundle();

                            bundle.putString("version", "2");


                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            EUPopup fragment = new EUPopup();
                            fragment.setArguments(bundle);
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, fragment, "EUPopup");
                            ft.addToBackStack("EUPopup");
                            ft.commitAllowingStateLoss();

                        } else {
                            if (cartLengthTwo > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("leadType", "multi");

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                LeadFormFragment fragment = new LeadFormFragment();

                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.fragment_container, fragment, "leadForm");
                                ft.addToBackStack("leadForm");
                                ft.commitAllowingStateLoss();
                            } else {
                                int error_type[] = {7};
                                CustomAlerts ca = new CustomAlerts();
                                ca.setAlert(MainActivity.getActivity(), error_type);
                            }
                        }
                        break;
                    default:
                        break;
                }

            } else {
                //Phone Logic
                switch (v.getId()) {

                    // The phone close adds checks for a finishing activity and a null fragment
                    // manager before removing this fragment.
                    case R.id.closeBtn:

                        android.app.FragmentManager fm2 = MainActivity.getActivity().getFragmentManager();
                        if (fm2.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm2.popBackStack();
                        } else {

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // nothing on backstack, remove this fragment
                                MainActivity.getActivity().Logger("nothing on backstack, calling super");
                                if (MainActivity.getActivity().getFragmentManager() != null) {
                                    MainActivity.getActivity().getFragmentManager().beginTransaction().remove(MyListFragment.this).commit();
                                }

                            }
                        }
                        break;

                    // This screen is already showing, so the button only logs.
                    case R.id.myListBtn:

                        //Already on this page!
                        MainActivity.getActivity().Logger("Already on my list");


                        break;

                    // Same EU, lead form and alert choice as the tablet request button, for the
                    // phone's single footer.
                    case R.id.requestBtn:

                        CartClass cc = new CartClass(MainActivity.getActivity());
                        String cartIds = cc.getCart();
                        int cartLength = cartIds.length();

                        if (MainActivity.getActivity().inEU == true) {

                            Bundle bundle = new Bundle();

                            bundle.putString("version", "2");


                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            EUPopup fragment = new EUPopup();
                            fragment.setArguments(bundle);
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, fragment, "EUPopup");
                            ft.addToBackStack("EUPopup");
                            ft.commitAllowingStateLoss();

                        } else {
                            if (cartLength > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("leadType", "multi");

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                LeadFormFragment fragment = new LeadFormFragment();

                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.fragment_container, fragment, "leadForm");
                                ft.addToBackStack("leadForm");
                                ft.commitAllowingStateLoss();
                            } else {
                                int error_type[] = {7};
                                CustomAlerts ca = new CustomAlerts();
                                ca.setAlert(MainActivity.getActivity(), error_type);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        }

    }

    public void refresh(){

    }

    /**
     * Refreshes the badge on the fragment's current view; getView() is null before onCreateView
     * returns and after the view is destroyed.
     */
    public void badgeUpdate2(){
        badgeUpdate(this.getView());
    }

    /**
     * Shows the number of cart items the server still returns: when the cart string is non-empty
     * it asks SearchClass and writes the count of "results" into the badge, otherwise it shows the
     * empty state at once.
     */
    public void badgeUpdate(View rootView){
        if(isTablet()){

            final ImageView footerBadgeImg = (ImageView) rootView.findViewById(R.id.footerBadge);
            final TextView footerBadgeNum = (TextView) rootView.findViewById(R.id.footerBadgeText);
            final Button requestBtn = (Button) rootView.findViewById(R.id.requestBtn);

            final ImageView footerBadgeImgTwo = (ImageView) rootView.findViewById(R.id.footerBadge2);
            final TextView footerBadgeNumTwo = (TextView) rootView.findViewById(R.id.footerBadgeText2);
            final Button requestBtnTwo = (Button) rootView.findViewById(R.id.requestBtn2);


            CartClass cc = new CartClass(MainActivity.getActivity());
            String cartIds = cc.getCart();
            String[] cartArray = cartIds.split(",");
            // A one-element array so that the anonymous callback can write the count.
            final int[] cartLength = {0};

            MainActivity.getActivity().Logger("cartIds=" + cartIds + "/cartArray.length=" + cartArray.length);
            if(cartIds.length() >0 ){

                SearchClass.getMyListResults(MainActivity.getActivity(),MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean exception, JSONObject jObj) {
                        //On Running Logic
                        try{

                            // If the reply is null or has no "results", the badge and buttons keep
                            // their current text and visibility.
                            if (jObj != null && jObj.has("results")) {


                                JSONArray jArray = jObj.getJSONArray("results");

                                // The count comes from the server, not the cart. Example: cart
                                // "12,34,56" with two results returned shows 2.
                                cartLength[0] = jArray.length();


                                if(cartLength[0] >0 ){

                                    requestBtn.setText("Request Information");
                                    footerBadgeImg.setVisibility(View.VISIBLE);
                                    footerBadgeNum.setText(""+cartLength[0]);

                                    requestBtnTwo.setText("Request Information");
                                    footerBadgeImgTwo.setVisibility(View.VISIBLE);
                                    footerBadgeNumTwo.setText(""+cartLength[0]);

                                }
                                else{
                                    // An empty "results" array gives the same empty state as an
                                    // empty cart.
                                    requestBtn.setText("Make A Selection Above");
                                    footerBadgeImg.setVisibility(View.INVISIBLE);
                                    footerBadgeNum.setText("");

                                    requestBtnTwo.setText("Make A Selection Above");
                                    footerBadgeImgTwo.setVisibility(View.INVISIBLE);
                                    footerBadgeNumTwo.setText("");

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
            else {

                // An empty cart string skips the request and resets both footers at once.
                requestBtn.setText("Make A Selection Above");
                footerBadgeImg.setVisibility(View.INVISIBLE);
                footerBadgeNum.setText("");

                requestBtnTwo.setText("Make A Selection Above");
                footerBadgeImgTwo.setVisibility(View.INVISIBLE);
                footerBadgeNumTwo.setText("");

            }


        }
        else
        {
            final ImageView footerBadgeImg = (ImageView) rootView.findViewById(R.id.footerBadge);
            final TextView footerBadgeNum = (TextView) rootView.findViewById(R.id.footerBadgeText);
            final Button requestBtn = (Button) rootView.findViewById(R.id.requestBtn);

            CartClass cc = new CartClass(MainActivity.getActivity());
            String cartIds = cc.getCart();
            String[] cartArray = cartIds.split(",");
            final int[] cartLength = {0};




            MainActivity.getActivity().Logger("cartIds=" + cartIds);
            MainActivity.getActivity().Logger("cartLength=" + cartLength.length);

            // Same flow as the tablet branch, but updating only the single phone footer.
            if(cartIds.length() >0 ){
                MainActivity.getActivity().Logger("My List Cart Length=" + cartArray.length);

                SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean exception, JSONObject jObj) {
                        //On Running Logic
                        try{

                            if (jObj != null && jObj.has("results")) {


                                JSONArray jArray = jObj.getJSONArray("results");

                                cartLength[0] = jArray.length();
                                MainActivity.getActivity().Logger("cartLength=" + cartLength[0]);

                                if(cartLength[0] >0 ){

                                    requestBtn.setText("Request Information");
                                    footerBadgeImg.setVisibility(View.VISIBLE);
                                    footerBadgeNum.setText(""+cartLength[0]);

                                }
                                else{
                                    requestBtn.setText("Make A Selection Above");
                                    footerBadgeImg.setVisibility(View.INVISIBLE);
                                    footerBadgeNum.setText("");

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
            else {
                // With an empty cart string the logged length is 1, since splitting an empty
                // string gives one empty element.
                MainActivity.getActivity().Logger("My List Cart Length=" + cartArray.length);

                requestBtn.setText("Make A Selection Above");
                footerBadgeImg.setVisibility(View.INVISIBLE);
                footerBadgeNum.setText("");

            }

        }

    }

    /**
     * Must be implemented by the host activity; onAttach casts the activity to this type.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
