/*
 * Holds one equipment usage record whose measurements Gson reads from JSON keys in the 101 series,
 * each into a RecordInfoWithUnit. The getters and setters only read or replace those references.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Key 101101 fills the left-hand count and key 101102 fills the right-hand count, so the key order
 * differs from the field order. A key missing from the JSON leaves its field null.
 */
public class EquipmentRecordTypeOne extends EquipmentRecord {
    //使用时长
    @SerializedName("101103")
    private RecordInfoWithUnit useDuration;
    //消耗热量
    @SerializedName("101104")
    private RecordInfoWithUnit burnCalories ;
    //右手训练次数
    @SerializedName("101102")
    private RecordInfoWithUnit rightHandTrainingTimes;
    //左手训练次数
    @SerializedName("101101")
    private RecordInfoWithUnit leftHandTrainingTimes;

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

    public RecordInfoWithUnit getRightHandTrainingTimes() {
        return rightHandTrainingTimes;
    }

    public void setRightHandTrainingTimes(RecordInfoWithUnit rightHandTrainingTimes) {
        this.rightHandTrainingTimes = rightHandTrainingTimes;
    }

    public RecordInfoWithUnit getLeftHandTrainingTimes() {
        return leftHandTrainingTimes;
    }

    public void setLeftHandTrainingTimes(RecordInfoWithUnit leftHandTrainingTimes) {
        this.leftHandTrainingTimes = leftHandTrainingTimes;
    }
}
