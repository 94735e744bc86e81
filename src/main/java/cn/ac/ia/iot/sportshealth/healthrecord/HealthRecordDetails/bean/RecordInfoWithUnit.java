/*
 * Gson maps one detail reading onto a label, a value and a unit; the Java field names differ from
 * the JSON keys, so the @SerializedName values, not the field names, must match the reply.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One reading of a record detail, e.g. {"data_name":"使用时长","value":"30","data_unit":"分钟"}.
 */
public class RecordInfoWithUnit {
    @SerializedName("data_name")
    private String title;
    @SerializedName("value")
    private String info;
    @SerializedName("data_unit")
    private String unit;

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getUnit() {
        return unit;
    }
}
