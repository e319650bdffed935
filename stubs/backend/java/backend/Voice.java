// Stands in for the api.ai (Dialogflow v1) query service that TalkSearch calls through ai.api's
// AIDataService: POST <apiai_url>query?v=20150910&sessionId=<id> with {"query":["text"],...},
// answered in the v1 shape. A state, a category and an amount are matched by keywords in the text
// and kept per sessionId; once all three are known the intent is see_results, with fulfillment
// data {"output":"cat,min,max,state"}.
package backend;

import static backend.Backend.*;

import java.util.*;
import org.json.*;

/**
 * Matching runs in a fixed order: query normalizes the text, works out which slot is due next
 * (state, then category, then investment), and takes whatever state, category or amount the words
 * hold. If nothing matches, a greeting resets the session, while help or a repeated miss gets its
 * own fallback intent. Two misses in a row give default_fallback. The session map is shared static
 * state that init empties, and a session is dropped as soon as see_results is sent.
 */
final class Voice {
    private static final class Slots {
        String state = "", cat = "", min = "", max = "";
        int misses;
    }

    private static final Map<String, Slots> sessions = new HashMap<>();
    private static final List<String> ONES = List.of("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen");
    private static final List<String> TENS = List.of("", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety");
    private static final String ANY = ".* (any|all|anything|everything|whatever|no preference|doesn t matter|no limit) .*";
    private static final Map<String, String> ASK = Map.of("state", "In what state are you looking to buy a franchise?",
            "category", "What type of franchise are you interested in? Say help to see the categories.",
            "investment", "How much do you have available to invest?");
    private static final Map<String, String> SORRY = Map.of(
            "state", "Sorry, I did not catch the state. Please say the name of a state, like California or Texas.",
            "category", "Sorry, we have no franchises of that kind. Say help to see the categories, or say one like food or fitness.",
            "investment", "Sorry, I did not catch the amount. Please say how much you can invest, like fifty thousand dollars.");

    static void init() {
        sessions.clear();
    }

    static JSONObject query(Map<String, String> q, String body) throws JSONException {
        JSONObject req = new JSONObject(body.isBlank() ? "{}" : body);
        String text = req.optJSONArray("query") != null ? req.optJSONArray("query").optString(0) : req.optString("query", arg(q, "query"));
        String session = req.optString("sessionId", arg(q, "sessionId"));
        Slots s = sessions.computeIfAbsent(session, k -> new Slots());
        String t = " " + text.toLowerCase().replaceAll("(\\d),(\\d)", "$1$2").replaceAll("[^a-z0-9]+", " ").trim() + " ";
        String expect = s.state.isEmpty() ? "state" : s.cat.isEmpty() ? "category" : "investment";

        String state = findState(t), cat = findCategory(t);
        if (cat.isEmpty() && expect.equals("category") && t.matches(ANY)) cat = "0";
        long amount = amount(t);
        JSONObject level = amount >= 1000 ? level(amount) : expect.equals("investment") && t.matches(ANY)
                ? obj("min_value", "0", "max_value", "0", "display_value", "any amount") : null;

        if (state.isEmpty() && cat.isEmpty() && level == null) {
            boolean help = t.matches(".* (help|categories|category|options|list|kinds|types) .*");
            if (!help && t.matches(".* (start over|restart|start again|new search|begin|hello|hi|hey|start) .*")) {
                sessions.remove(session);
                return answer(session, text, "start_app", "Let's find your franchise. " + ASK.get("state"), "no", new Slots());
            }
            String showCat = expect.equals("category") ? "yes" : "no";
            if (help && expect.equals("category"))
                return answer(session, text, "category_search_fallback", "Here are the categories. Say the one you like.", "yes", s);
            if (++s.misses >= 2)
                return answer(session, text, "default_fallback", "Sorry, I still did not understand. " + ASK.get(expect), showCat, s);
            return answer(session, text, expect + "_search_fallback", SORRY.get(expect), showCat, s);
        }

        s.misses = 0;
        String said = "";
        if (!state.isEmpty()) {
            s.state = state;
            said += "Great, " + Catalog.stateName(state) + ". ";
        }
        if (!cat.isEmpty()) {
            s.cat = cat;
            said += cat.equals("0") ? "All categories. " : Catalog.categoryName(cat) + ", good choice. ";
        }
        if (level != null) {
            s.min = level.optString("min_value");
            s.max = level.optString("max_value");
            said += "Investment: " + level.optString("display_value") + ". ";
        }
        if (!s.state.isEmpty() && !s.cat.isEmpty() && !s.min.isEmpty()) {
            sessions.remove(session);
            String what = s.cat.equals("0") ? "franchises" : Catalog.categoryName(s.cat) + " franchises";
            return answer(session, text, "see_results", said + "Here are the " + what + " in " + Catalog.stateName(s.state) + ".",
                    obj("output", s.cat + "," + s.min + "," + s.max + "," + s.state, "show_cat", "no"), s);
        }
        boolean answered = expect.equals("state") ? !state.isEmpty() : expect.equals("category") ? !cat.isEmpty() : level != null;
        String intent = answered ? expect : !state.isEmpty() ? "state" : !cat.isEmpty() ? "category" : "investment";
        return answer(session, text, intent + "_search", said + ASK.get(s.state.isEmpty() ? "state" : s.cat.isEmpty() ? "category" : "investment"), "no", s);
    }

    static String findState(String t) {
        if (t.matches(".* washington d ?c .*")) return "DC";
        return Catalog.states.stream().sorted(Comparator.comparing(o -> -o.optString("state_name").length())) // West Virginia before Virginia
                .filter(o -> t.contains(" " + o.optString("state_name").toLowerCase() + " ")).map(o -> o.optString("state_code")).findFirst().orElse("");
    }

    static String findCategory(String t) {
        for (JSONObject c : Catalog.categories)
            for (String w : c.optString("words").split(" ")) if (t.contains(" " + w + " ")) return c.optString("category_id");
        return "";
    }

    /** The largest amount said in words or digits ("fifty thousand", "$50,000", "50k"), or -1. */
    static long amount(String t) {
        String[] w = (t.trim() + " .").split(" ");
        long best = -1, total = 0, cur = 0;
        boolean in = false;
        for (int i = 0; i < w.length; i++) {
            String x = w[i], next = i + 1 < w.length ? w[i + 1] : "";
            long v = ONES.contains(x) ? ONES.indexOf(x) : TENS.indexOf(x) >= 2 ? TENS.indexOf(x) * 10
                    : x.matches("\\d{1,12}k?") ? Long.parseLong(x.replace("k", "")) * (x.endsWith("k") ? 1000 : 1)
                    : x.matches("an?") && next.matches("hundred|thousand|million") ? 1 : -1;
            if (v >= 0) {
                cur += v;
                in = true;
            } else if (in && x.equals("hundred")) {
                cur *= 100;
            } else if (in && x.matches("thousand|grand|k|million")) {
                total += cur * (x.equals("million") ? 1000000 : 1000);
                cur = 0;
            } else if (!(in && x.equals("and"))) {
                if (in) best = Math.max(best, total + cur);
                total = cur = 0;
                in = false;
            }
        }
        return best;
    }

    /** The search form's investment level holding the amount (the top one for more). */
    static JSONObject level(long amount) {
        return Catalog.capital.stream().filter(l -> amount <= num(l.optString("max_value"))).findFirst()
                .orElse(Catalog.capital.get(Catalog.capital.size() - 1));
    }

    private static JSONObject answer(String session, String text, String intent, String speech, Object data, Slots s) {
        JSONObject result = obj("source", "agent", "resolvedQuery", text, "action", intent, "actionIncomplete", !intent.equals("see_results"),
                "parameters", obj("state", s.state, "category", s.cat, "min", s.min, "max", s.max),
                "metadata", obj("intentId", intent, "intentName", intent, "webhookUsed", "false"),
                "fulfillment", obj("speech", speech, "displayText", speech, "data", data instanceof JSONObject ? data : obj("show_cat", data)));
        // The status here is always code 200 with errorType success, and lang is always "en",
        // whatever the request holds. api.ai instead echoes the request's language and reports bad
        // or unauthorized requests with error codes such as 400 or 401.
        return obj("id", UUID.randomUUID().toString(), "lang", "en", "sessionId", session, "result", result, "status", obj("code", 200, "errorType", "success"));
    }
}
