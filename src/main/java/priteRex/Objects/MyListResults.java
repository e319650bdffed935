package priteRex.Objects;

/**
 * A franchise of My List and of the single-lead confirmation.
 */
public class MyListResults extends SearchResultFranchise {
    /**
     * A flag kept as text, not a boolean. Both fields have only setters in this class.
     */
    private String isSeparator;
    private String actionName;

    public void setIsSeparator(String isSeparator) {
        this.isSeparator = isSeparator;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
