/*
 * Calls SearchClass's static request methods as the app does and checks the JSON they deliver.
 * Each call gets a callback from into(slot) that stores its response in replies[slot]. The test
 * then idles the app until the slots it needs are filled and reads the JSON. Every test runs
 * against a returning MainActivity started in start(), after the backend is prepared.
 */
package priteRex.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnefen.fboapps.AppHost;
import com.galnefen.fboapps.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchClass's calls as the app makes them, answered by the backend. */
@RunWith(RobolectricTestRunner.class)
public class SearchClassTest {

    private MainActivity activity;
    /**
     * Four slots, because the most requests a single test has in flight is four, in
     * countsAndSmartPicksStartNoNewRequestThreads.
     */
    private final JSONObject[] replies = new JSONObject[4];

    @Before
    public void start() {
        AppHost.backend();
        activity = AppHost.startReturning();
    }

    /**
     * Keeps only the response and ignores the success flag, so a slot counts as filled only once a
     * response object arrives.
     */
    private SearchClass.SearchClassCallback into(final int slot) {
        return new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                replies[slot] = response;
            }
        };
    }

    @Test
    public void filteredSearchReturnsOnlyMatchesAndTheCountAgrees() throws Exception {
        // The assertions below read these arguments as category 1 (Food & Beverage), a 0 to 50000
        // range and the state CA. The count call gets the same filters so both replies describe
        // the same set.
        SearchClass.getSearchResults(activity, "1", "0", "50000", "CA", "", "", "", "", into(0));
        SearchClass.getSearchCount(activity, activity, "1", "0", "50000", "CA", into(1));
        AppHost.idleUntil(() -> replies[0] != null && replies[1] != null);

        JSONArray results = replies[0].getJSONArray("results");
        assertTrue(results.length() > 0);
        for (int i = 0; i < results.length(); i++) {
            JSONObject franchise = results.getJSONObject(i);
            assertEquals("Food & Beverage", franchise.getString("category_name"));
            // MinCapital arrives formatted: "$45,000" is stripped to "45000", parsed as 45000 and
            // compared with the 50000 ceiling.
            assertTrue(Integer.parseInt(franchise.getString("MinCapital").replaceAll("[^0-9]", "")) <= 50000);
        }
        // franCount comes back as a string, so the result count is turned into one; three results
        // must give "3".
        assertEquals(String.valueOf(results.length()), replies[1].getString("franCount"));
    }

    /** Home Services but the excluded Tidynest has nothing in New York: widening keeps the category when it drops the state. */
    @Test
    public void anEmptySearchDropsTheStateBeforeTheCategory() throws Exception {
        // Category 3 in NY while excluding 10006 finds nothing. Widening drops NY but keeps the
        // category, so the only result left is 10007.
        SearchClass.getSearchResults(activity, "3", "0", "50000", "NY", "", "", "10006", "", into(0));
        AppHost.idleUntil(() -> replies[0] != null);

        JSONArray results = replies[0].getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals("10007", results.getJSONObject(0).getString("fbo_id"));
    }

    /** No franchise fits the quiz's answers, so even the broadest search of the quiz is empty. */
    @Test
    public void anEmptySearchWithNoFilterLeftAnswersItsEmptyResults() throws Exception {
        // The quiz is reported first because its reply carries the quiz_id. The search then passes
        // only that id, with every other filter empty.
        SearchClass.reportQuiz(activity, new JSONArray("[{\"question\":\"category\",\"answer\":\"2\"},"
                + "{\"question\":\"investment\",\"answer\":\"0-50000\"}]"), into(0));
        AppHost.idleUntil(() -> replies[0] != null);
        SearchClass.getSearchResults(activity, "", "", "", "", "", "", "", replies[0].getString("quiz_id"), into(1));
        AppHost.idleUntil(() -> replies[1] != null);

        assertEquals(0, replies[1].getJSONArray("results").length());
    }

    /** Counts and Smart Picks go through the class's one queue: they start no dispatcher threads of their own. */
    @Test
    public void countsAndSmartPicksStartNoNewRequestThreads() {
        // A first request runs before counting, so that dispatcher threads the queue starts on
        // first use are already in the baseline.
        SearchClass.getStates(activity, activity, into(0));
        AppHost.idleUntil(() -> replies[0] != null);
        long dispatchers = dispatchers();

        SearchClass.getSearchCount(activity, activity, "1", "0", "50000", "CA", into(1));
        SearchClass.getSmartPicksKeyword(activity, "pizza", "", into(2));
        SearchClass.getSmartPicksKeyword2(activity, "10001", "", "", into(3));
        AppHost.idleUntil(() -> replies[1] != null && replies[2] != null && replies[3] != null);
        assertEquals(dispatchers, dispatchers());
    }

    /**
     * Counts live threads whose class is Volley's NetworkDispatcher, by exact class name.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    @Test
    public void myListFetchFlagsAnUnknownIdForRemoval() throws Exception {
        // The ids are one comma-separated string. The known 10001 comes back as a result, and the
        // unknown 99999 comes back in "remove" as a one-element array.
        SearchClass.getMyListResults(activity, activity, "10001,99999", into(0));
        AppHost.idleUntil(() -> replies[0] != null);

        JSONArray results = replies[0].getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals("10001", results.getJSONObject(0).getString("fbo_id"));
        assertEquals("[\"99999\"]", replies[0].getJSONArray("remove").toString());
    }

    @Test
    public void ipLookupAnswersTheStateOfTheAddress() throws Exception {
        // The reply nests the location under "response", and the state is the lower-case
        // "pulse-region" value "tx".
        SearchClass.getIPLocation(activity, "192.0.2.10", activity, into(0));
        AppHost.idleUntil(() -> replies[0] != null);

        assertEquals("tx", replies[0].getJSONObject("response").getString("pulse-region"));
    }
}
