// Stand-in for the JMessage SDK's MessageDirect; the order is relied on (ChatMessageAdapter view types).
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
