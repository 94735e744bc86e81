// Stand-in for the JMessage SDK-internal hand-over of a received message: posts it as a MessageEvent.
package cn.jpush.im.android.common;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public static void a(int responseCode, String responseMessage, Message message) {
        EventBus.getDefault().post(new MessageEvent(message));
    }
}
