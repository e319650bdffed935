// Stands in for the app's backend: the franchise catalogue (searchservices_new.php,
// searchservices_num.php, return_visit.php, getLeadform.php, quiz answers) and, for the separate
// trends host, webservices/sbs_trends.php. Computed from data/catalog.json, the app's own states asset
// (src/main/assets/states) and the leads received (Leads).
package backend;

import static backend.Backend.*;

import java.util.*;
import java.util.stream.*;
import org.json.*;

final class Catalog {
    static List<JSONObject> categories, capital, states, all;
    static final Map<String, JSONObject> byId = new HashMap<>();
    private static final Map<String, Map<String, String>> quizzes = new HashMap<>();

    static void init() {
        JSONObject d = read("catalog.json");
        categories = list(d.optJSONArray("categories"));
        capital = list(d.optJSONArray("capital"));
        states = list(read("../../../src/main/assets/states").optJSONArray("results"));
        JSONArray keys = d.optJSONArray("franchise_keys"), rows = d.optJSONArray("franchises");
        all = new ArrayList<>();
        byId.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject f = new JSONObject();
            for (int k = 0; k < keys.length(); k++) put(f, keys.optString(k), rows.optJSONArray(i).optString(k));
            all.add(f);
            byId.put(id(f), f);
        }
        quizzes.clear();
    }

    static String id(JSONObject f) {
        return f.optString("fbo_id");
    }

    static boolean active(JSONObject f) {
        return f != null && f.optString("active").equals("yes");
    }

    static String name(List<JSONObject> from, String key, String value, String nameKey) {
        return from.stream().filter(o -> o.optString(key).equalsIgnoreCase(value)).map(o -> o.optString(nameKey)).findFirst().orElse("");
    }

    static String categoryName(String id) {
        return name(categories, "category_id", id, "category_name");
    }

    static String stateName(String code) {
        return name(states, "state_code", code, "state_name");
    }

    static boolean offered(JSONObject f, String state) {
        String s = "," + f.optString("states") + ",";
        return state.matches("0?") || s.equals(",ALL,") || s.contains("," + state.toUpperCase() + ",");
    }

    /** Requests this month: the data's figure plus the leads received. */
    static long current(JSONObject f) {
        return num(f.optString("leads")) + Leads.received(id(f));
    }

    static long gain(JSONObject f) {
        return current(f) - num(f.optString("leads_prev"));
    }

    static long helpedLastMonth() {
        return all.stream().mapToLong(f -> num(f.optString("leads_prev"))).sum();
    }

    static final Comparator<JSONObject> PICKS_FIRST = Comparator.comparing((JSONObject f) -> !f.optString("smart_pick").equals("true"))
            .thenComparing(f -> -current(f)).thenComparing(f -> f.optString("FranName"));

    /** The active ones of a list, sorted, at most n. */
    static List<JSONObject> top(Collection<JSONObject> from, Comparator<JSONObject> by, long n) {
        return from.stream().filter(Catalog::active).sorted(by).limit(n).toList();
    }

    static List<JSONObject> ids(List<String> ids) {
        return ids.stream().filter(byId::containsKey).map(byId::get).toList();
    }

    static JSONObject services(Map<String, String> q) {
        switch (arg(q, "name")) {
            case "category": return results(categories); // with the rate and voice-search words of each
            case "states": return results(states);
            case "get_search_values": return results(capital); // type capital and leadform alike
            case "fboid": return results(top(ids(csv(arg(q, "idlist"))), (a, b) -> 0, 100));
            case "leadclients": return results(similar(csv(arg(q, "rlist")), arg(q, "statecode")));
            case "userrecommendations2": return results(similar(Leads.franchisesOf(arg(q, "udid"),
                    yes(arg(q, "isLead")), yes(arg(q, "isCart"))), arg(q, "statecode")));
            case "searchresults2":
                if (q.containsKey("idlist")) return myList(csv(arg(q, "idlist")));
                if (arg(q, "groupBy").equalsIgnoreCase("CATEGORY")) return grouped(csv(arg(q, "rlist")), arg(q, "statecode"), num(arg(q, "limit_results")));
                if (yes(arg(q, "hot"))) return results(top(all, Comparator.comparing(f -> -current(f)), 6));
                return results(search(q));
            default: return obj("results", new JSONArray(), "error", "unknown name");
        }
    }

    /** Filters category, mincapital..maxcapital (on the cash required), statecode, suggest/keyword, excludelist, quiz_id. */
    static List<JSONObject> search(Map<String, String> query) {
        Map<String, String> q = new HashMap<>(query);
        quizzes.getOrDefault(arg(q, "quiz_id"), Map.of()).forEach((k, v) -> { if (arg(q, k).isEmpty()) q.put(k, v); });
        String cat = arg(q, "category"), state = arg(q, "statecode"), word = (arg(q, "suggest") + arg(q, "keyword")).toLowerCase();
        long min = num(arg(q, "mincapital")), max = num(arg(q, "maxcapital"));
        long top = max <= 0 || max >= 999999 ? Long.MAX_VALUE : max; // "0" and "999999" set no upper limit
        List<String> exclude = csv(arg(q, "excludelist"));
        String type = arg(q, "sorttype").toLowerCase();
        Comparator<JSONObject> by = type.matches("1|name") ? Comparator.comparing(f -> f.optString("FranName"))
                : type.matches("2|investment") ? Comparator.comparing(f -> num(f.optString("MinCapital")))
                : type.matches("3|established") ? Comparator.comparing(f -> num(f.optString("established"))) : PICKS_FIRST;
        return top(all, arg(q, "sortorder").toLowerCase().matches("2|desc") ? by.reversed() : by, 1000).stream().filter(f -> {
            long cash = num(f.optString("MinCapital"));
            return !exclude.contains(id(f)) && offered(f, state) && cash >= min && cash <= top && (cat.matches("0?") || cat.equals(f.optString("category_id")))
                    && (f.optString("FranName") + " " + f.optString("category_name")).toLowerCase().contains(word);
        }).toList();
    }

    static JSONObject count(Map<String, String> q) {
        int n = search(q).size();
        return obj("franCount", String.valueOf(n), "franPercent", String.valueOf(Math.round(100.0 * n / top(all, PICKS_FIRST, 1000).size())));
    }

    /** My List: unknown ids come back in "remove" (null when none), those no longer offered in "deleted". */
    static JSONObject myList(List<String> idlist) {
        JSONArray found = new JSONArray(), remove = new JSONArray(), deleted = new JSONArray();
        for (String i : idlist) {
            if (!byId.containsKey(i)) remove.put(i);
            else if (active(byId.get(i))) found.put(byId.get(i));
            else deleted.put(i);
        }
        return obj("results", found, "remove", remove.length() == 0 ? JSONObject.NULL : remove, "deleted", deleted);
    }

    /** Smart Picks stage 2: for each category of the picks, up to limit others of it. */
    static JSONObject grouped(List<String> picked, String state, long limit) {
        Set<String> cats = new LinkedHashSet<>();
        (picked.isEmpty() ? categories : ids(picked)).forEach(f -> cats.add(f.optString("category_id")));
        List<JSONObject> groups = new ArrayList<>();
        for (String c : cats) {
            List<JSONObject> fs = top(all, PICKS_FIRST, 1000).stream().filter(f -> c.equals(f.optString("category_id"))
                    && !picked.contains(id(f)) && offered(f, state)).limit(limit > 0 ? limit : 5).toList();
            if (!fs.isEmpty()) groups.add(obj("category", categoryName(c), "franchises", new JSONArray(fs)));
        }
        return results(groups);
    }

    /** Franchises in the categories of the given ones and offered in the state, else the most asked for. */
    static List<JSONObject> similar(List<String> like, String state) {
        List<String> cats = ids(like).stream().map(f -> f.optString("category_id")).toList();
        List<JSONObject> pool = all.stream().filter(f -> !like.contains(id(f)) && offered(f, state)).toList();
        List<JSONObject> out = top(pool, PICKS_FIRST, 1000).stream().filter(f -> cats.contains(f.optString("category_id"))).limit(10).toList();
        return out.isEmpty() ? top(pool, Comparator.comparing(f -> -current(f)), 10) : out;
    }

    /** Changes whenever the set of franchises on offer changes. */
    static String destinations() {
        return "d" + Integer.toHexString(top(all, PICKS_FIRST, 1000).stream().map(Catalog::id).sorted().collect(Collectors.joining()).hashCode());
    }

    static JSONObject returnVisit(Map<String, String> q) {
        String name = arg(q, "name"), type = arg(q, "type"), body, button;
        long n = num(arg(q, "cart_num")), inv = num(arg(q, "search_investment"));
        if (type.equals("cart")) {
            body = "You have " + Math.max(0, n) + (n == 1 ? " franchise" : " franchises") + " in My List. Would you like to request information?";
            button = "View My List";
        } else if (type.equals("lead")) {
            body = "Would you like to see franchises similar to the ones you asked about?";
            button = "See Recommendations";
        } else if (type.equals("search")) {
            String cat = categoryName(arg(q, "search_cat")), state = stateName(arg(q, "search_state"));
            body = "Pick up where you left off: " + (cat.isEmpty() ? "all" : cat) + " franchises" + (state.isEmpty() ? "" : " in " + state)
                    + (inv > 0 && inv < 999999 ? String.format(" up to $%,d", inv) : "") + ".";
            button = "Search Again";
        } else {
            body = "Answer three quick questions and see the franchises that fit your budget and your state.";
            button = "Start a Search";
        }
        return obj("destinations", destinations(), "title", "Welcome back" + (name.isEmpty() ? "!" : ", " + name + "!"), "body", body, "button", button);
    }

    static JSONObject trends() {
        Map<String, long[]> cats = new HashMap<>(); // category id -> {requests, gain}
        Map<String, JSONObject> gainer = new HashMap<>();
        for (JSONObject f : top(all, PICKS_FIRST, 1000)) {
            long[] v = cats.computeIfAbsent(f.optString("category_id"), k -> new long[2]);
            v[0] += current(f);
            v[1] += gain(f);
            gainer.merge(f.optString("category_id"), f, (a, b) -> gain(b) > gain(a) ? b : a);
        }
        long sum = Math.max(1, cats.values().stream().mapToLong(v -> v[0]).sum());
        JSONArray mostCats = new JSONArray(), gainCats = new JSONArray();
        cats.entrySet().stream().sorted(Comparator.comparing(e -> -e.getValue()[0])).limit(10).forEach(e -> mostCats.put(obj(
                "percent_current_leads", String.valueOf(Math.round(100.0 * e.getValue()[0] / sum)),
                "master_category_name", categoryName(e.getKey()), "master_category_id", e.getKey())));
        cats.entrySet().stream().sorted(Comparator.comparing(e -> -e.getValue()[1])).limit(4)
                .forEach(e -> gainCats.put(put(tile(gainer.get(e.getKey())), "master_category_name", categoryName(e.getKey()))));
        return obj("most_active_franchise", tiles(Comparator.comparing(f -> -current(f))), "biggest_gainner", tiles(Comparator.comparing(f -> -gain(f))),
                "most_active_categories", mostCats, "biggest_categories_gainer", gainCats,
                "recently_added_array", tiles(Comparator.comparing((JSONObject f) -> f.optString("added")).reversed()));
    }

    /** The trends host's logos are plain http, as TrendsFragment asks for them. */
    private static JSONObject tile(JSONObject f) {
        return obj("fbo_id", id(f), "FranName", f.optString("FranName"), "GraphicPath", BASE.substring("http://".length()) + "logos/", "GraphicFileName", f.optString("GraphicFileName"));
    }

    private static JSONArray tiles(Comparator<JSONObject> by) {
        return new JSONArray(top(all, by, 5).stream().map(Catalog::tile).toList());
    }

    /** Quiz answers [{"question":"category|investment|state","answer":id|"min-max"|code}] give a quiz_id for searches. */
    static JSONObject quiz(JSONArray answers) {
        Map<String, String> f = new HashMap<>();
        for (JSONObject a : list(answers)) {
            String[] answer = (a == null ? "" : a.optString("answer") + "-").split("-", -1);
            switch (a == null ? "" : a.optString("question")) {
                case "category": f.put("category", answer[0]); break;
                case "state": f.put("statecode", answer[0]); break;
                case "investment": f.put("mincapital", answer[0]); f.put("maxcapital", answer.length > 1 ? answer[1] : ""); break;
                default:
            }
        }
        quizzes.put("Q" + (quizzes.size() + 1), f);
        List<JSONObject> found = search(f);
        return obj("status", "ok", "quiz_id", "Q" + quizzes.size(), "count", String.valueOf(found.size()), "results", new JSONArray(found));
    }
}
