// Stand-in for the JMessage SDK-internal record of handled sync entries.
package cn.jpush.im.android.d;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.im.android.c.b.g.ae;

public class d {
    private static final d INSTANCE = new d();
    private final Set<Long> handled = ConcurrentHashMap.newKeySet();

    public static d a() {
        return INSTANCE;
    }

    public boolean a(long userId, long serverMessageId) {
        return handled.contains(serverMessageId);
    }

    public void b(long userId, Collection<ae> entries) {
        for (ae entry : entries) {
            handled.add(entry.c());
        }
    }
}
