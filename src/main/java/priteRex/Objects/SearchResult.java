package priteRex.Objects;

/**
 * A smart pick; the graphic path and file name let its JSON be rebuilt when it is picked.
 */
public class SearchResult extends SearchResultFranchise {
    /**
     * Held apart so that each can go back under its own key when the JSON is rebuilt.
     */
    private String graphicPath;
    private String graphicFileName;

    public String getGraphicPath() {
        return graphicPath;
    }

    public void setGraphicPath(String graphicPath) {
        this.graphicPath = graphicPath;
    }

    public String getGraphicFileName() {
        return graphicFileName;
    }

    public void setGraphicFileName(String graphicFileName) {
        this.graphicFileName = graphicFileName;
    }
}
