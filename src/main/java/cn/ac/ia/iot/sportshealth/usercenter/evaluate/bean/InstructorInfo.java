/*
 * Read-only name and user id of an instructor, filled reflectively since there are no setters.
 */
package cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean;

/**
 * The user's instructor.
 */
public class InstructorInfo {
    private String trueName;
    private String userId;

    public String getTrueName() {
        return trueName;
    }

    public String getUserId() {
        return userId;
    }
}
