// Stand-in for the JMessage SDK-internal conversation manager.
package cn.jpush.im.android.d;

import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.b.c;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public c a(String userName, String appKey) {
        return ImCore.conversation(userName, appKey, false);
    }

    /** The replacement server has single chats only: no group conversation exists. */
    public c a(long groupId) {
        return null;
    }
}
