package cn.ac.ia.iot.sportshealth.healthrecord.bean;

/**
 * Title row of one day of records.
 */
public class HealthRecordTitleItem extends HealthRecordItem {
    private String date;

    public HealthRecordTitleItem(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
