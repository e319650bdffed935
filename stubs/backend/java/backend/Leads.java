// Stands in for the app's backend: what the app sends in, kept in memory. My List sync (cart.php),
// lead validation (form-validator.php) and submission (leadmanagement2.php: per franchise success,
// duplicate for an e-mail that already asked it, or fail), addressCheck.php, personalize.php,
// newsletter.php, device_ip_dataservices.php, feedback.php and alerts.php (per push token).
package backend;

import static backend.Backend.*;

import java.util.*;
import org.json.*;

final class Leads {
    private static final List<Map<String, String>> leads = new ArrayList<>();
    private static final Map<String, Set<String>> carts = new HashMap<>();      // session id -> fbo ids
    private static final Map<String, String> cartOwner = new HashMap<>();       // session id -> udid
    private static final Set<String> subscribers = new TreeSet<>();
    private static final Map<String, String> alertStatus = new HashMap<>();     // token -> A / I
    private static final Map<String, List<JSONObject>> alerts = new HashMap<>();
    private static int nextLead, nextAlert;

    static void init() {
        for (Map<?, ?> m : List.of(carts, cartOwner, alertStatus, alerts)) m.clear();
        leads.clear();
        subscribers.clear();
        nextLead = 5001;
        nextAlert = 1;
    }

    static long received(String fboId) {
        return leads.stream().filter(l -> l.get("fbo_id").equals(fboId)).count();
    }

    /** What a device asked about (leads) and saved (its carts). */
    static List<String> franchisesOf(String udid, boolean lead, boolean cart) {
        Set<String> out = new LinkedHashSet<>();
        if (lead) leads.stream().filter(l -> l.get("udid").equals(udid)).forEach(l -> out.add(l.get("fbo_id")));
        if (cart) carts.forEach((s, ids) -> { if (udid.equals(cartOwner.get(s))) out.addAll(ids); });
        return new ArrayList<>(out);
    }

    static JSONObject cart(Map<String, String> q) {
        String type = arg(q, "type"), session = arg(q, "session_id"), id = arg(q, "fbo_id");
        if (session.isEmpty() || id.isEmpty()) return error("session_id and fbo_id are required");
        Set<String> cart = carts.computeIfAbsent(session, k -> new LinkedHashSet<>());
        if (type.equals("add")) {
            cart.add(id);
            if (!arg(q, "udid").isEmpty()) cartOwner.put(session, arg(q, "udid"));
        } else if (type.matches("delete2?") || type.equals("lead") && arg(q, "status").equals("Lead")) {
            cart.remove(id); // a franchise that got the lead leaves the list; Lead_Fail keeps it
        } else if (!type.equals("lead")) {
            return error("unknown type " + type);
        }
        return obj("status", "ok", "type", type, "session_id", session, "count", String.valueOf(cart.size()), "fbo_ids", new JSONArray(cart));
    }

    static JSONObject error(String message) {
        return obj("status", "error", "message", message);
    }

