/*
 * Base list entry holding a key; subclasses set it.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

public class PersonalDataItem {
    protected String key = "";

    public String getKey() {
        return key;
    }
}
