/*
 * Builds ordered lists of MenuListItem entries for a menu. Each list is chosen by a case-sensitive
 * app code such as "FO", "SBS" or "Cat", and it holds fixed titles and icon constants plus one
 * caller-supplied title, itemTitle. All four public builders follow the same pattern: point the
 * menuItems field at a new list, walk an if/else-if chain over the code, append entries in display
 * order, and return the field. Two builders also take an alerts string, and the phone variant of
 * those compares it to choose the alerts icon. The flags newletterNew, catLocked and voiceAB are
 * read from MainActivity.getActivity() during each build, so a list reflects those flags only as
 * they were when it was built and must be rebuilt to show a later change.
 */
package com.galnefen.fboapps;

import java.util.ArrayList;

/**
 * Keeps no state apart from the last list built. Any instance can serve any app code, and the
 * builders may be called in any order, because each one starts from a fresh list rather than
 * editing the previous one.
 */
public class Menus {

    /**
     * Points at the list most recently returned by any of the four builders. Each call gives it a
     * new list rather than clearing the old one, so a list handed out earlier keeps its entries
     * and is not affected by the next build. It is public, so outside code can read or replace it,
     * and it stays null until the first build runs.
     */
    public ArrayList<MenuListItem> menuItems;

    /**
     * Returns the tablet menu for menuAppCode, with itemTitle used unchanged as the title of the
     * entry that carries the menurecommendation icon. Codes are compared with equals, so matching
     * is case-sensitive and "fo" builds nothing. A code outside the chain returns an empty list,
     * not null, while a null code throws NullPointerException at the first equals. Entries whose
     * third argument is true pass 0 as their icon and head the groups, for example "Find My
     * Franchise", "My Dashboard" and "About Us".
     */
    public ArrayList<MenuListItem> getTabletMenu(String menuAppCode, String itemTitle) {

        // A new list on every call keeps entries from an earlier build from piling up. If the list
        // were reused, a second call would append a duplicate set after the first, and the very
        // first call would have no list to add to.
        menuItems = new ArrayList<>();

        // "FO" builds 19 entries in three groups. The first has six rows including its header, the
        // dashboard group has seven including the newsletter entry, and the About Us group has
        // six. The newsletter entry counts once whichever branch of the flag runs, so the total
        // does not depend on newletterNew.
        if (menuAppCode.equals("FO")) {

            // Group rows pass 0 where other entries pass an R.drawable constant. In all four
            // builders the third argument is true only on rows with icon 0, and every row with
            // icon 0 has a true third argument.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));

            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));

            menuItems.add(new MenuListItem("Hot Franchises", R.drawable.menuhotfranchises, false, false));

            // Second group header, at index 6 after the six rows of the first group (header, Find
            // Franchises, A-Z Directory, Franchise Quiz, Low Cost Franchises, Hot Franchises).
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // The caller's title goes in as given. Counting from the "My Dashboard" row at index
            // 6, it lands at index 9, after "My List" at 7 and "Recent Searches" at 8, and
            // "Inquiry History" follows at 10.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // newletterNew is read at build time. When it is true, the entry gets
            // menunewsletterwhite and true as its fourth argument; when it is false, it gets
            // menunewsletter and false. Exactly one newsletter entry is added either way, so
            // "Franchise Alerts" stays at index 12 and the later entries keep their indexes.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            // The third group keeps the same order in "FO", "FS" and "FCom" on this builder: Rate
            // Our App, Contact Us, Privacy / Terms of Use, Facebook, How It Works. "How It Works"
            // is the final entry, at index 18 in "FO".
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FG")) {

