/*
 * Holds one news item as five strings with plain getters and setters. Nothing is parsed, checked
 * or defaulted, so unset fields read as null.
 */
package priteRex.Objects;

/**
 * A news article; profileUrl is the page that opens when it is tapped.
 */
public class News {
    private String title;
    /**
     * The date is kept as text, so sorting by it compares characters, not times.
     */
    private String date;
    private String body;
    private String image;
    private String profileUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    /**
     * Stored as given, and nothing here checks that it is a well-formed URL.
     */
    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
