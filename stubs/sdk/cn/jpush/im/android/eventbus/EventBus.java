// Stand-in for the JMessage SDK's internal event bus: delivers IM events to the receivers registered through
// JMessageClient, by method name: onEvent(X) on a background thread, onEventMainThread(X) on the main thread.
package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    /** receiver -> the application it was registered under (a receiver of a finished app gets nothing). */
    private final Map<Object, Object> receivers = Collections.synchronizedMap(new IdentityHashMap<>());
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-event");
        t.setDaemon(true);
        return t;
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object receiver) {
        receivers.put(receiver, JMRTCInternalUse.getApplicationContext());
    }

    public void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void post(Object event) {
        Object app = JMRTCInternalUse.getApplicationContext();
        List<Map.Entry<Object, Object>> entries;
        synchronized (receivers) {
            entries = new ArrayList<>(receivers.entrySet());
        }
        for (Map.Entry<Object, Object> entry : entries) {
            Object receiver = entry.getKey();
            // Unlike the SDK's bus, this one drops a receiver that was registered under an earlier
            // application instance, and that receiver gets nothing.
            if (entry.getValue() != app) {
                receivers.remove(receiver);
                continue;
            }
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length != 1 || !types[0].isInstance(event)) {
                    continue;
                }
                if ("onEvent".equals(method.getName())) {
                    background.execute(() -> deliver(receiver, method, event));
                } else if ("onEventMainThread".equals(method.getName())) {
                    new Handler(Looper.getMainLooper()).post(() -> deliver(receiver, method, event));
                }
            }
        }
    }

    private void deliver(Object receiver, Method method, Object event) {
        if (!receivers.containsKey(receiver)) {
            return;
        }
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
