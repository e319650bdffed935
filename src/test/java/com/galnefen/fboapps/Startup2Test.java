/*
 * Checks the return-visit prompt. A first session is left with two franchises in My List and
 * finished, a second returning start shows Startup2 with the count 2, and its submit button opens
 * My List listing both names.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import priteRex.Fragments.MyListFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Startup2Test {

    @Test
    public void theReturnVisitPromptsYesOpensMyListWhenTheCartHasItems() {
        MainActivity first = LeadFormFragmentTest.returning("A", "10001", "10002");
        // The first activity is finished so that the second start is a new activity that sees only
        // what the first session left behind.
        first.finish();

        MainActivity activity = AppHost.startReturning();
        Startup2 prompt = LeadFormFragmentTest.waitFor(activity, Startup2.class);
        // The prompt fills in after it appears, so the wait is for the button text before the
        // message is asserted.
        AppHost.idleUntil(() -> LeadFormFragmentTest.texts(prompt).contains("View My List"));
        assertTrue(LeadFormFragmentTest.texts(prompt).contains("You have 2 franchises in My List. Would you like to request information?"));

        AppHost.click(prompt.getView().findViewById(R.id.submitBtn));
        MyListFragment myList = LeadFormFragmentTest.waitFor(activity, MyListFragment.class);
        AppHost.idleUntil(() -> LeadFormFragmentTest.texts(myList).containsAll(java.util.Arrays.asList("Daybreak Bagel Co", "Pepper  Pine Pizza")));
    }
}
