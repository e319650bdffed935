// Stands in for the app's backend: version.php, news.php, the web pages (generalservices.php
// about/privacy, quiz/, blog/, facebook/, news/<n>) and the franchise logos under logos/. Texts come
// from data/site.json.
package backend;

import static backend.Backend.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.*;

final class Pages {
    static JSONObject data;
    static String newest;

    static void init() {
        data = read("site.json");
        newest = data.optJSONObject("version").optString("newest");
    }

    /** "update" is "yes" when appVersion is below the newest version (compared part by part). */
    static JSONObject version(Map<String, String> q) {
        String[] x = arg(q, "appVersion").split("\\."), y = newest.split("\\.");
        int c = 0;
        for (int i = 0; c == 0 && i < Math.max(x.length, y.length); i++) c = Long.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
        return obj("update", c < 0 ? "yes" : "no", "version", newest,
                "message", c < 0 ? data.optJSONObject("version").optString("message") : "You have the latest version.");
    }

    static List<JSONObject> news(String type) {
        List<JSONObject> out = new ArrayList<>(), all = list(data.optJSONArray("news"));
        for (int i = 0; i < all.size(); i++) {
            JSONObject n = all.get(i);
            if (type.isEmpty() || n.optString("type").equals(type)) out.add(obj("image", BASE + "logos/" + n.optString("image"),
                    "title", n.optString("title"), "pubDate", n.optString("pubDate"), "description", n.optString("description"), "url", BASE + "news/" + i));
        }
        return out;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply html(int code, String title, String body) {
        return new Reply(code, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body style=\"font-family:sans-serif\"><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String posts(String... types) {
        StringBuilder b = new StringBuilder("<ul>");
        for (String type : types) for (JSONObject n : news(type)) b.append("<li><a href=\"").append(n.optString("url")).append("\">")
                .append(esc(n.optString("title"))).append("</a><br><small>").append(esc(n.optString("pubDate"))).append("</small><br>")
                .append(esc(n.optString("description"))).append("</li>");
        return b.append("</ul>").toString();
    }

    private static String select(String question, String name, List<JSONObject> items, String value, String label) {
        StringBuilder b = new StringBuilder("<p>" + question + "<br><select name=\"" + name + "\"><option value=\"\">Any</option>");
        for (JSONObject o : items) b.append("<option value=\"").append(esc(value.isEmpty() ? o.optString("min_value") + "-" + o.optString("max_value")
                : o.optString(value))).append("\">").append(esc(o.optString(label))).append("</option>");
        return b.append("</select></p>").toString();
    }

    /** The quiz page's answers: the matching franchises. */
    static Reply quizAnswer(Map<String, String> q) {
        JSONArray answers = new JSONArray();
        for (String k : List.of("category", "investment", "state")) answers.put(obj("question", k, "answer", arg(q, k)));
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject f : list(Catalog.quiz(answers).optJSONArray("results")))
            b.append("<li>").append(esc(f.optString("FranName"))).append(" (").append(f.optString("MinCapital")).append(")</li>");
        return html(200, "Your matches", b.append("</ul>").toString());
    }

    /** The pages and images; anything else is a 404. */
    static Reply page(String path, Map<String, String> q) throws IOException {
        String name = arg(q, "name");
        List<JSONObject> news = news("");
        if (path.equals("generalservices.php") && name.equals("aboutus"))
            return html(200, "About us", "<p>We help you find a franchise that fits your budget and your state: "
                    + Catalog.top(Catalog.all, Catalog.PICKS_FIRST, 1000).size() + " franchises in " + Catalog.categories.size()
                    + " categories, and " + Catalog.helpedLastMonth() + " requests for information sent last month.</p><p>Contact us: "
                    + esc(data.optString("contact")) + "</p>");
        if (path.equals("generalservices.php") && name.equals("privacy")) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < data.optJSONArray("privacy").length(); i++) b.append("<p>").append(esc(data.optJSONArray("privacy").optString(i))).append("</p>");
            return html(200, "Privacy and terms of use", b.toString());
        }
        if (path.equals("blog")) return html(200, "Franchise blog", posts("research", "trends"));
        if (path.equals("facebook"))
            return html(200, "Franchise Finder on Facebook", "<p>" + Catalog.all.stream().mapToLong(Catalog::current).sum()
                    + " requests for information this month.</p>" + posts("news"));
        if (path.matches("news/\\d{1,4}") && Integer.parseInt(path.substring(5)) < news.size()) {
            JSONObject n = news.get(Integer.parseInt(path.substring(5)));
            return html(200, n.optString("title"), "<p><small>" + esc(n.optString("pubDate")) + "</small></p><img src=\"" + n.optString("image")
                    + "\"><p>" + esc(n.optString("description")) + "</p>");
        }
        if (path.equals("quiz")) // three questions, posted to quiz/quiz_response.php
            return html(200, "Franchise quiz", "<form method=\"post\" action=\"" + BASE + "quiz/quiz_response.php\">"
                    + select("What kind of business?", "category", Catalog.categories, "category_id", "category_name")
                    + select("How much can you invest?", "investment", Catalog.capital, "", "display_value")
                    + select("Where?", "state", Catalog.states, "state_code", "state_name") + "<button>See my matches</button></form>");
        if (path.startsWith("logos/")) { // a square of one colour, picked from the file name
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        return path.equals("generalservices.php") || path.startsWith("news/") ? html(404, "Not found", "<p>No such page.</p>")
                : new Reply(404, JSON, obj("error", "no such path " + path).toString());
    }
}
