// Stand-in for the JMessage SDK's MessageContent: the body of a message, as JSON.
package cn.jpush.im.android.api.content;

import com.google.gson.Gson;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    final ContentType contentType;

    MessageContent(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
