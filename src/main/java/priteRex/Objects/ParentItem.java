/*
 * Pairs a category name with the franchise items grouped under it. The list is kept by reference,
 * so later changes the caller makes to it show through getChildItems.
 */
package priteRex.Objects;

import java.util.List;

/**
 * A category of grouped picks with its franchises.
 */
public class ParentItem {
    private String category;
    private List<ChildItem> childItems;

    public ParentItem(String category, List<ChildItem> childItems) {
        this.category = category;
        this.childItems = childItems;
    }

    public String getCategory() {
        return category;
    }

    public List<ChildItem> getChildItems() {
        return childItems;
    }
}
