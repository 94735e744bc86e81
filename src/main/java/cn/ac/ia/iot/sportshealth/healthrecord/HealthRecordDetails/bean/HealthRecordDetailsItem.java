/*
 * Carries one displayable row of a record detail as three strings: a title, the value text and its
 * unit.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

public class HealthRecordDetailsItem {
    private String recordDetailsTitle ;
    private String recordDetailsInfo ;
    private String recordDetailsUnit ;

    /**
     * Stores the three strings exactly as passed, with no null or empty checks, so callers decide
     * how a missing value or unit is shown. The setters can later replace any of them in place.
     */
    public HealthRecordDetailsItem(String recordDetailsTitle, String recordDetailsInfo, String recordDetailsUnit) {
        this.recordDetailsTitle = recordDetailsTitle;
        this.recordDetailsInfo = recordDetailsInfo;
        this.recordDetailsUnit = recordDetailsUnit;
    }

    public String getRecordDetailsTitle() {
        return recordDetailsTitle;
    }

    public void setRecordDetailsTitle(String recordDetailsTitle) {
        this.recordDetailsTitle = recordDetailsTitle;
    }

    public String getRecordDetailsInfo() {
        return recordDetailsInfo;
    }

    public void setRecordDetailsInfo(String recordDetailsInfo) {
        this.recordDetailsInfo = recordDetailsInfo;
    }

    public String getRecordDetailsUnit() {
        return recordDetailsUnit;
    }

    public void setRecordDetailsUnit(String recordDetailsUnit) {
        this.recordDetailsUnit = recordDetailsUnit;
    }
}
