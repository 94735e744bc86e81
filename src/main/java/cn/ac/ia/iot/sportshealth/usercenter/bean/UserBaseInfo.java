/*
 * Read-only holder of a user's head image, score and name; with no setters or constructor, its
 * fields can only be filled reflectively.
 */
package cn.ac.ia.iot.sportshealth.usercenter.bean;

/**
 * data of member/getBaseInfo.
 */
public class UserBaseInfo {
    private String headImg;
    private int score;
    private String userName;

    public String getHeadImg() {
        return headImg;
    }

    public int getScore() {
        return score;
    }

    public String getUserName() {
        return userName;
    }
}
