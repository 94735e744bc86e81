/*
 * List message holding the text of a received reply; its type selects ItemMessageGetDelegate for
 * display.
 */
package cn.ac.ia.iot.sportshealth.message.bean;

public class MessageGetInfo extends MessageInfo {

    private String strGetInfo;

    public String getStrGetInfo() {
        return strGetInfo;
    }

    public void setStrGetInfo(String strGetInfo) {
        this.strGetInfo = strGetInfo;
    }
}
