/*
 * Builds a return-visit prompt whose image, tracking and button action depend on what the user
 * left behind. onCreateView reads the saved cart, the inquiry history and the search history, then
 * picks one case in the order cart, lead, search, none. It reports that case through the
 * activity's fragmentSiteCat and asks SearchClass.getReturnVisit for the title, body and button
 * text, which its callback fills in later. The same callback compares the reply's destinations
 * value with the activity's lastDistributionChange, stores it in FranCostPref and, when it
 * changed, runs ResetCart to prune the cart. The fields type, name, cart_num and the search values
 * are set once in onCreateView and read afterwards by the click and reply callbacks.
 */
package com.galnefen.fboapps;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Fragments.FindFranchiseB;
import priteRex.Fragments.MyListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Startup2.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Startup2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Startup2 extends Fragment implements View.OnClickListener {
    /**
     * Keys of the argument bundle that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment is created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed only forwards while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Read from FranCostPref with a null default, so it is null when nothing was stored; it is
     * copied into every context map this fragment sends.
     */
    String evar28;
    /**
     * One of "cart", "lead", "search" or "none", chosen once in onCreateView; the button listener
     * branches on it and its final else covers "none".
     */
    String type;
    /**
     * Number of cart ids as text, set only in the cart case and otherwise null when sent to
     * getReturnVisit.
     */
    String cart_num;
    /**
     * First name from the last lead; spaces are stripped from it before it is sent to
     * getReturnVisit.
     */
    String name;
    /**
     * Filled only in the search case; in every other case they are null when passed to
     * getReturnVisit.
     */
    String search_cat,search_investment,search_state,selectedMinValue;
    /**
     * Kept as fields because the getReturnVisit callback sets their text after onCreateView has
     * already returned.
     */
    TextView header,bodyText,btn;

    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static Startup2 newInstance(String param1, String param2) {
        Startup2 fragment = new Startup2();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_startup2, container, false);
        RelativeLayout smartPage = view.findViewById(R.id.smartPage);
        // The same preference file is written by the reply callback below under the key
        // lastDistributionChange.
        evar28 = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).getString("evar28", null);
        ImageView topimage = view.findViewById(R.id.topimage);
        header = view.findViewById(R.id.header1);
        bodyText = view.findViewById(R.id.bodytext);
        btn = view.findViewById(R.id.submitBtn);

        //check to see if we have cart items
        CartClass cartclass = new CartClass(MainActivity.getActivity());
        String cart = cartclass.getCart();
        // A stored cart such as "12,34" splits into ["12","34"], while an empty string splits into
        // a single empty element, which is why the case check below tests the first element as
        // well as the length.
        String[] cartIds = cart.split(",");
        MainActivity.getActivity().Logger("cartIds=" + cartIds[0]);
        MainActivity.getActivity().Logger("cartIds=" + cartIds.length);

        //check to see if we have a lead
        InquiryHistoryClass inquiryClass = new InquiryHistoryClass(MainActivity.getActivity());
        ArrayList<String> inquiries = inquiryClass.getInquiry();
        MainActivity.getActivity().Logger("array_list=" + inquiries.size());

        //check to see we have any recent searches
        SearchHistoryClass search = new SearchHistoryClass(MainActivity.getActivity());
        ArrayList<String> searches = search.getHistory();
        MainActivity.getActivity().Logger("users=" + searches.size());

        // Cases are checked in priority order: a non-empty cart wins over inquiries, and inquiries
        // win over searches, so only one image and one tracking call apply.
        if (cartIds.length > 0 && !cartIds[0].equals("")) {
            type = "cart";
            // For the cart "12,34" this is "2".
            cart_num = String.valueOf(cartIds.length);
            topimage.setImageResource(R.drawable.cartlarge);
            LeadFormClass leadClass = new LeadFormClass();
            // Unlike the lead case, a null name is kept here; the null check before getReturnVisit
            // covers it.
            name = leadClass.getLastLeadFirstName(MainActivity.getActivity());

            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadFirstName(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadLastName(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastAddress(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadPhone(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadState(MainActivity.getActivity()));
        } else if (inquiries.size() > 0) {
            type = "lead";
            LeadFormClass leadClass = new LeadFormClass();
            name = leadClass.getLastLeadFirstName(MainActivity.getActivity());
            // A missing first name becomes an empty string, so the lead case always sends a
            // non-null name.
            if(name == null){
                name = "";
            }

            topimage.setImageResource(R.drawable.circlelarge);

            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadFirstName(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadLastName(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastAddress(MainActivity.getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadPhone(getActivity()));
            MainActivity.getActivity().Logger("name1=" + leadClass.getLastLeadState(MainActivity.getActivity()));

        } else if (searches.size() > 0) {
            // The last search's category, maximum and state are sent to getReturnVisit; the
            // minimum is read only for the button's search call.
            search_cat = search.getLastSearchCat(MainActivity.getActivity());
            search_investment = search.getLastSearchInvestmentMax(MainActivity.getActivity());
            search_state = search.getLastSearchState(MainActivity.getActivity());
            search_cat = search.getLastSearchCat(MainActivity.getActivity());
            selectedMinValue = search.getLastSearchInvestmentMin(MainActivity.getActivity());
            type = "search";

            topimage.setImageResource(R.drawable.searchlarge);

        } else {
            type = "none";
            topimage.setImageResource(R.drawable.starlarge);

        }
        // Each case sends the same four keys, with a label of cart, lead, search or unengaged (for
        // "none") in the page name and values, plus the stored evar28.
        if(type.equals("cart") ) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " return modal: cart");
            contextData.put("eVar27", " return modal: cart");
            contextData.put("eVar28", evar28);
            contextData.put("eVar32", " return modal: cart");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " return modal: cart", contextData);
        }
        else if(type.equals("lead")) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " return modal: lead");
            contextData.put("eVar27", " return modal: lead");
            contextData.put("eVar28", evar28);
            contextData.put("eVar32", " return modal: lead");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " return modal: lead", contextData);
        }
        else if(type.equals("search")) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " return modal: search");
            contextData.put("eVar27", " return modal: search");
            contextData.put("eVar28", evar28);
            contextData.put("eVar32", " return modal: search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " return modal: search", contextData);
        }
        else if(type.equals("none")) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " return modal: unengaged");
            contextData.put("eVar27", " return modal: unengaged");
            contextData.put("eVar28", evar28);
            contextData.put("eVar32", " return modal: unengaged");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " return modal: unengaged", contextData);
        }



        // Tapping the page outside the button counts as declining: it reports " click return
        // modal: NO" and pops the back stack to dismiss the prompt.
        smartPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                HashMap<String, String> contextData = new HashMap<String, String>();
                contextData.put("eVar28",evar28);
                ((MainActivity) getActivity()).fragmentSiteCatAction(" click return modal: NO", contextData);

                    getFragmentManager().popBackStack();
                }

        });
        // Removes every space, so "Jo Ann" becomes "JoAnn"; a null name is passed on as null.
        if(name != null)
            name = name.replace(" ", "");

        // The reply fills the prompt text; the success flag is not checked, and only a null reply
        // is skipped.
        SearchClass.getReturnVisit(MainActivity.getActivity(), MainActivity.getActivity(),type,name,cart_num,search_cat,search_state,search_investment, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject returnJSON) {
                if (returnJSON != null) {

                    try {
                        MainActivity.getActivity().Logger("getReturnVisit=" + returnJSON.toString());
                        // Each getString throws if its key is missing, and the keys are read in
                        // the order destinations, title, body, button, so a missing key skips
                        // every text update and all destination bookkeeping after it.
                        String destinations = returnJSON.getString("destinations");
                        header.setText(returnJSON.getString("title"));
                        bodyText.setText(returnJSON.getString("body"));
                        btn.setText(returnJSON.getString("button"));
                        MainActivity.getActivity().Logger("getReturnVisit=" + returnJSON.getString("title"));
                        MainActivity.getActivity().Logger("getReturnVisit=" + returnJSON.getString("body"));
                        MainActivity.getActivity().Logger("getReturnVisit=" + returnJSON.getString("button"));

                        // The first branch records destinations without touching the cart; the
                        // second records it and prunes the cart only when the new value differs
                        // from the recorded one.
                        if (MainActivity.getActivity().lastDistributionChange == "") {
                            // The reply arrives asynchronously, so the fragment may already be
                            // detached; then neither the activity value nor the preference is
                            // updated.
                            if (getActivity() != null) {
                                MainActivity.getActivity().lastDistributionChange = destinations;
                                SharedPreferences pref = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE); // 0 - for private mode
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("lastDistributionChange", MainActivity.getActivity().lastDistributionChange);
                                // commit writes synchronously and its boolean result is ignored.
                                editor.commit(); // commit changes
                            }
                        } else {
                            if (destinations.equals(MainActivity.getActivity().lastDistributionChange) == false) {
                                if (getActivity() != null) {
                                    MainActivity.getActivity().lastDistributionChange = destinations;
                                    SharedPreferences pref = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE); // 0 - for private mode
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("lastDistributionChange", MainActivity.getActivity().lastDistributionChange);
                                    editor.commit(); // commit changes
                                }
                                // Runs whenever destinations changed, even when the preference
                                // update was skipped because the fragment was detached.
                                ResetCart();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



            }
        });



        // The button accepts the prompt: every case reports " click return modal: YES", pops this
        // prompt off the back stack, then opens the screen for its case.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(type.equals("cart")) {

                    HashMap<String, String> contextData = new HashMap<String, String>();
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCatAction(" click return modal: YES", contextData);

                    // Cart case: replaces the container with MyListFragment and adds it to the
                    // back stack so Back returns from the list.
                    FragmentManager fm = getFragmentManager();
                    if(fm!=null){
                        getFragmentManager().popBackStack();
                        Fragment newFragment = new MyListFragment();

                        getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment).addToBackStack(null).commit();

                    }





                }
                else if(type.equals("lead")){

                    HashMap<String, String> contextData = new HashMap<String, String>();
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCatAction(" click return modal: YES", contextData);

                    // Lead case: the activity's recommendations method opens the follow-up screen.
                    getFragmentManager().popBackStack();
                    MainActivity.getActivity().recommendations();


                }else if(type.equals("search")){



                    HashMap<String, String> contextData = new HashMap<String, String>();
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCatAction(" click return modal: YES", contextData);

                    getFragmentManager().popBackStack();
                   // Search case: reruns the last search with its category, minimum, maximum and
                   // state, leaving the other seven filters empty.
                   MainActivity.getActivity().search(search_cat, selectedMinValue, search_investment,  search_state, "", "", "", "", "", "", "");



                }else{



                    HashMap<String, String> contextData = new HashMap<String, String>();
                    contextData.put("eVar28", evar28);
                    ((MainActivity) getActivity()).fragmentSiteCatAction(" click return modal: YES", contextData);

                    // None case: opens FindFranchiseB tagged "findFranchise" under the same
                    // back-stack name.
                    getFragmentManager().popBackStack();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    FindFranchiseB findFranchiseFragment = new FindFranchiseB();
                    // Animation order is enter, exit, pop enter, pop exit; 0 means the new
                    // fragment enters without animation.
                    int animOut = R.animator.slide_out_left;
                    ft.setCustomAnimations(0, animOut,
                            R.animator.slide_in_right,
                            R.animator.slide_out_left);
                    ft.replace(R.id.fragment_container, findFranchiseFragment, "findFranchise");
                    ft.addToBackStack("findFranchise");
                    // commitAllowingStateLoss does not throw when the activity has already saved
                    // its state, unlike commit.
                    ft.commitAllowingStateLoss();

                }
            }

        });




        return view;
    }
    // drops cart items that the profile lookup no longer returns
    private void ResetCart() {

        // Reads the cart again at call time rather than reusing the ids from onCreateView, and
        // sends the whole comma-separated string to getProfile; the array is final so the callback
        // can read it.
        CartClass cartclass = new CartClass(MainActivity.getActivity());
        String cart = cartclass.getCart();
        final String[] cartArray = cart.split(",");

        SearchClass.getProfile(getActivity(),getActivity(),cart,new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject returnJSON) {
                if (returnJSON != null) {
                    try {
                        JSONArray jArray = returnJSON.getJSONArray("results");
                        Log.i("test", "jArray=" + jArray.toString());
                        // An empty results array removes nothing, so the cart is kept whole;
                        // otherwise each cart id is searched for among the returned fbo_id values,
                        // e.g. cart "12,34" with only fbo_id 12 returned removes 34.
                        if (jArray.length() > 0) {
                            for (int i = 0; i < cartArray.length; i++) {
                                boolean found = false;
                                for (int c = 0; c < jArray.length(); c++) {
                                    JSONObject json = jArray.getJSONObject(c);
                                    String fbo_id = json.getString("fbo_id");
                                    if (cartArray[i].equals(fbo_id)) {
                                        found = true;
                                        break;
                                    }

                                }
                                if(found == false){
                                    // Removal changes the stored cart, not the local array, so the
                                    // loop over cartArray is not disturbed.
                                    cartclass.removeFromCart(cartArray[i], getActivity());
                                }


                            }


                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Passes the uri to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws at once.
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
     * The page and the button use their own anonymous listeners, so this handler is never wired to
     * a view in onCreateView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
