/*
 * Holds the user id and name from the data part of the login reply; only getters are defined.
 */
package cn.ac.ia.iot.sportshealth.sign.signin.bean;

/**
 * data of the login reply.
 */
public class UserLogin {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
