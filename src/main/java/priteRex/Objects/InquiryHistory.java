/*
 * Holds one inquiry-history entry as five strings, set and read through plain accessors. There is
 * no parsing, checking or default value, so any field never set reads as null.
 */
package priteRex.Objects;

/**
 * A row of tblInquiryHistory: one franchise a lead was sent to, and how it went.
 */
public class InquiryHistory {
    private String name;
    private String date;
    private String investment;
    /**
     * Kept apart from status, so setting one does not change the other.
     */
    private String message;
    /**
     * Stored as plain text, and nothing here limits it to a fixed set of values.
     */
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInvestment() {
        return investment;
    }

    public void setInvestment(String investment) {
        this.investment = investment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
