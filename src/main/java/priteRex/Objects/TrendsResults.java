/*
 * Holds one franchise from a trends list as three strings (an id, a name and an image URL), each
 * read and written through a plain getter and setter with no checks.
 */
package priteRex.Objects;

/**
 * A franchise in one of the trends lists.
 */
public class TrendsResults {
    private String fbo_id;
    private String fran_name;
    private String image_url;

    public String getFbo_id() {
        return fbo_id;
    }

    public void setFbo_id(String fbo_id) {
        this.fbo_id = fbo_id;
    }

    public String getFran_name() {
        return fran_name;
    }

    public void setFran_name(String fran_name) {
        this.fran_name = fran_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
