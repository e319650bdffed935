package priteRex.Objects;

/**
 * A franchise alert of this device: its title and its id on the server.
 */
public class Alert {
    private String alertName;
    /**
     * Kept as text. Both fields stay null until their setters run.
     */
    private String alertId;

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }
}
