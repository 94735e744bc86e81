/*
 * List message holding the text of a user's own post; its type selects ItemMessagePostDelegate for
 * display.
 */
package cn.ac.ia.iot.sportshealth.message.bean;

public class MessagePostInfo extends MessageInfo {

    private String strPostInfo;

    public String getStrPostInfo() {
        return strPostInfo;
    }

    public void setStrPostInfo(String strPostInfo) {
        this.strPostInfo = strPostInfo;
    }
}
