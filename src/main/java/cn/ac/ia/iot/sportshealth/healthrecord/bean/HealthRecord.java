/*
 * Maps one day of usage history: a date string and the list of equipment uses recorded under it,
 * each read by Gson into a Record.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HealthRecord {

    private String date;

    /**
     * Null when the JSON has no record key. The getter returns this same list, so changes made
     * through it alter this object.
     */
    private List<Record> record;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Record> getRecord() {
        return record;
    }

    public void setRecord(List<Record> record) {
        this.record = record;
    }

    /**
     * The field names differ from the JSON keys: USE_TIME fills beginTime, USE_ID fills recordId,
     * and EQUIPMENT_NAME and EQUIPMENT_TYPE fill the other two. All four are kept as raw strings,
     * and the time is not parsed.
     */
    public class Record{

        @SerializedName("USE_TIME")
        private String beginTime;

        @SerializedName("EQUIPMENT_NAME")
        private String equipmentName;

        @SerializedName("USE_ID")
        private String recordId ;

        @SerializedName("EQUIPMENT_TYPE")
        private String equipmentType ;

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public void setEquipmentName(String equipmentName) {
            this.equipmentName = equipmentName;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

    }


}
