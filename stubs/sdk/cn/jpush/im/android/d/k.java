// Stand-in for the JMessage SDK-internal user cache.
package cn.jpush.im.android.d;

import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.b.h;

public class k {
    private static final k INSTANCE = new k();

    public static k a() {
        return INSTANCE;
    }

    public h a(long userId) {
        return ImCore.userById(userId);
    }
}
