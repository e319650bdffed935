package com.galnefen.fboapps;

/**
 * One row of the side menu. A header has icon 0 and is not clickable; isNew highlights the entry.
 */
public class MenuListItem {

    private String title;
    private int icon;
    private boolean isHeader;
    private boolean isNew;

    /**
     * Nothing here ties a header to icon 0 or to being unclickable; all four values are stored
     * exactly as passed.
     */
    public MenuListItem(String title, int icon, boolean isHeader, boolean isNew) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.isNew = isNew;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isNew() {
        return isNew;
    }
}
