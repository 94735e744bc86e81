// Stand-in for the JMessage SDK-internal user-info lookup (from the stand-in's user cache).
package cn.jpush.im.android.e;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.api.model.UserInfo;

public class o {
    public static void a(Set<Long> userIds, GetUserInfoListCallback callback) {
        List<UserInfo> users = new ArrayList<>();
        for (Long userId : userIds) {
            UserInfo user = ImCore.userById(userId);
            if (user != null) {
                users.add(user);
            }
        }
        callback.gotResult(0, "", users);
    }
}
