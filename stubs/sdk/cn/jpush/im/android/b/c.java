// Stand-in for the JMessage SDK-internal conversation (the Conversation the stand-in hands out).
package cn.jpush.im.android.b;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public class c extends Conversation {
    public c(UserInfo targetInfo) {
        super(targetInfo);
    }

    /** A received prompt message from the given user in this conversation. */
    public Message a(PromptContent content, String extra, String userName, String appKey, int type,
                     long serverMessageId, String extra2) {
        return ImCore.received(this, content, serverMessageId, System.currentTimeMillis(), userName);
    }
}
