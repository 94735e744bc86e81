// Stand-in for the JMessage SDK's Conversation: a single chat with one peer; its messages live on the replacement
// IM server and are read from there, newest first.
package cn.jpush.im.android.api.model;

import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

public abstract class Conversation {
    private final UserInfo targetInfo;

    protected Conversation(UserInfo targetInfo) {
        this.targetInfo = targetInfo;
    }

    /** Null when there is no such user in this app (empty user name or another app key). */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return ImCore.conversation(userName, appKey, true);
    }

    public Message createSendTextMessage(String text, String customFromName) {
        return new Message(this, new TextContent(text), MessageDirect.send, MessageStatus.created, 0L,
                System.currentTimeMillis(), customFromName);
    }

    public List<Message> getMessagesFromNewest(int offset, int limit) {
        return ImCore.history(this, offset, limit);
    }

    public Object getTargetInfo() {
        return targetInfo;
    }
}
