// Stand-in for the JMessage SDK's UserInfo: an IM user (user name = the app's user id; every user reports the app
// key the app passes).
package cn.jpush.im.android.api.model;

public abstract class UserInfo {
    private final long userID;
    private final String userName;
    private final String appKey;

    protected UserInfo(long userID, String userName, String appKey) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }
}
