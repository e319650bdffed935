/*
 * Checks the side menu's entry titles, in order, on a phone-sized and a tablet-sized screen. Each
 * test builds MainActivity under its own screen qualifiers and compares the drawer adapter's
 * titles with a full expected list.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds and sets up MainActivity directly, without AppHost's start, so no backend or device
     * extras are involved. The titles come from the drawer's adapter rather than from drawn views,
     * so entries beyond the visible area count too.
     */
    private static List<String> menuTitles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MenuListItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * At 360dp wide the test expects the phone list of twelve entries, beginning with Menu.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneMenuListsTheSbsPhoneEntries() {
        assertEquals(java.util.Arrays.asList("Menu", "Find Businesses", "Recommended For You", "Startup Quiz", "Trends",
                "My List", "My Activity", "Email Newsletter", "Business Alerts", "Contact Us / Feedback",
                "Privacy / Terms of Use", "How It Works"), menuTitles());
    }

    /**
     * At 800dp wide the test expects the tablet list of sixteen entries, with dashboard, search
     * and app entries the phone list lacks.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletMenuListsTheSbsTabletEntries() {
        assertEquals(java.util.Arrays.asList("Find My Business", "Find Businesses", "Recommended For You", "Startup Quiz",
                "Trends", "My Dashboard", "My List", "Recent Searches", "Inquiry History", "Email Newsletter",
                "Business Alerts", "About Us", "Rate Our App", "Contact Us", "Privacy / Terms of Use",
                "How It Works"), menuTitles());
    }
}
