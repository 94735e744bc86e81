// Stand-in for the JMessage SDK's ContentType; the order is relied on (ChatMessageAdapter view types).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, video, eventNotification, custom, unknown, file, prompt
}
