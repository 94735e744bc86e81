package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of a record detail: the equipment id tells which bean to parse it as.
 */
public class EquipmentRecord {
    @SerializedName(value = "EQUIPMENT_TYPE", alternate = {"type"})
    private String type;

    public String getType() {
        return type;
    }
}
