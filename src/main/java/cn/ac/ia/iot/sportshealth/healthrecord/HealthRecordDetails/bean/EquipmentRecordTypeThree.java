/*
 * Holds one equipment usage record whose three measurements Gson reads from JSON keys 301101 to
 * 301103 into RecordInfoWithUnit fields, exposed through plain getters and setters.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Key 301101 maps to the training count, 301102 to duration and 301103 to calories. A missing key
 * leaves that field null.
 */
public class EquipmentRecordTypeThree extends EquipmentRecord{
    //使用时长
    @SerializedName("301102")
    private RecordInfoWithUnit useDuration ;
    //消耗热量
    @SerializedName("301103")
    private RecordInfoWithUnit burnCalories ;
    //训练个数
    @SerializedName("301101")
    private RecordInfoWithUnit trainingTimes ;

    public RecordInfoWithUnit getUseDuration() {
        return useDuration;
    }

    public void setUseDuration(RecordInfoWithUnit useDuration) {
        this.useDuration = useDuration;
    }

    public RecordInfoWithUnit getBurnCalories() {
        return burnCalories;
    }

    public void setBurnCalories(RecordInfoWithUnit burnCalories) {
        this.burnCalories = burnCalories;
    }

    public RecordInfoWithUnit getTrainingTimes() {
        return trainingTimes;
    }

    public void setTrainingTimes(RecordInfoWithUnit trainingTimes) {
        this.trainingTimes = trainingTimes;
    }
}
