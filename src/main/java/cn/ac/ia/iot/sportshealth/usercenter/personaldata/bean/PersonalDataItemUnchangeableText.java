package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

/**
 * A row that shows a value the user cannot edit.
 */
public class PersonalDataItemUnchangeableText extends PersonalDataItem {
    private String title;
    private String info;

    public PersonalDataItemUnchangeableText(String title, String info) {
        this.title = title;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
