package priteRex.Objects;

/**
 * A state of the search and alert forms; searches send its code.
 */
public class State {
    /**
     * All three fields start null and are set independently; nothing here checks that the name, id
     * and code agree.
     */
    private String state;
    private String stateId;
    private String stateCode;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
