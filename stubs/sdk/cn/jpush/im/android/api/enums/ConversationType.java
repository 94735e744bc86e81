// Stand-in for the JMessage SDK's ConversationType (the replacement server has single chats only).
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group, chatroom
}
