/*
 * Personal data row that carries only a head image URL, fixed when the row is built.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

public class PersonalDataItemHeadPortrait extends PersonalDataItem {
    private String headImgUrl;

    public PersonalDataItemHeadPortrait(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
