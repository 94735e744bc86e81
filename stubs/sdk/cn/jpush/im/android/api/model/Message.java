// Stand-in for the JMessage SDK's Message: one message of a single conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final Conversation conversation;
    final MessageContent content;
    final MessageDirect direct;
    final long createTime;
    final String fromName;
    volatile MessageStatus status;
    volatile Long serverMessageId;
    BasicCallback onSendComplete;

    Message(Conversation conversation, MessageContent content, MessageDirect direct, MessageStatus status,
            long serverMessageId, long createTime, String fromName) {
        this.conversation = conversation;
        this.content = content;
        this.direct = direct;
        this.status = status;
        this.serverMessageId = serverMessageId;
        this.createTime = createTime;
        this.fromName = fromName;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageStatus getStatus() {
        return status;
    }

    /**
     * This stub always reports single; the SDK reports the conversation's own type, which may also
     * be group or chatroom.
     */
    public ConversationType getTargetType() {
        return ConversationType.single;
    }

    /** The peer of the conversation: the sender of a received message, the receiver of a sent one. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }
}
