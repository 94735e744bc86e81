/*
 * One recognition result entry: its type, the original text and a MsgContent holding the payload.
 * ZTJsonParse fills it from the MsgType, orgText and MsgContent keys of each JSON element.
 */
package cn.ac.ia.iot.healthlibrary.voice.entity;

import java.io.Serializable;

public class MsgBody implements Serializable {

    /**
     * Fixed version id, so serialized objects of this class stay readable as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 1L;
    private MsgContent content;
    private String MsgType;


    private String orgText;

    public MsgBody() {
        super();
    }
    public MsgBody(MsgContent content, String msgType, String orgText) {
        super();
        this.content = content;
        MsgType = msgType;
        this.orgText = orgText;
    }
    public MsgContent getContent() {
        return content;
    }
    public void setContent(MsgContent content) {
        this.content = content;
    }
    public String getMsgType() {
        return MsgType;
    }
    public void setMsgType(String msgType) {
        MsgType = msgType;
    }
    public String getOrgText() {
        return orgText;
    }
    public void setOrgText(String orgText) {
        this.orgText = orgText;
    }
    @Override
    public String toString() {
        return "MsgBody [content=" + content + ", MsgType=" + MsgType + ", orgText=" + orgText + "]";
    }
}
