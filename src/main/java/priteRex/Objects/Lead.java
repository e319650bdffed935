package priteRex.Objects;

/**
 * The outcome of a lead for one franchise, as the multi-lead confirmation lists it. status is
 * "success", "duplicate" or a failure, which then carries a message.
 */
public class Lead {
    private String franName;
    private String investmentLevel;
    private String status;
    private String FBOID;
    /**
     * Stays null until setMessage runs. Nothing here ties it to status, so a failure may still
     * carry null.
     */
    private String message;

    public String getFranName() {
        return franName;
    }

    public void setFranName(String franName) {
        this.franName = franName;
    }

    public String getInvestmentLevel() {
        return investmentLevel;
    }

    public void setInvestmentLevel(String investmentLevel) {
        this.investmentLevel = investmentLevel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFBOID(String FBOID) {
        this.FBOID = FBOID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
