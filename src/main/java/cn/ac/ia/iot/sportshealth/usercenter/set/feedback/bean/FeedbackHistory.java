/*
 * Read-only record of one sent feedback: creation time, theme, content and a state string as
 * given, with no parsing or mapping here.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean;

/**
 * One feedback the user sent, with its handling state.
 */
public class FeedbackHistory {
    private String createTime;
    private String theme;
    private String content;
    private String state;

    public String getCreateTime() {
        return createTime;
    }

    public String getTheme() {
        return theme;
    }

    public String getContent() {
        return content;
    }

    public String getState() {
        return state;
    }
}
