// Stand-in for the JMessage SDK's OfflineMessageEvent: the messages of one conversation kept while the user was
// offline, handed over at login.
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

public class OfflineMessageEvent {
    private final Conversation conversation;
    private final List<Message> offlineMessageList;

    public OfflineMessageEvent(Conversation conversation, List<Message> offlineMessageList) {
        this.conversation = conversation;
        this.offlineMessageList = offlineMessageList;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public List<Message> getOfflineMessageList() {
        return offlineMessageList;
    }

    @Override
    public String toString() {
        return "OfflineMessageEvent{conversation=" + ((cn.jpush.im.android.api.model.UserInfo) conversation.getTargetInfo()).getUserName()
                + ", offlineMessageCount=" + offlineMessageList.size() + '}';
    }
}
