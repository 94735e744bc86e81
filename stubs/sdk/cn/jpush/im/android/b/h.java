// Stand-in for the JMessage SDK-internal user info (the UserInfo the stand-in hands out).
package cn.jpush.im.android.b;

import cn.jpush.im.android.api.model.UserInfo;

public class h extends UserInfo {
    public h(long userID, String userName, String appKey) {
        super(userID, userName, appKey);
    }

    /** The stand-in keeps no nicknames: the display name is the user name. */
    public String getDisplayName() {
        return getUserName();
    }
}
