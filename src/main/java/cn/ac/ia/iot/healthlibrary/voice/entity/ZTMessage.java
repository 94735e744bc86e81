/*
 * Wraps the list of MsgBody entries from one response. ZTJsonParse creates it only when the list
 * has at least one entry.
 */
package cn.ac.ia.iot.healthlibrary.voice.entity;

import java.io.Serializable;
import java.util.List;

public class ZTMessage implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 结果消息
     */
    private List<MsgBody> body;

    public ZTMessage(List<MsgBody> body) {
        super();
        this.body = body;
    }

    public ZTMessage() {
        super();
    }
    @Override
    public String toString() {
        return "ZTMessage [body=" + body + "]";
    }
    public List<MsgBody> getBody() {
        return body;
    }
    public void setBody(List<MsgBody> body) {
        this.body = body;
    }
}
