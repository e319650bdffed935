package priteRex.Objects;

/**
 * A search category; the spinners and the voice-search list show its name.
 */
public class Category {
    private String category;
    /**
     * The id is text, not a number. Both fields are null until set.
     */
    private String catId;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
}
