/*
 * Level key and display value, parsed by Gson from a dictionary entry or built with the
 * constructor.
 */
package cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One evaluation level of the dictionary dict038.
 */
public class EvaluateLevel {
    /**
     * Gson matches the annotation, not the field name, so renaming the field keeps parsing intact.
     */
    @SerializedName("DICTDATA_NAME")
    private String levelKey;
    @SerializedName("DICTDATA_VALUE")
    private String levelValue;

    public EvaluateLevel(String levelKey, String levelValue) {
        this.levelKey = levelKey;
        this.levelValue = levelValue;
    }

    public String getLevelKey() {
        return levelKey;
    }

    public String getLevelValue() {
        return levelValue;
    }
}