    static boolean email(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    /** What is wrong with a lead form, or null. */
    static String problem(Map<String, String> q) {
        boolean us = arg(q, "country").toLowerCase().matches("|us|usa|united states.*");
        if (arg(q, "firstname").isEmpty()) return "Please enter your first name.";
        if (arg(q, "lastname").isEmpty()) return "Please enter your last name.";
        if (arg(q, "email").isEmpty()) return "Please enter your e-mail address.";
        if (!email(arg(q, "email"))) return "Please enter a valid e-mail address.";
        if (us ? !arg(q, "zipcode").matches("\\d{5}(-\\d{4})?") : arg(q, "zipcode").isEmpty()) return "Please enter a valid zip code.";
        if (arg(q, "phone").replaceAll("\\D", "").length() < 10) return "Please enter a phone number with area code.";
        if (num(arg(q, "investment")) <= 0) return "Please choose the amount you can invest.";
        if (csv(arg(q, "fbolist")).isEmpty()) return "Please choose at least one franchise.";
        return null;
    }

    static JSONObject validate(Map<String, String> q) {
        String p = problem(q);
        return p == null ? obj("status", "success") : error(p);
    }

    static JSONObject submit(Map<String, String> q) {
        String p = problem(q);
        if (p != null) return put(error(p), "lead_id", "", "franchises", new JSONArray());
        String leadId = String.valueOf(nextLead++), mail = arg(q, "email").toLowerCase();
        JSONArray items = new JSONArray();
        int sent = 0;
        for (String id : csv(arg(q, "fbolist"))) {
            JSONObject f = Catalog.byId.getOrDefault(id, obj("fbo_id", id, "FranName", id));
            String status = "fail", message;
            if (!Catalog.active(f)) message = "This franchise is no longer taking requests.";
            else if (leads.stream().anyMatch(l -> l.get("email").equals(mail) && l.get("fbo_id").equals(id))) {
                status = "duplicate";
                message = "You already requested information from this franchise.";
            } else if (num(arg(q, "investment")) < num(f.optString("MinCapital")))
                message = "Your investment level is below the " + f.optString("MinCapital") + " this franchise requires.";
            else {
                status = "success";
                message = "Your request was sent.";
                sent++;
                leads.add(Map.of("lead_id", leadId, "email", mail, "fbo_id", id, "udid", arg(q, "udid")));
            }
            String rate = Catalog.categories.stream().filter(c -> c.optString("category_id").equals(f.optString("category_id")))
                    .map(c -> c.optString("rate")).findFirst().orElse("0");
            items.put(obj("fbo_id", id, "site_id", f.optString("site_id"), "franname", f.optString("FranName"),
                    "investment_level", f.optString("MinCapital"), "rate", rate, "status", status, "message", message));
        }
        if (yes(arg(q, "newsletter"))) subscribers.add(mail);
        String message = "Thank you, " + arg(q, "firstname") + "! " + (sent == 0 ? "No new request was sent; see each franchise below."
                : "Your request was sent to " + sent + (sent == 1 ? " franchise." : " franchises."));
        return obj("status", "success", "message", message, "lead_id", leadId, "franchises", items);
    }

    /** Franchises asking $250,000 or more in cash pre-qualify buyers, so they need an address. */
    static JSONObject addressCheck(Map<String, String> q) {
        JSONArray need = new JSONArray();
        Catalog.ids(csv(arg(q, "fbolist"))).stream().filter(f -> num(f.optString("MinCapital")) >= 250000).forEach(f -> need.put(Catalog.id(f)));
        return obj("address_required", need.length() > 0 ? "yes" : "no", "fbo_ids", need);
    }

    /** personalize.php and device_ip_dataservices.php. */
    static JSONObject device(Map<String, String> q) {
        if (arg(q, "udid").isEmpty()) return error("udid is required");
        return arg(q, "email").isEmpty() || email(arg(q, "email")) ? obj("status", "ok") : error("Please enter a valid e-mail address.");
    }

    static JSONObject newsletter(Map<String, String> q) {
        String mail = arg(q, "email").toLowerCase();
        if (!email(mail)) return error("Please enter a valid e-mail address.");
        if (yes(arg(q, "unsubscribe")))
            return obj("status", "ok", "message", subscribers.remove(mail) ? "You have been unsubscribed." : "That address was not subscribed.");
        return obj("status", "ok", "message", subscribers.add(mail) ? "You are now subscribed to the newsletter." : "You are already subscribed.");
    }

    static JSONObject feedback(Map<String, String> q) {
        return obj("message", arg(q, "feedback").isEmpty() ? "Please write your feedback before sending it." : "Thank you for your feedback!");
    }

    /** type status | list | on | off (with alertId: deletes that alert) | add (title, catId, min, max, stateCode). */
    static JSONObject alerts(Map<String, String> q) {
        String token = arg(q, "token"), type = arg(q, "type");
        if (token.isEmpty()) return error("A device token is required.");
        List<JSONObject> list = alerts.computeIfAbsent(token, k -> new ArrayList<>());
        switch (type) {
            case "status": return obj("results", new JSONArray().put(obj("alert_status", alertStatus.getOrDefault(token, "I"))));
            case "list": return results(list);
            case "on": alertStatus.put(token, "A"); break;
            case "off":
                if (arg(q, "alertId").isEmpty()) alertStatus.put(token, "I");
                else list.removeIf(a -> a.optString("device_alerts_id").equals(arg(q, "alertId")));
                break;
            case "add":
                if (arg(q, "title").isEmpty()) return error("An alert needs a title.");
                list.add(obj("device_alerts_id", String.valueOf(nextAlert++), "title", arg(q, "title"), "catId", arg(q, "catId"),
                        "min", arg(q, "min"), "max", arg(q, "max"), "stateCode", arg(q, "stateCode")));
                alertStatus.put(token, "A");
                break;
            default: return error("unknown type " + type);
        }
        return obj("status", "ok", "alert_status", alertStatus.getOrDefault(token, "I"), "count", String.valueOf(list.size()));
    }
}
