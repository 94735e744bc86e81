// Stand-in for a JMessage SDK-internal base of the sync helpers (superclass of the in-tree helpers/b/h.java).
package cn.jpush.im.android.helpers.b;

import java.util.List;

import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.api.BasicCallback;

public abstract class b {
    protected abstract void a(String key, List<ae> entries, int type);

    protected abstract void a(List<ae> entries, BasicCallback callback);
}
