/*
 * Runs a four-page swipeable help tour as its own activity, picking a tablet or phone layout by
 * screen diagonal and reporting a Help page view through MainActivity. onCreate marks
 * MainActivity.helpLoaded and feeds HelpFragment1 to 4 into a ViewPager through FragmentAdapter.
 * It also swaps the dot indicator image on each page change and wires the start button to
 * closeHelp. Scroll callbacks compare successive swipe offsets to add close-on-tap listeners when
 * swiping back on the last page. closeHelp may call MainActivity.firstStart before default back
 * handling leaves the screen.
 */
package priteRex.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Adapters.FragmentAdapter;

import java.util.HashMap;
import java.util.Vector;

public class Help extends FragmentActivity implements
        HelpFragment1.OnFragmentInteractionListener,
        HelpFragment2.OnFragmentInteractionListener,
        HelpFragment3.OnFragmentInteractionListener,
        HelpFragment4.OnFragmentInteractionListener {




    int width, height;
    /**
     * Stores the last page offset from onPageScrolled, a fraction from 0 up to 1, not a page
     * index. Comparing it with the next offset tells forward from backward motion.
     */
    float mCurrentPosition = 0;
    String firstRunCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isTablet()) {
            setContentView(R.layout.activity_help_tablet);
        }else{
            setContentView(R.layout.activity_help);
        }

        if(isTablet()) {
            // The tablet and phone branches send the same analytics values: page name and eVar26
            // with MainActivity.prefix, and eVar27 with the bare section name.
            HashMap<String, Object> data = new HashMap<>();

            data.put("eVar26", MainActivity.prefix + " Help");
            data.put("eVar27", " Help");
            MainActivity.getActivity().Logger("Data="+data);
            MainActivity.getActivity().Logger("Sitecat PageName="+MainActivity.prefix + " Help");
            MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Help", data);
        }else{
            HashMap<String, Object> data = new HashMap<>();

            data.put("eVar26", MainActivity.prefix + " Help");
            data.put("eVar27", " Help");
            MainActivity.getActivity().Logger("Data="+data);
            MainActivity.getActivity().Logger("Sitecat PageName="+MainActivity.prefix + " Help");
            MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Help", data);
        }
       MainActivity.getActivity().helpLoaded = "true";

        final ImageView pageControl = (ImageView) findViewById(R.id.pageControl);





        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // The order of adding sets the page order, so indexes 0 to 3 line up with helpdots1 to
        // helpdots4 in onPageSelected.
        Vector<Fragment> fragments = new Vector<>();
        fragments.add(new HelpFragment1());
        fragments.add(new HelpFragment2());
        fragments.add(new HelpFragment3());
        fragments.add(new HelpFragment4());

        Button startBtn = (Button) findViewById(R.id.startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHelp();
            }
        });

        final ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
        FragmentAdapter fAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        myPager.setAdapter(fAdapter);

        myPager.setCurrentItem(0);


        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                // Positions outside 0 to 3 leave the indicator unchanged; with four pages none
                // arise.
                if (position == 0) {
                    pageControl.setImageResource(R.drawable.helpdots1);
                }
                if (position == 1) {
                    pageControl.setImageResource(R.drawable.helpdots2);
                }
                if (position == 2) {
                    pageControl.setImageResource(R.drawable.helpdots3);
                }
                if (position == 3) {
                    pageControl.setImageResource(R.drawable.helpdots4);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

                Log.v("Help","Page arg0 "+arg0);
                Log.v("Help","Page arg1 "+arg1);
                Log.v("Help","Page arg2 "+arg2);

                // Example: offsets 0.2 then 0.5 only raise the stored value. A following 0.3 is
                // lower, so the else branch runs, and if the first visible page index is 3 both
                // the help container and page 4 get a click listener that calls closeHelp. The
                // stored offset is updated in both directions, and the listeners are simply set
                // again on each later backward step.
                if (mCurrentPosition < arg1) {
                    mCurrentPosition = arg1;

                } else if (mCurrentPosition > arg1){
                    // Swiping back while on the last page makes it close the help on tap
                    if (arg0 == 3) {


                        RelativeLayout helpPages = (RelativeLayout) findViewById(R.id.helppages);
                        helpPages.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               closeHelp();
                            }
                        });

                        LinearLayout page4 = (LinearLayout) myPager.findViewById(R.id.page4);
                        page4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeHelp();
                            }
                        });

                    }
                    mCurrentPosition = arg1;
                }

            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });


    }

    /**
     * Required by the four help pages' listener interfaces; their interactions are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Same diagonal test as the fragments, using the activity's resources: 5 by 8 inches gives
     * about 9.43, above the 6.6 cutoff, and any throwable counts as phone.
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

    public void closeHelp() {

        // firstRunCheck defaults to "true" when never saved, so on a fresh install firstStart runs
        // before the tour closes. This method only reads the flag and never writes it.
        SharedPreferences getPrefs = getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        firstRunCheck = getPrefs.getString("firstRunCheck", "true");
        if(firstRunCheck.equals("true")) {

            MainActivity.getActivity().firstStart();

        }
        // The inherited back handling leaves the screen, and overridePendingTransition with zeros
        // suppresses the exit animation.
        Help.super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
