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
    private final JSONObject[] replies = new JSONObject[2];

    @Before
    public void start() {
        AppHost.backend();
        activity = AppHost.startReturning();
    }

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
        SearchClass.getSearchResults(activity, "1", "0", "50000", "CA", "", "", "", "", into(0));
        SearchClass.getSearchCount(activity, activity, "1", "0", "50000", "CA", into(1));
        AppHost.idleUntil(() -> replies[0] != null && replies[1] != null);

        JSONArray results = replies[0].getJSONArray("results");
        assertTrue(results.length() > 0);
        for (int i = 0; i < results.length(); i++) {
            JSONObject franchise = results.getJSONObject(i);
            assertEquals("Food & Beverage", franchise.getString("category_name"));
            assertTrue(Integer.parseInt(franchise.getString("MinCapital").replaceAll("[^0-9]", "")) <= 50000);
        }
        assertEquals(String.valueOf(results.length()), replies[1].getString("franCount"));
    }

    @Test
    public void myListFetchFlagsAnUnknownIdForRemoval() throws Exception {
        SearchClass.getMyListResults(activity, activity, "10001,99999", into(0));
        AppHost.idleUntil(() -> replies[0] != null);

        JSONArray results = replies[0].getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals("10001", results.getJSONObject(0).getString("fbo_id"));
        assertEquals("[\"99999\"]", replies[0].getJSONArray("remove").toString());
    }

    @Test
    public void ipLookupAnswersTheStateOfTheAddress() throws Exception {
        SearchClass.getIPLocation(activity, "192.0.2.10", activity, into(0));
        AppHost.idleUntil(() -> replies[0] != null);

        assertEquals("tx", replies[0].getJSONObject("response").getString("pulse-region"));
    }
}
