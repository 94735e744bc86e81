package cn.ac.ia.iot.sportshealth.contract.bean;

/**
 * One contact; userId is also the contact's IM user name.
 */
public class Contact {
    private String userId;
    private String username;
    /**
     * Set on the client when an unread IM message of this contact arrives.
     */
    private transient boolean haveMessage;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isHaveMessage() {
        return haveMessage;
    }

    public void setHaveMessage(boolean haveMessage) {
        this.haveMessage = haveMessage;
    }
}
