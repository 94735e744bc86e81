/*
 * Holds one equipment usage record whose four measurements Gson reads from JSON keys 201101 to
 * 201104 into RecordInfoWithUnit fields, exposed through plain getters and setters.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Speed comes from 201101, gradient from 201102, duration from 201103 and calories from 201104. As
 * in EquipmentRecordTypeOne, duration and calories take the last two keys, and a missing key
 * leaves its field null.
 */
public class EquipmentRecordTypeTwo extends EquipmentRecord {
    //使用时长
    @SerializedName("201103")
    private RecordInfoWithUnit useDuration ;
    //消耗热量
    @SerializedName("201104")
    private RecordInfoWithUnit burnCalories ;
    //坡度
    @SerializedName("201102")
    private RecordInfoWithUnit gradient ;
    //速度
    @SerializedName("201101")
    private RecordInfoWithUnit speed ;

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

    public RecordInfoWithUnit getGradient() {
        return gradient;
    }

    public void setGradient(RecordInfoWithUnit gradient) {
        this.gradient = gradient;
    }

    public RecordInfoWithUnit getSpeed() {
        return speed;
    }

    public void setSpeed(RecordInfoWithUnit speed) {
        this.speed = speed;
    }
}
