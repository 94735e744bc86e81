/*
 * Holds one level entry that Gson fills from the DICTDATA_NAME and DICTDATA_VALUE fields, keeping
 * both as text.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback.bean;

import com.google.gson.annotations.SerializedName;

public class EquipmentFeedbackLevel {
    @SerializedName("DICTDATA_NAME")
    private String levelKey;
    @SerializedName("DICTDATA_VALUE")
    private String levelValue;

    public EquipmentFeedbackLevel(String levelKey, String levelValue) {
        this.levelKey = levelKey;
        this.levelValue = levelValue;
    }

    /**
     * Parses the stored text on every call, so a null or non-numeric key throws
     * NumberFormatException here rather than while the JSON is read.
     */
    public int getLevelKey() {
        return Integer.parseInt(levelKey);
    }

    public void setLevelKey(String levelKey) {
        this.levelKey = levelKey;
    }

    public String getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(String levelValue) {
        this.levelValue = levelValue;
    }
}
