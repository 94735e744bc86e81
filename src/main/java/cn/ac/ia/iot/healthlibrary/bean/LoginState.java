/*
 * Carries whether the login is still valid and, when it is not, the message to show; a new
 * instance reports unavailable with no message.
 */
package cn.ac.ia.iot.healthlibrary.bean;

/**
 * EventBus事件：登录状态是否仍然有效
 */
public class LoginState {
    private boolean available;
    private String disableMessage;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getDisableMessage() {
        return disableMessage;
    }

    public void setDisableMessage(String disableMessage) {
        this.disableMessage = disableMessage;
    }
}
