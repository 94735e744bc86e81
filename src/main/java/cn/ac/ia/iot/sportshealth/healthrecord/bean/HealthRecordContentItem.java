package cn.ac.ia.iot.sportshealth.healthrecord.bean;

import java.io.Serializable;

/**
 * One record row; passed to the detail page as a Serializable argument.
 */
public class HealthRecordContentItem extends HealthRecordItem implements Serializable {
    private String recordId;
    private String equipmentName;
    /**
     * The equipment id (EQUIPMENT_TYPE) of the record.
     */
    private String equipmentId;
    private String beginTime;

    public HealthRecordContentItem(String recordId, String equipmentName, String equipmentId, String beginTime) {
        this.recordId = recordId;
        this.equipmentName = equipmentName;
        this.equipmentId = equipmentId;
        this.beginTime = beginTime;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getBeginTime() {
        return beginTime;
    }
}
