/*
 * Empty common base of list messages; the subclass type picks the row layout.
 */
package cn.ac.ia.iot.sportshealth.message.bean;

public class MessageInfo {

    public MessageInfo() {
    }


}
