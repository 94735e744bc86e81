/*
 * Text row of personal data with a title, a value and a flag for whether it may be edited. Its key
 * always mirrors the title: the constructor sets it and setTitle sets it again.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

public class PersonalDataItemText extends PersonalDataItem{
    private String title;
    private String info;
    private boolean isChangeable;

    public PersonalDataItemText(String title, String info, boolean isChangeable) {
        this.title = title;
        this.info = info;
        this.isChangeable = isChangeable;
        key = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Keeps the key in step with the renamed title, so a lookup by key still finds this row.
        this.key = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isChangeable() {
        return this.isChangeable;
    }

    public void setChangeable(boolean isChangeable) {
        this.isChangeable = isChangeable;
    }

}
