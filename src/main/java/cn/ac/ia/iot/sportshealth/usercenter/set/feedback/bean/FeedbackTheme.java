/*
 * Key and display value of one feedback theme, parsed by Gson from a dictionary entry or built
 * with the constructor.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One feedback theme of the dictionary dict034.
 */
public class FeedbackTheme {
    /**
     * Gson uses the annotated names, so the Java field names can change freely.
     */
    @SerializedName("DICTDATA_NAME")
    private String themeKey;
    @SerializedName("DICTDATA_VALUE")
    private String themeValue;

    public FeedbackTheme(String themeKey, String themeValue) {
        this.themeKey = themeKey;
        this.themeValue = themeValue;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public String getThemeValue() {
        return themeValue;
    }
}
