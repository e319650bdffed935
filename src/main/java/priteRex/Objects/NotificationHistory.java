package priteRex.Objects;

/**
 * A stored push message: its row id, its text and the push payload as JSON.
 */
public class NotificationHistory {
    private String id;
    private String name;
    /**
     * Raw JSON text. Whoever reads it parses it; this class does not.
     */
    private String args;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
