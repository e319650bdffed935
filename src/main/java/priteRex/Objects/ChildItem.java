package priteRex.Objects;

import org.json.JSONObject;

/**
 * A franchise in a category of grouped picks; franchise holds its full JSON.
 */
public class ChildItem {
    private String franName;
    private String logoUrl;
    private JSONObject franchise;

    public ChildItem(String franName, String logoUrl, JSONObject franchise) {
        this.franName = franName;
        this.logoUrl = logoUrl;
        // Stores the caller's JSONObject itself, not a copy, so later changes to it show here too.
        this.franchise = franchise;
    }

    public String getFranName() {
        return franName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public JSONObject getFranchise() {
        return franchise;
    }
}
