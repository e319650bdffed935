// Stands in for the geo lookup service ZenreNorSDK calls (Digital Element's GEO and NetAcuity API:
// paths geo and netacuity, answering its "pulse-" fields), for the IP lookup of
// SearchClass.getIPLocation (webservice/query?u=key&ip=, the same answer) and for Google's
// Geocoding API (reverse geocoding, maps/api/geocode/json?latlng=). The state comes from a small
// table of state boxes and IP prefixes in data/geo.json.
package backend;

import static backend.Backend.*;

import java.util.*;
import org.json.*;

final class Geo {
    private static JSONObject data;

    static void init() {
        data = read("geo.json");
    }

    /** The first box holding the point: code, name, city, postal, area, metro, gmt, region code, lat1, lat2, lon1, lon2. */
    static JSONArray box(Double lat, Double lon) {
        JSONArray boxes = data.optJSONArray("boxes");
        for (int i = 0; lat != null && lon != null && i < boxes.length(); i++) {
            JSONArray b = boxes.optJSONArray(i);
            if (lat >= b.optDouble(8) && lat <= b.optDouble(9) && lon >= b.optDouble(10) && lon <= b.optDouble(11)) return b;
        }
        return null;
    }

    /** The IP's state from the prefix table; any other IP (or none) gives the default state. */
    static JSONArray byIp(String ip) {
        String code = data.optString("default_state");
        for (Iterator<String> it = data.optJSONObject("ips").keys(); it.hasNext(); ) {
            String prefix = it.next();
            if (ip.startsWith(prefix)) code = data.optJSONObject("ips").optString(prefix);
        }
        JSONArray boxes = data.optJSONArray("boxes");
        for (int i = 0; i < boxes.length(); i++) if (boxes.optJSONArray(i).optString(0).equals(code)) return boxes.optJSONArray(i);
        return boxes.optJSONArray(0);
    }

    private static Double coordinate(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return d == 0 || Double.isNaN(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JSONObject describe(JSONArray b) {
        return obj("response", obj("pulse-area-codes", b.optString(4), "pulse-city", b.optString(2).toLowerCase(), "pulse-city-code", b.optString(5),
                "pulse-continent-code", "6", "pulse-country", "usa", "pulse-country-code", "840", "pulse-gmt-offset", b.optString(6),
                "pulse-metro-code", b.optString(5), "pulse-postal-code", b.optString(3), "pulse-region", b.optString(0).toLowerCase(),
                "pulse-region-code", b.optString(7), "pulse-two-letter-country", "us"));
    }

    /** geo?key=&lat=&lon=&ip= and netacuity?key=: the box holding the coordinates, else the ip's state. */
    static JSONObject geo(Map<String, String> q) {
        if (arg(q, "key").isEmpty()) return obj("error", "a key is required");
        JSONArray b = box(coordinate(arg(q, "lat")), coordinate(arg(q, "lon")));
        return describe(b != null ? b : byIp(arg(q, "ip")));
    }

    /** Google's shape: one result whose administrative_area_level_1 is the state. */
    static JSONObject reverse(Map<String, String> q) {
        // The key is never checked here, unlike Google's Geocoding API, which answers
        // REQUEST_DENIED without a valid key; Google also often gives several results, where this
        // stub gives at most one.
        String[] ll = (arg(q, "latlng") + ",x").split(",");
        JSONArray b = box(coordinate(ll[0]), coordinate(ll[1]));
        if (b == null) return obj("status", coordinate(ll[0]) == null || coordinate(ll[1]) == null ? "INVALID_REQUEST" : "ZERO_RESULTS", "results", new JSONArray());
        JSONArray parts = new JSONArray().put(part(b.optString(2), b.optString(2), "locality", "political"))
                .put(part(b.optString(1), b.optString(0), "administrative_area_level_1", "political"))
                .put(part("United States", "US", "country", "political")).put(part(b.optString(3), b.optString(3), "postal_code"));
        return obj("status", "OK", "results", new JSONArray().put(obj("address_components", parts,
                "formatted_address", b.optString(2) + ", " + b.optString(0) + " " + b.optString(3) + ", USA", "types", new JSONArray().put("locality"))));
    }

    private static JSONObject part(String name, String shortName, String... types) {
        return obj("long_name", name, "short_name", shortName, "types", new JSONArray(Arrays.asList(types)));
    }
}
