/*
 * Builds a trends screen of franchise rankings and category bars, all filled from one server
 * response. onCreateView picks a tablet or phone layout using a physical screen-diagonal test and
 * looks up its views. It then covers them with a blocking overlay while SearchClass.getTrends
 * runs. The callback fills three horizontal lists from the trendsList fields, sizes up to ten
 * category bars against the first one, and fills up to four gainer cards whose taps open a
 * ProfileFragment; only then does it hide the overlay. onClick handles close and list controls
 * that differ by layout, and badgeUpdate separately fetches the phone layout's list count. The
 * host activity is cast to MainActivity and to OnFragmentInteractionListener.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.TrendsAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Classes.SearchClass;
import priteRex.Objects.TrendsResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick tells controls apart by view id, and the ids
 * it reacts to depend on which layout was inflated.
 */
public class TrendsFragment extends Fragment implements  View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Blocker is the overlay shown while the trends request is pending; only the request callback
     * hides it again.
     */
    RelativeLayout Blocker,g1;
    RelativeLayout g2,g3,g4,g5,g6,g7,g8,g9,g10;
    /**
     * The three carousels are filled in the request callback, each with its own horizontal
     * LinearLayoutManager and TrendsAdapter.
     */
    public RecyclerView mostActiveList,biggestGainerList,newFranList;
    private TrendsAdapter trendsAdapter,trendsAdapter2,trendsAdapter3;
    /**
     * These lists are fields, not locals, so they outlive a single callback; the callback clears
     * all three before refilling them, and each adapter holds a reference to its list.
     */
    ArrayList<TrendsResults> trendsList1 = new ArrayList<>();
    ArrayList<TrendsResults> trendsList2 = new ArrayList<>();
    ArrayList<TrendsResults> trendsList3 = new ArrayList<>();
    /**
     * Layout params of the ten bar backgrounds, captured in onCreateView so the callback can
     * change their widths and reapply them.
     */
    ViewGroup.LayoutParams parms1,parms2,parms3,parms4,parms5,parms6,parms7,parms8,parms9,parms10;
    TextView catGainerText,catGainerText1,catGainerText2,catGainerText3,catText1,catText2,catText3,catText4;
    /**
     * Category ids taken from the most-active categories response, one per bar slot; slots past
     * the response length keep their previous value or null.
     */
    String cat1,cat2,cat3,cat4,cat5,cat6,cat7,cat8,cat9,cat10;
    LinearLayout cat1Gainer,cat2Gainer,cat3Gainer,cat4Gainer;
    ImageView franLogocat1,franLogocat2,franLogocat3,franLogocat4;

    public TrendsFragment() {
        // Required empty public constructor
    }
    /**
     * Packs the two strings into the argument Bundle rather than fields, so they survive the
     * framework recreating the fragment through the empty constructor.
     */
    public static TrendsFragment newInstance(String param1, String param2) {
        TrendsFragment fragment = new TrendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Reads back the arguments stored by newInstance; when the fragment was created some other
     * way, the arguments are null and both params stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }



    /**
     * Each call inflates fresh views and starts a new trends request, so returning to this
     * fragment from the back stack repeats the whole load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // Inflate the layout for this fragment
        View view;
        // The tablet decision controls the layout, the close control's view type (ImageView vs
        // LinearLayout) and which ids onClick handles, so all three places must agree.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_trends_tablet, container,false);
            // Only the tablet layout has a blockerView; tapping it dismisses the fragment through
            // onClick.
            RelativeLayout blockerView = (RelativeLayout) view.findViewById(R. id.blockerView);

            blockerView.setOnClickListener(this);
        }else{
            view = inflater.inflate(R.layout.fragment_trends, container, false);

        }
        // The overlay is shown before the request starts, so the user can't interact with
        // half-filled views until the callback runs.
        Blocker = (RelativeLayout) view.findViewById(R.id.Blocker);
        Blocker.setVisibility(View.VISIBLE);
        mostActiveList = (RecyclerView) view.findViewById(R.id.mostActiveList);
        biggestGainerList = (RecyclerView) view.findViewById(R.id.biggestGainerList);
        newFranList = (RecyclerView) view.findViewById(R.id.newFranList);
        progressBar = (ProgressBar) view.findViewById(R.id.contactProgressBar);
        g1 = (RelativeLayout) view.findViewById(R.id.g1);
        RelativeLayout background1 = (RelativeLayout) view.findViewById(R.id.background1);
        final TextView catName1 = (TextView) view.findViewById(R.id.catName1);
        final TextView catNum1 = (TextView) view.findViewById(R.id.catNum1);

        g2 = (RelativeLayout) view.findViewById(R.id.g2);
        RelativeLayout background2 = (RelativeLayout) view.findViewById(R.id.background2);
        final TextView catName2 = (TextView) view.findViewById(R.id.catName2);
        final TextView catNum2 = (TextView) view.findViewById(R.id.catNum2);

        g3 = (RelativeLayout) view.findViewById(R.id.g3);
        RelativeLayout background3 = (RelativeLayout) view.findViewById(R.id.background3);
        final TextView catName3 = (TextView) view.findViewById(R.id.catName3);
        final TextView catNum3 = (TextView) view.findViewById(R.id.catNum3);

        g4 = (RelativeLayout) view.findViewById(R.id.g4);
        RelativeLayout background4 = (RelativeLayout) view.findViewById(R.id.background4);
        final TextView catName4 = (TextView) view.findViewById(R.id.catName4);
        final TextView catNum4 = (TextView) view.findViewById(R.id.catNum4);

        g5 = (RelativeLayout) view.findViewById(R.id.g5);
        RelativeLayout background5 = (RelativeLayout) view.findViewById(R.id.background5);
        final TextView catName5 = (TextView) view.findViewById(R.id.catName5);
        final TextView catNum5 = (TextView) view.findViewById(R.id.catNum5);

        g6 = (RelativeLayout) view.findViewById(R.id.g6);
        RelativeLayout background6 = (RelativeLayout) view.findViewById(R.id.background6);
        final TextView catName6 = (TextView) view.findViewById(R.id.catName6);
        final TextView catNum6 = (TextView) view.findViewById(R.id.catNum6);

        g7 = (RelativeLayout) view.findViewById(R.id.g7);
        RelativeLayout background7 = (RelativeLayout) view.findViewById(R.id.background7);
        final TextView catName7 = (TextView) view.findViewById(R.id.catName7);
        final TextView catNum7 = (TextView) view.findViewById(R.id.catNum7);

        g8 = (RelativeLayout) view.findViewById(R.id.g8);
        RelativeLayout background8 = (RelativeLayout) view.findViewById(R.id.background8);
        final TextView catName8 = (TextView) view.findViewById(R.id.catName8);
        final TextView catNum8 = (TextView) view.findViewById(R.id.catNum8);

        g9 = (RelativeLayout) view.findViewById(R.id.g9);
        RelativeLayout background9 = (RelativeLayout) view.findViewById(R.id.background9);
        final TextView catName9 = (TextView) view.findViewById(R.id.catName9);
        final TextView catNum9 = (TextView) view.findViewById(R.id.catNum9);

        g10 = (RelativeLayout) view.findViewById(R.id.g10);
        RelativeLayout background10 = (RelativeLayout) view.findViewById(R.id.background10);
        final TextView catName10 = (TextView) view.findViewById(R.id.catName10);
        final TextView catNum10 = (TextView) view.findViewById(R.id.catNum10);

        // These are the live params objects of the bar views; the callback changes their width and
        // must call setLayoutParams again to trigger a relayout.
        parms1 = background1.getLayoutParams();
        parms2 = background2.getLayoutParams();
        parms3 = background3.getLayoutParams();
        parms4 = background4.getLayoutParams();
        parms5 = background5.getLayoutParams();
        parms6 = background6.getLayoutParams();
        parms7 = background7.getLayoutParams();
        parms8 = background8.getLayoutParams();
        parms9 = background9.getLayoutParams();
        parms10 = background10.getLayoutParams();
        catGainerText = (TextView)view.findViewById(R.id.catGainerText);
        catGainerText1 = (TextView)view.findViewById(R.id.catGainerText2);
        catGainerText2 = (TextView)view.findViewById(R.id.catGainerText3);
        catGainerText3 = (TextView)view.findViewById(R.id.catGainerText4);

        cat1Gainer = (LinearLayout)view.findViewById(R.id.cat1Gainer);
        cat2Gainer = (LinearLayout)view.findViewById(R.id.cat2Gainer);
        cat3Gainer = (LinearLayout)view.findViewById(R.id.cat3Gainer);
        cat4Gainer = (LinearLayout)view.findViewById(R.id.cat4Gainer);

        franLogocat1 =(ImageView)view.findViewById(R.id.franLogocat1);
        franLogocat2=(ImageView)view.findViewById(R.id.franLogocat2);
        franLogocat3=(ImageView)view.findViewById(R.id.franLogocat3);
        franLogocat4=(ImageView)view.findViewById(R.id.franLogocat4);
        catText1 = (TextView)view.findViewById(R.id.catText1);
        catText2 = (TextView)view.findViewById(R.id.catText2);
        catText3= (TextView)view.findViewById(R.id.catText3);
        catText4= (TextView)view.findViewById(R.id.catText4);

        // The callback fills views captured from this particular inflation. If it arrives after
        // the view has been destroyed, it writes to detached views, and getActivity() may return
        // null, which is why pxFromDp and the first image load check for that and the other image
        // loads use MainActivity's.
        SearchClass.getTrends(getActivity(), new SearchClass.SearchClassCallback() {
            // Parses the response in a fixed order: most active franchises, biggest gainers, most
            // active categories, category gainers, then recently added. A missing key stops
            // everything after that point.
            @Override
            public void perform(Boolean completed, JSONObject resultL) {
                // A null response skips all parsing, but the overlay is still hidden below, which
                // leaves an empty screen rather than a stuck one.
                if (resultL != null)try {
                    MainActivity.getActivity().Logger("getTrends_resultL="+resultL.toString());

                    // getJSONArray throws JSONException when the key is absent; the catch below
                    // swallows it, so sections after the failing one stay empty.
                    final JSONArray  results = resultL.getJSONArray("most_active_franchise");


                    // The field lists are emptied first, so a view recreated on return from a
                    // profile shows each franchise once.
                    trendsList1.clear(); trendsList2.clear(); trendsList3.clear();
                    for (int i=0;i<results.length();i++) {
                        JSONObject franResults = results.getJSONObject(i);
                        TrendsResults trendsResults[] = new TrendsResults[results.length()];

                        trendsResults[i] = new TrendsResults();
                        trendsResults[i].setFbo_id(franResults.getString("fbo_id"));
                        trendsResults[i].setFran_name(franResults.getString("FranName"));
                        trendsResults[i].setImage_url("http://" + franResults.getString("GraphicPath") + franResults.getString("GraphicFileName"));
                        trendsList1.add(trendsResults[i]);
                    }
                        // The adapter gets the fragment too, so its items can act through this
                        // fragment; a new adapter replaces any earlier one on each response.
                        trendsAdapter = new TrendsAdapter(MainActivity.getActivity(), trendsList1,  TrendsFragment.this);
                            // HORIZONTAL with reverseLayout false makes the list scroll sideways,
                            // first item at the start edge.
                            LinearLayoutManager llManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
                            mostActiveList.setLayoutManager(llManager);
                            mostActiveList.setAdapter(trendsAdapter);

                    // Biggest gainers go into trendsList2, built the same way as the most-active
                    // list.
                    final JSONArray  results2 = resultL.getJSONArray("biggest_gainner");
                    MainActivity.getActivity().Logger("Gainers=" +results2.toString());

                    for (int i=0;i<results2.length();i++) {
                        JSONObject franResults = results2.getJSONObject(i);
                        TrendsResults trendsResults[] = new TrendsResults[results2.length()];

                        trendsResults[i] = new TrendsResults();
                        trendsResults[i].setFbo_id(franResults.getString("fbo_id"));
                        trendsResults[i].setFran_name(franResults.getString("FranName"));
                        trendsResults[i].setImage_url("http://" + franResults.getString("GraphicPath") + franResults.getString("GraphicFileName"));
                        trendsList2.add(trendsResults[i]);
                    }


                            trendsAdapter2 = new TrendsAdapter(MainActivity.getActivity(), trendsList2,  TrendsFragment.this);
                            LinearLayoutManager llManager2 = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
                           biggestGainerList.setLayoutManager(llManager2);
                            biggestGainerList.setAdapter(trendsAdapter2);



                    // Up to ten categories become horizontal bars sized relative to the first
                    // entry; entries at index 10 and beyond are ignored.
                    final JSONArray  results3 = resultL.getJSONArray("most_active_categories");
                    // max1 is the first entry's percent_current_leads, the scale every bar is
                    // divided by, so the first bar is always full width.
                    Double max1 = 0.0;
                        for (int i=0;i<results3.length();i++) {
                            final JSONObject franResults3 = results3.getJSONObject(i);
                            // The first entry sets the scale and then divides by itself, giving
                            // percent 1.0 and the full 300 dp width.
                            if (i==0){
                                max1 = Double.parseDouble(franResults3.getString("percent_current_leads"));
                                Double percent = Double.parseDouble(franResults3.getString("percent_current_leads"))/max1;
                                // Width in dp is percent times 300, converted to pixels; e.g.
                                // percent 1.0 at density 3.0 gives 900 px.
                                parms1.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                background1.setLayoutParams(parms1);
                                catName1.setText(franResults3.getString("master_category_name"));
                                catNum1.setText(franResults3.getString("percent_current_leads")+"%");
                                cat1 = franResults3.getString("master_category_id");
                         }else {
                                // Later entries scale against the first; e.g. first 40 and this 20
                                // gives 0.5, so 150 dp, or 450 px at density 3.0. A value larger
                                // than the first would make the bar wider than 300 dp.
                                Double percent = Double.parseDouble(franResults3.getString("percent_current_leads"))/max1;
                                if (i==1){
                                    MainActivity.getActivity().Logger("percent before="+percent);
                                    parms2.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background2.setLayoutParams(parms2);
                                    catName2.setText(franResults3.getString("master_category_name"));
                                    catNum2.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat2 = franResults3.getString("master_category_id");

                                }else if (i==2){
                                    parms3.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background3.setLayoutParams(parms3);
                                    catName3.setText(franResults3.getString("master_category_name"));
                                    catNum3.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat3 = franResults3.getString("master_category_id");

                                }else if (i==3){
                                    parms4.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background4.setLayoutParams(parms4);
                                    catName4.setText(franResults3.getString("master_category_name"));
                                    catNum4.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat4 = franResults3.getString("master_category_id");

                                }else if (i==4){
                                    parms5.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background5.setLayoutParams(parms5);
                                    catName5.setText(franResults3.getString("master_category_name"));
                                    catNum5.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat5 = franResults3.getString("master_category_id");

                                }else if (i==5){
                                    parms6.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background6.setLayoutParams(parms6);
                                    catName6.setText(franResults3.getString("master_category_name"));
                                    catNum6.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat6 = franResults3.getString("master_category_id");

                                }else if (i==6){
                                    parms7.width =(int)pxFromDp(getActivity(),(float)(percent*300));

                                    background7.setLayoutParams(parms7);
                                    catName7.setText(franResults3.getString("master_category_name"));
                                    catNum7.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat7 = franResults3.getString("master_category_id");

                                }else if (i==7){
                                    parms8.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background8.setLayoutParams(parms8);
                                    catName8.setText(franResults3.getString("master_category_name"));
                                    catNum8.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat8 = franResults3.getString("master_category_id");

                                }else if (i==8){
                                    parms9.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                    background9.setLayoutParams(parms9);
                                    catName9.setText(franResults3.getString("master_category_name"));
                                    catNum9.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat9 = franResults3.getString("master_category_id");

                                }else if (i==9){
                                    parms10.width =(int)pxFromDp(getActivity(),(float)(percent*300));
                                     background10.setLayoutParams(parms10);
                                    catName10.setText(franResults3.getString("master_category_name"));
                                    catNum10.setText(franResults3.getString("percent_current_leads")+"%");
                                    cat10 = franResults3.getString("master_category_id");

                                }
                        }

                    }
                    // Fills up to four gainer cards, one per index from 0 to 3; any further
                    // entries are ignored, and cards with no entry keep their layout defaults.
                    JSONArray  biggest_categories_gainer= resultL.getJSONArray("biggest_categories_gainer");
                   for (int i=0;i<biggest_categories_gainer.length();i++) {
                        JSONObject franResults3 =biggest_categories_gainer.getJSONObject(i);
                       String imageCatURL =  "http://" + franResults3.getString("GraphicPath") + franResults3.getString("GraphicFileName");
                       // The id is captured as final so the click listener created in this
                       // iteration opens this entry's profile, not the last one parsed.
                       final String fboID = franResults3.getString("fbo_id");
                       if (i==0) {
                           catGainerText.setText(franResults3.getString("master_category_name"));
                           // Slot 1 checks that the activity exists before loading its image.
                           // Slots 2 to 4 load through MainActivity's, as a reply after the screen
                           // has closed finds no activity here.
                           if (getActivity() != null) {
                               PicassoTrustAll.getInstance(getActivity()).load(imageCatURL).placeholder(R.drawable.navbarlogogrey).into(franLogocat1);
                           }
                           catText1.setText(franResults3.getString("FranName"));
                           // Tapping the card opens a ProfileFragment for this franchise, passing
                           // the id under the "fboID" argument key.
                           cat1Gainer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                   ProfileFragment detailFragemnt = new ProfileFragment();
                                   final Bundle bundle = new Bundle();
                                   bundle.putString("fboID", fboID);
                                   detailFragemnt.setArguments(bundle);
                                   // replace swaps out the whole container, and addToBackStack
                                   // lets Back return here, which recreates this view and reloads
                                   // trends. commitAllowingStateLoss allows the commit after state
                                   // is saved, at the cost of possibly losing the change on
                                   // restore.
                                   transaction.replace(R.id.fragment_container, detailFragemnt, "profile");
                                   transaction.addToBackStack("profile");
                                   transaction.commitAllowingStateLoss();


                               }
                           });
                       }else if (i==1) {
                           catGainerText1.setText(franResults3.getString("master_category_name"));
                           // The image request goes to the ImageView captured from this inflation;
                           // the placeholder shows until the remote image arrives or fails.
                           PicassoTrustAll.getInstance(MainActivity.getActivity()).load(imageCatURL).placeholder(R.drawable.navbarlogogrey).into(franLogocat2);
                           catText2.setText(franResults3.getString("FranName"));
                           cat2Gainer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                   ProfileFragment detailFragemnt = new ProfileFragment();
                                   final Bundle bundle = new Bundle();
                                   bundle.putString("fboID", fboID);
                                   detailFragemnt.setArguments(bundle);
                                   transaction.replace(R.id.fragment_container, detailFragemnt, "profile");
                                   transaction.addToBackStack("profile");
                                   transaction.commitAllowingStateLoss();

                               }
                           });
                       }else if (i==2) {
                           catGainerText2.setText(franResults3.getString("master_category_name"));
                           PicassoTrustAll.getInstance(MainActivity.getActivity()).load(imageCatURL).placeholder(R.drawable.navbarlogogrey).into(franLogocat3);
                           catText3.setText(franResults3.getString("FranName"));
                           cat3Gainer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                   ProfileFragment detailFragemnt = new ProfileFragment();
                                   final Bundle bundle = new Bundle();
                                   bundle.putString("fboID", fboID);
                                   detailFragemnt.setArguments(bundle);
                                   transaction.replace(R.id.fragment_container, detailFragemnt, "profile");
                                   transaction.addToBackStack("profile");
                                   transaction.commitAllowingStateLoss();

                               }
                           });
                       }else if (i ==3) {
                           catGainerText3.setText(franResults3.getString("master_category_name"));
                           PicassoTrustAll.getInstance(MainActivity.getActivity()).load(imageCatURL).placeholder(R.drawable.navbarlogogrey).into(franLogocat4);
                           catText4.setText(franResults3.getString("FranName"));
                           cat4Gainer.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                   ProfileFragment detailFragemnt = new ProfileFragment();
                                   final Bundle bundle = new Bundle();
                                   bundle.putString("fboID", fboID);
                                   detailFragemnt.setArguments(bundle);
                                   transaction.replace(R.id.fragment_container, detailFragemnt, "profile");
                                   transaction.addToBackStack("profile");
                                   transaction.commitAllowingStateLoss();

                               }
                           });
                           }
                   }
                    // Recently added franchises fill trendsList3 and the third carousel, built the
                    // same way as the first two.
                    final JSONArray  results5 = resultL.getJSONArray("recently_added_array");
                    for (int i=0;i<results5.length();i++) {
                        JSONObject franResults = results5.getJSONObject(i);
                        TrendsResults trendsResults[] = new TrendsResults[results5.length()];

                        trendsResults[i] = new TrendsResults();
                        trendsResults[i].setFbo_id(franResults.getString("fbo_id"));
                        trendsResults[i].setFran_name(franResults.getString("FranName"));
                        trendsResults[i].setImage_url("http://" + franResults.getString("GraphicPath") + franResults.getString("GraphicFileName"));
                        trendsList3.add(trendsResults[i]);
                    }

                    trendsAdapter3 = new TrendsAdapter(MainActivity.getActivity(), trendsList3,  TrendsFragment.this);
                    LinearLayoutManager llManager3 = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
                    newFranList.setLayoutManager(llManager3);
                    newFranList.setAdapter(trendsAdapter3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a null response or a JSON failure alike, so the overlay is
                // always removed once the callback fires.
                Blocker.setVisibility(View.GONE);
            }
        });



        // The tablet layout gets only a close button plus analytics; it has no list button or
        // badge.
        if (isTablet()) {
            ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);

            // Page-tracking values built from MainActivity.prefix are passed to
            // MainActivity.fragmentSiteCat along with the page name.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("eVar26", MainActivity.prefix+" " + "Trends");
            map.put("eVar27", " " + "Trends");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+" " + "Trends", map);
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Trends");

        }else{
            // On phones the close control is a LinearLayout, and the list button and badge exist
            // only in this layout.
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);
            // Starts the badge count for this new view, so each recreation shows the current list
            // size.
            badgeUpdate(view);
            // Sends the same page-tracking pair as the tablet branch.
            HashMap<String, String> map = new HashMap<String, String>();
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Trends");
            map.put("eVar26", MainActivity.prefix+" " + "Trends");
            map.put("eVar27", " " + "Trends");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+" " + "Trends", map);
        }
        return view;
    }
    /**
     * Converts dp to pixels by multiplying by the display density; e.g. 150 dp at density 2.0
     * gives 300 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        if (context != null)
            return dp * context.getResources().getDisplayMetrics().density;
        // With no context, such as a callback arriving after the activity is gone, the dp value is
        // returned unchanged, so bars are sized as if density were 1.0.
        return dp;
    }

    /**
     * Forwards a Uri to the host listener; nothing happens while the fragment is detached, because
     * mListener is null then.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Fails fast with a ClassCastException naming the host if the activity doesn't implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Dropping the listener on detach keeps onButtonPressed from calling an activity that no
     * longer hosts this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Contract a hosting activity must implement to receive Uri events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each branch reacts only to ids present in that layout; any other id falls through the switch
     * and does nothing.
     */
    @Override
    public void onClick(View viewIn) {
        // MainActivity.canClick gates every handled tap; when it returns false, the click is
        // ignored entirely.
        if (((MainActivity)getActivity()).canClick()) {

            if (isTablet()) {
                MainActivity.getActivity().Logger("Contact ID+" + viewIn.getId());
                switch (viewIn.getId()) {
                    // Tapping outside the tablet panel pops the top back stack entry if one
                    // exists, otherwise removes this fragment directly, and then refreshes the
                    // activity's badge.
                    case R.id.blockerView:
                        MainActivity.getActivity().Logger("BlockerView Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            // With an empty back stack, popping would do nothing, so the fragment
                            // removes itself to close the panel.
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(TrendsFragment.this).commit();
                        }
                        ((MainActivity) getActivity()).badgeUpdate();
                        break;
                    // On tablets the close button always removes this fragment directly, without
                    // touching the back stack.
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(TrendsFragment.this).commit();
                        break;

                }
            } else {
                MainActivity.getActivity().Logger("Contact ID+" + viewIn.getId());
                switch (viewIn.getId()) {

                    // On phones close behaves like the tablet blocker: pop the back stack if
                    // possible, else remove this fragment.
                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(TrendsFragment.this).commit();
                        }

                        break;
                    // Opens the saved list only when the stored cart string is non-empty;
                    // otherwise an alert is shown and nothing is navigated.
                    case R.id.myListBtn:

                        String cart = new CartClass(MainActivity.getActivity()).getCart();
                        if (cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment detailFragemnt = new MyListFragment();
                            // The same enter and exit pair is used for pop animations, so going
                            // back slides the same direction as going forward.
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, detailFragemnt, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();
                        } else {
                            // CustomAlerts.setAlert takes an array of alert codes; this passes a
                            // single code.
                            int alertCall[] = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertCall);
                        }

                        break;

                }
            }
        }
    }
    /**
     * Shows the saved-list count badge for the given view. An empty cart string hides the badge at
     * once; otherwise the count comes from an async list query.
     */
    public void badgeUpdate(View viewIn){
        final ImageView navListImg = (ImageView)viewIn.findViewById(R.id.navListImg);
        final TextView myListNum = (TextView) viewIn.findViewById(R.id.myListNum);
        final Button requestBtn = (Button) viewIn.findViewById(R.id.requestBtn);
        final RelativeLayout cartBadge = (RelativeLayout) viewIn.findViewById(R.id.CartBadge);

        String cart = new CartClass(MainActivity.getActivity()).getCart();
        // A one-element array lets the anonymous callback write the count, since captured locals
        // must be effectively final.
        final int[] cartLength = {0};

        if (cart.length() > 0) {

            // The badge stays in its layout default until this response arrives; a null result or
            // one without "results" leaves it unchanged.
            SearchClass.getMyListResults(MainActivity.getActivity(), MainActivity.getActivity(),cart,new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean completed, JSONObject resultL) {
                    try {
                        // The count is the number of results the server returns for the stored
                        // cart, not the length of the cart string.
                        if (resultL != null && resultL.has("results")) {

                            JSONArray results = resultL.getJSONArray("results");

                            cartLength[0] = results.length();

                            // Zero results hides the badge with INVISIBLE, which keeps its layout
                            // space, and clears the number.
                            if (cartLength[0] > 0) {
                                cartBadge.setVisibility(View.VISIBLE);
                                myListNum.setText(""+cartLength[0]);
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
            // The empty-cart branch also swaps the nav icon, which the non-empty branch never
            // changes.
            cartBadge.setVisibility(View.INVISIBLE);
            navListImg.setImageResource(R.drawable.navbarmylist2);
            myListNum.setText("");
        }
    }
    /**
     * Classifies the device by physical screen diagonal, not by resource qualifiers, so the result
     * does not depend on the layout folders.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        DisplayMetrics metrics = null;

        try {
            metrics = (getResources()).getDisplayMetrics();
            float widthDpi = metrics.xdpi;
            float heightDpi = metrics.ydpi;
            // Pixels divided by pixels per inch gives inches per axis; e.g. 1080 px at 420 dpi
            // gives about 2.57 in.
            float widthInches = metrics.widthPixels / widthDpi;
            float heightInches = metrics.heightPixels / heightDpi;

            // Pythagoras gives the diagonal; e.g. 1600x2560 at 320 dpi gives 5 by 8 in, about 9.43
            // in, so that device counts as a tablet.
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

            // 6.6 inches is the cutoff; e.g. 1080x1920 at 420 dpi measures about 5.25 in and
            // counts as a phone.
            if (diagonalInches >= 6.6) {
                xlarge = true;
            } else {
                xlarge = false;
            }
        } catch (Throwable t) {
            // Any failure, such as getResources throwing while the fragment isn't attached, makes
            // the device count as a phone.
            xlarge = false;
        }

        return xlarge;

    }
}