            // "FG" has the longest tablet list, 23 entries. The first group has ten rows including
            // its header, the dashboard group has seven, and the About Us group has six. "My
            // Dashboard" sits at index 10 and itemTitle at 13.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchises Under $10k", R.drawable.menufranunder10k, false, false));
            menuItems.add(new MenuListItem("Franchises Under $30k", R.drawable.menufranunder30k, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Home-Based Franchises", R.drawable.menuhomebased, false, false));
            menuItems.add(new MenuListItem("Food Franchises", R.drawable.menufoodfrans, false, false));
            menuItems.add(new MenuListItem("Mobile Franchises", R.drawable.menumobilefrans, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle sits at index 13 here, after "My List" at 11 and "Recent Searches" at 12,
            // with "Inquiry History" at 14 and the newsletter entry at 15.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // In this code both branches pass menunewsletterwhite, so the flag changes only the
            // fourth argument. The entry stays at index 15 in both cases.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, false));
            }
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FA")) {

            // "FA" has 15 entries and no newsletter entry, so newletterNew is never read for this
            // code. The first group has four rows, and "Franchise Alerts" comes right after
            // "Inquiry History", at index 9.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            // The dashboard group starts at index 4. itemTitle is at 7, between "Recent Searches"
            // at 6 and "Inquiry History" at 8.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCost")) {

            // "FCost" has 14 entries. It matches "FA" entry for entry except that there is no "A-Z
            // Directory", so every entry from "Franchise Quiz" onward sits one index earlier than
            // in "FA", for example itemTitle at 6 instead of 7.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("BFS")) {

            // "BFS" has the same size and shape as "FCost", 14 entries, but the header, search,
            // quiz and alerts rows carry business titles. The group headers stay at indexes 0, 3
            // and 9.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Business Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // The alerts title depends on the code in all four builders: "Business Alerts" for
            // "BFS", "FN" and "SBS", and "Franchise Alerts" for every other code that has an
            // alerts entry. Anything that matches entries by title has to allow for both
            // spellings.
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FS")) {

            // "FS" has 19 entries. The first group has six rows, including the two "Opportunities"
            // entries, and the code reads newletterNew the same way as "FO". "Franchise Quiz" sits
            // at index 2, and the "My Dashboard" header at 6.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Opportunities $25K-$100k", R.drawable.menuoppunder25, false, false));
            menuItems.add(new MenuListItem("Opportunities Under $50K", R.drawable.menuoppover25, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle sits at index 9, with "Inquiry History" at 10 and the newsletter entry at
            // 11.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // Same flag test as in "FO". The newsletter entry is always present at index 11, so
            // "Franchise Alerts" stays at 12 whichever branch runs.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCom")) {

            // "FCom" has 17 entries. It equals "FA" with a newsletter entry added after "Inquiry
            // History" and a "Facebook" entry added before "How It Works".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle sits at index 7 here, and the newsletter entry at 9.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FN")) {

            // "FN" has 15 entries and places "Franchise News" at index 1, ahead of the search
            // entry. The search entry therefore sits at index 2 here, where most other codes have
            // it at 1.
            menuItems.add(new MenuListItem("Find My Franchises", 0, true, false));
            menuItems.add(new MenuListItem("Franchise News", R.drawable.menunews, false, false));
            menuItems.add(new MenuListItem("Find Franchise", R.drawable.menuhomesearch, false, false));

            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            // Dashboard header at index 4, straight after the quiz at 3. itemTitle follows at 7
            // and the alerts entry at 9.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("SBS")) {
            // "SBS" has 16 entries and places itemTitle in the first group at index 2, right after
            // "Find Businesses". Every other code with a "My Dashboard" row puts itemTitle inside
            // the dashboard group instead.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Startup Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("Trends", R.drawable.menutrends, false, false));
            // The dashboard header is at index 5 here, because the first group also holds
            // itemTitle, "Startup Quiz" and "Trends".
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // Same flag test. It comes after "Inquiry History", so the newsletter entry sits at
            // index 9 and "Business Alerts" at 10.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("Cat")) {
            // "Cat" lists have no group rows and no itemTitle entry. On this builder both branches
            // add the same seven entries in the same order, so the tablet "Cat" list is identical
            // whether or not catLocked is set.
            if (!MainActivity.getActivity().catLocked) {
                // In the unlocked case "My List" comes first, at index 0, and "How It Works" ends
                // the list at index 6.
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

            } else if (MainActivity.getActivity().catLocked) {
                // The locked case also starts at index 0 with "My List". Seven entries are added,
                // the same as in the unlocked case.
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            }
        }
        // Returns the field itself, not a copy. Another call on the same instance points menuItems
        // at a new list and leaves this one unchanged.
        return menuItems;
    }

    /**
     * Phone counterpart of getTabletMenu, with the same case-sensitive matching, the same empty
     * list for an unknown code, and the same NullPointerException for a null code. Most codes here
     * show a single "My Activity" entry where the tablet shows "Recent Searches" and "Inquiry
     * History". They also add a "Feedback" entry and move itemTitle after the newsletter entry, so
     * an index taken from a tablet list does not carry over to the phone list for the same code.
     */
    public ArrayList<MenuListItem> getphoneMenu(String menuAppCode, String itemTitle) {

        // Passes the code to Logger before any branch runs, so the call happens even when the code
        // matches nothing and the list comes back empty.
        MainActivity.getActivity().Logger("Menu app=" + menuAppCode);
        menuItems = new ArrayList<>();

        // Phone "FO" has 19 entries. The first group has six rows with "Franchise Quiz" last at
        // index 5. The dashboard group has six: header, "My List", "My Activity", the newsletter
        // entry, itemTitle and alerts. The About Us group has seven.
        if (menuAppCode.equals("FO")) {

            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Hot Franchises", R.drawable.menuhotfranchises, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            // The dashboard header sits at index 6, and "My Activity" at 8.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));

            // The newsletter entry lands at index 9 whichever branch runs, which puts itemTitle at
            // 10 and "Franchise Alerts" at 11.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }

            // On phones itemTitle follows the newsletter entry in "FO", "FG", "FS" and "FCom",
            // unlike the tablet order, where it comes before "Inquiry History".
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            // Every phone list in both phone builders has this "Feedback" entry with menufeedback2
            // except "SBS", which has a single "Contact Us / Feedback" entry instead.
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FG")) {

            // Phone "FG" has no "Find Franchises" entry, so it has 22 entries against 23 on the
            // tablet. The first group runs from the header to "Franchise Quiz", nine rows at
            // indexes 0 to 8.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchises Under $10k", R.drawable.menufranunder10k, false, false));
            menuItems.add(new MenuListItem("Franchises Under $30k", R.drawable.menufranunder30k, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Home-Based Franchises", R.drawable.menuhomebased, false, false));
            menuItems.add(new MenuListItem("Food Franchises", R.drawable.menufoodfrans, false, false));
            menuItems.add(new MenuListItem("Mobile Franchises", R.drawable.menumobilefrans, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            // Dashboard header at index 9, with "My List" at 10 and "My Activity" at 11.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));

            // The newsletter entry sits at index 12, and both branches pass menunewsletterwhite,
            // so only the fourth argument follows the flag.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, false));
            }

            // itemTitle at index 13, directly before "Franchise Alerts" at 14.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            // A second Logger call in the middle of the build. It runs only for "FG" and does not
            // change the list.
            MainActivity.getActivity().Logger("Draw Menu 2");
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FA")) {

            // Phone "FA" has 15 entries and no newsletter entry. "A-Z Directory" comes after the
            // quiz, at index 3.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            // The dashboard header at index 4 is followed by "My List" at 5 and "My Activity" at
            // 6.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 7, directly after "My Activity", with "Franchise Alerts" at 8.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCost")) {
            // Phone "FCost" has 14 entries, or 15 when the voice entry below is added.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            // voiceAB is compared with equals against "B", so any other value, "b" included,
            // leaves out "Voice Search". When the entry is added, every later entry moves one
            // place later: "Franchise Quiz" goes from index 2 to 3 and itemTitle from 6 to 7. A
            // null voiceAB throws NullPointerException here.
            if (MainActivity.getActivity().voiceAB.equals("B")) {
                menuItems.add(new MenuListItem("Voice Search", R.drawable.menuvoice, false, false));
            }
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 6 without the voice entry, or 7 with it. "Franchise Alerts" comes
            // right after it.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("BFS")) {

            // Phone "BFS" has 14 entries, the same number as its tablet list. Here "My Activity"
            // replaces "Recent Searches", there is no "Inquiry History", and a "Feedback" entry
            // follows "Contact Us".
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Business Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 6, followed by "Business Alerts" at 7 and the "About Us" header
            // at 8.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FS")) {

            // Phone "FS" has 19 entries. The quiz moves to the end of the first group, at index 5,
            // whereas getTabletMenu puts it at index 2.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Opportunities $25K-$100k", R.drawable.menuoppunder25, false, false));
            menuItems.add(new MenuListItem("Opportunities Under $50K", R.drawable.menuoppover25, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 9, after "My Activity" at 8.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            // itemTitle at index 10, and "Franchise Alerts" at 11.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCom")) {

            // Phone "FCom" has 17 entries, the same count as its tablet list. "Facebook" stays
            // between "Privacy / Terms of Use" and "How It Works".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 7, which puts itemTitle at 8 and "Franchise
            // Alerts" at 9.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FN")) {

            // Phone "FN" has 15 entries and keeps "Franchise News" at index 1, ahead of "Find
            // Franchises" at 2.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Franchise News", R.drawable.menunews, false, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 7, directly before "Business Alerts" at 8. There is no newsletter
            // entry in this code.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("SBS")) {

            // Phone "SBS" has only one group row, titled "Menu", and no "My Dashboard", "About Us"
            // or "Rate Our App" entries. This gives 12 entries in all.
            menuItems.add(new MenuListItem("Menu", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            // As on tablets, itemTitle sits at index 2 right after "Find Businesses".
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Startup Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("Trends", R.drawable.menutrends, false, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 7, after "My List" at 5 and "My Activity" at 6.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            // "Business Alerts" at index 8, directly after the newsletter entry, because itemTitle
            // is already placed in the first group.
            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            // A single entry stands in for the separate "Contact Us" and "Feedback" entries of the
            // other phone lists.
            menuItems.add(new MenuListItem("Contact Us / Feedback", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("Cat")) {
            // The two phone "Cat" lists differ. Unlocked puts search, "My Activity" and itemTitle
            // at the top; locked puts "My List", an unlock entry and "Inquiry History" there
            // instead. Each has nine entries and no group rows.
            if (!MainActivity.getActivity().catLocked) {
                // The unlocked list starts with the search entry at index 0, and itemTitle follows
                // at 2.
                menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
                menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
                menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            } else if (MainActivity.getActivity().catLocked) {
                // The locked list has no itemTitle entry, so the caller's title is not shown in
                // this case.
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                // Apart from the newsletter entries, this is the only entry in this builder with
                // true as its fourth argument. It sits at index 1.
                menuItems.add(new MenuListItem("Unlock All Franchises", R.drawable.menucurrentlist, false, true));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            }
        }
        // Same return rule as getTabletMenu: the field itself, which stays unchanged until the
        // next build.
        return menuItems;
    }

    /**
     * Tablet builder that takes an alerts string alongside the code and title. For most codes it
     * produces the same entries as getTabletMenu, but the order differs in places; for example,
     * "FO" here has "Franchise Quiz" at index 2 rather than 3. Unknown codes give an empty list,
     * and a null code throws at the first equals.
     */
    public ArrayList<MenuListItem> gettabletmenuRedrawSwitch(String alerts, String menuAppCode, String itemTitle) {
        // Same reset as in the other builders, so entries from an earlier build cannot be carried
        // into this one.
        menuItems = new ArrayList<>();

        // "FO" has 19 entries, the same set as getTabletMenu's "FO", with the quiz moved ahead of
        // "A-Z Directory".
        if (menuAppCode.equals("FO")) {

            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));

            menuItems.add(new MenuListItem("Hot Franchises", R.drawable.menuhotfranchises, false, false));

            // The dashboard header sits at index 6, and itemTitle at 9.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));

            // Same newletterNew test. The entry sits at index 11 either way, so "Franchise Alerts"
            // stays at 12.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FG")) {

            // "FG" has 23 entries in exactly the same order as getTabletMenu's "FG".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchises Under $10k", R.drawable.menufranunder10k, false, false));
            menuItems.add(new MenuListItem("Franchises Under $30k", R.drawable.menufranunder30k, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Home-Based Franchises", R.drawable.menuhomebased, false, false));
            menuItems.add(new MenuListItem("Food Franchises", R.drawable.menufoodfrans, false, false));
            menuItems.add(new MenuListItem("Mobile Franchises", R.drawable.menumobilefrans, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // The newsletter entry sits at index 15. Both branches use the same icon, so the flag
            // changes only the fourth argument.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, false));
            }

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FA")) {

            menuItems = new ArrayList<MenuListItem>();
            // "FA" here has 14 entries and omits the "A-Z Directory" entry that getTabletMenu's
            // "FA" has. It therefore matches this builder's "FCost" entry for entry.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 6, between "Recent Searches" at 5 and "Inquiry History" at 7.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCost")) {

            // "FCost" has 14 entries, the same as getTabletMenu's "FCost".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("BFS")) {

            // "BFS" has 14 entries, the same as getTabletMenu's "BFS", with "Business Alerts" at
            // index 8.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Business Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));

            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FS")) {

            // "FS" has 19 entries. Here the quiz comes after the "Opportunities" entries, at index
            // 5, whereas getTabletMenu has it at index 2.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Opportunities $25K-$100k", R.drawable.menuoppunder25, false, false));
            menuItems.add(new MenuListItem("Opportunities Under $50K", R.drawable.menuoppover25, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 9, and the newsletter entry after "Inquiry History" at 11.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCom")) {

            // "FCom" has 17 entries, in the same order as getTabletMenu's "FCom".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // The newsletter entry sits at index 9 either way, so "Franchise Alerts" stays at 10.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }

            menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FN")) {

            // "FN" here uses business titles on the header, search and quiz rows, where
            // getTabletMenu uses franchise titles. Both lists still have 15 entries with the same
            // kind of entry at each index.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Franchise News", R.drawable.menunews, false, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Business Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 7, with "Business Alerts" at 9.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));

            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("SBS")) {
            // "SBS" has 16 entries, the same as getTabletMenu's "SBS", with itemTitle at index 2.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            menuItems.add(new MenuListItem("Startup Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("Trends", R.drawable.menutrends, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("Recent Searches", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
            // The newsletter entry sits at index 9, after "Inquiry History".
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }

            menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("Cat")) {
            // "Cat" here adds the same seven entries in either branch, as getTabletMenu does, so
            // catLocked does not change this list.
            if (!MainActivity.getActivity().catLocked) {
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

            } else if (MainActivity.getActivity().catLocked) {
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            }
        }
        // Same return rule as the other builders.
        return menuItems;
    }

    // "alertOn" shows the alerts entry with the active icon, "alertOff" with the normal one
    public ArrayList<MenuListItem> getphonemenuRedrawSwitch(String alerts, String menuAppCode, String itemTitle) {

        // Phone builder in which the alerts argument decides the alerts entry's icon. When neither
        // comparison holds, no alerts entry is added at all, so the list is one entry shorter and
        // everything after that spot moves one index earlier. The other entries follow
        // getphoneMenu closely but not exactly; for example, "FO" here has "Franchise Quiz" at
        // index 2 rather than 5.
        menuItems = new ArrayList<MenuListItem>();
        // "FO" has 19 entries with the alerts entry and 18 without.
        if (menuAppCode.equals("FO")) {
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Hot Franchises", R.drawable.menuhotfranchises, false, false));
            // The dashboard header sits at index 6 because the first group still has six rows.
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 9 either way.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            // The menuIsNew value goes only to Logger and does not decide any entry.
            MainActivity.getActivity().Logger("Redraw menuIsNew=" + MainActivity.getActivity().menuIsNew);

            // itemTitle at index 10. The alerts entry follows at 11 when it is added.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            // Both branches use the title "Franchise Alerts" and false as the fourth argument;
            // only the icon constant depends on alerts.
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FG")) {

            // Phone "FG" here includes "Find Franchises" at index 1, unlike getphoneMenu's "FG".
            // It has 23 entries with alerts and 22 without.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchises Under $10k", R.drawable.menufranunder10k, false, false));
            menuItems.add(new MenuListItem("Franchises Under $30k", R.drawable.menufranunder30k, false, false));
            menuItems.add(new MenuListItem("Low Cost Franchises", R.drawable.menulowcost, false, false));
            menuItems.add(new MenuListItem("Home-Based Franchises", R.drawable.menuhomebased, false, false));
            menuItems.add(new MenuListItem("Food Franchises", R.drawable.menufoodfrans, false, false));
            menuItems.add(new MenuListItem("Mobile Franchises", R.drawable.menumobilefrans, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 13, and both branches pass the same icon.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, false));
            }

            // itemTitle at index 14. The alerts entry, when added, is at 15.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            // These two Logger calls report the alerts argument and a marker, and they leave the
            // list unchanged.
            MainActivity.getActivity().Logger("type alert=" + alerts);
            MainActivity.getActivity().Logger("Draw Menu 3 ");
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }
            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FA")) {

            // Phone "FA" has no "A-Z Directory" here, unlike getphoneMenu's "FA". It has 14
            // entries with alerts and 13 without.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 6, directly before the alerts entry at 7.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCost")) {

            // "FCost" has 13 fixed entries, plus the optional voice entry and the alerts entry,
            // for up to 15.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            // Here the voice entry comes after the quiz, at index 3, whereas getphoneMenu places
            // it before the quiz at index 2. It uses the same equals test on voiceAB.
            if (MainActivity.getActivity().voiceAB.equals("B")) {
                menuItems.add(new MenuListItem("Voice Search", R.drawable.menuvoice, false, false));
            }
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // itemTitle at index 6 without the voice entry and 7 with it. The alerts entry, if
            // any, comes next.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("BFS")) {

            // "BFS" has 14 entries with alerts and 13 without. The alerts entry sits at index 7.
            menuItems.add(new MenuListItem("Find My Business", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Business Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            // In this code both branches use the title "Business Alerts"; only the icon follows
            // alerts.
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FS")) {

            // "FS" has 19 entries with alerts, in the same order as getphoneMenu's "FS".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Opportunities $25K-$100k", R.drawable.menuoppunder25, false, false));
            menuItems.add(new MenuListItem("Opportunities Under $50K", R.drawable.menuoppover25, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            // itemTitle at index 10, after the newsletter entry at 9, with the alerts entry at 11
            // when present.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FCom")) {

            // "FCom" has 17 entries with alerts, in the same order as getphoneMenu's "FCom".
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("A-Z Directory", R.drawable.menudirectory, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));

            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            // itemTitle at index 8, and the alerts entry at 9.
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("Facebook", R.drawable.menufacebook, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("FN")) {

            // "FN" has 15 entries with alerts, in the same order as getphoneMenu's "FN". The
            // alerts entry sits at index 8.
            menuItems.add(new MenuListItem("Find My Franchise", 0, true, false));
            menuItems.add(new MenuListItem("Franchise News", R.drawable.menunews, false, false));
            menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem("Franchise Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("My Dashboard", 0, true, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            // Business wording again; a missing alerts entry leaves 14 entries ending with "How It
            // Works" at index 13.
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            }

            menuItems.add(new MenuListItem("About Us", 0, true, false));
            menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
            menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("SBS")) {
            // "SBS" has 12 entries with alerts and 11 without. Unlike the other codes with a
            // newsletter entry, where itemTitle sits between the two, the alerts entry here
            // follows the newsletter entry directly, at index 8.
            menuItems.add(new MenuListItem("Menu", 0, true, false));
            menuItems.add(new MenuListItem("Find Businesses", R.drawable.menuhomesearch, false, false));
            menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));

            menuItems.add(new MenuListItem("Startup Quiz", R.drawable.menuquiz, false, false));
            menuItems.add(new MenuListItem("Trends", R.drawable.menutrends, false, false));
            menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
            menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
            // The newsletter entry sits at index 7.
            if (MainActivity.getActivity().newletterNew) {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletterwhite, false, true));
            } else {
                menuItems.add(new MenuListItem("Email Newsletter", R.drawable.menunewsletter, false, false));
            }
            if (alerts == "alertOn") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualertsactive, false, false));
            } else if (alerts == "alertOff") {
                menuItems.add(new MenuListItem("Business Alerts", R.drawable.menualerts, false, false));
            }

            // The combined contact entry stands in for the separate "Contact Us" and "Feedback"
            // entries. It sits at index 9 when the alerts entry is present and at 8 when it is
            // not.
            menuItems.add(new MenuListItem("Contact Us / Feedback", R.drawable.menuaboutus, false, false));
            menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
            menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));

        } else if (menuAppCode.equals("Cat")) {
            // Both "Cat" branches add nine entries with alerts and eight without. The alerts entry
            // sits at index 3 in each branch.
            if (!MainActivity.getActivity().catLocked) {
                menuItems.add(new MenuListItem("Find Franchises", R.drawable.menuhomesearch, false, false));
                menuItems.add(new MenuListItem("My Activity", R.drawable.menurecentsearch, false, false));
                menuItems.add(new MenuListItem(itemTitle, R.drawable.menurecommendation, false, false));
                // The alerts test is repeated inside each catLocked branch, so the icon choice
                // behaves the same whether or not the list is locked.
                if (alerts == "alertOn") {
                    menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
                } else if (alerts == "alertOff") {
                    menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                }
                // With no alerts entry, "Rate Our App" moves up from index 4 to 3.
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            } else if (MainActivity.getActivity().catLocked) {
                // The locked list again has no itemTitle entry; its first three rows are "My
                // List", the unlock entry and "Inquiry History".
                menuItems.add(new MenuListItem("My List", R.drawable.menucurrentlist, false, false));
                // The unlock entry keeps true as its fourth argument, as the newsletter entry does
                // when newletterNew is set.
                menuItems.add(new MenuListItem("Unlock All Franchises", R.drawable.unlock, false, true));
                menuItems.add(new MenuListItem("Inquiry History", R.drawable.menuinqueryhistory, false, false));
                if (alerts == "alertOn") {
                    menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualertsactive, false, false));
                } else if (alerts == "alertOff") {
                    menuItems.add(new MenuListItem("Franchise Alerts", R.drawable.menualerts, false, false));
                }
                menuItems.add(new MenuListItem("Rate Our App", R.drawable.menufeedback, false, false));
                menuItems.add(new MenuListItem("Contact Us", R.drawable.menuaboutus, false, false));
                menuItems.add(new MenuListItem("Feedback", R.drawable.menufeedback2, false, false));
                menuItems.add(new MenuListItem("Privacy / Terms of Use", R.drawable.menuprivacy, false, false));
                menuItems.add(new MenuListItem("How It Works", R.drawable.menututorial, false, false));
            }

        }

        // Returns the field's current list, which stays unchanged until the next call to any
        // builder on this instance.
        return menuItems;

    }
}
