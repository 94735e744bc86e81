// Stand-in for the JMessage SDK's JMessageClient (static API), working over the replacement server (see ImCore).
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    /** The user name is the app's user id; repeated logins are fine. */
    public static void login(String userName, String password, BasicCallback callback) {
        ImCore.login(userName, password, callback);
    }

    public static void logout() {
        ImCore.logout();
    }

    /**
     * Public one-argument methods of the receiver get the events: onEvent(X) on a background thread,
     * onEventMainThread(X) on the main thread.
     */
    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    public static void sendMessage(Message message) {
        ImCore.send(message);
    }

    public static Conversation getSingleConversation(String userName, String appKey) {
        return ImCore.conversation(userName, appKey, false);
    }

    /** The stand-in shows no notifications, so marking the conversation on screen changes nothing. */
    public static void enterSingleConversation(String userName, String appKey) {
    }

    public static void exitConversation() {
    }
}
