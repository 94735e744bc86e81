/*
 * Carries a single headImg value, exposed read-only through its getter.
 */
package cn.ac.ia.iot.healthlibrary.web.bean;

/**
 * 用户基本信息（分享时取头像）
 */
public class UserBaseInfo {
    private String headImg;

    public String getHeadImg() {
        return headImg;
    }
}
