package priteRex.Objects;

/**
 * An investment level: its display name and the capital range it stands for.
 */
public class Investment {
    private String investment;
    /**
     * The bounds are text. Nothing here checks that they are numbers or that min is at most max.
     */
    private String minValue;
    private String maxValue;

    public String getInvestment() {
        return investment;
    }

    public void setInvestment(String investment) {
        this.investment = investment;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }
}
