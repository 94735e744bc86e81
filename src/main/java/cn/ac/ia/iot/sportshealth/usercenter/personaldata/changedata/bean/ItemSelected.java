/*
 * One option of a selection list, read by Gson from a dictionary entry or filled through its
 * setters.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One option of a selection dictionary (key and display value).
 */
public class ItemSelected {
    /**
     * The key is parsed as an int, so a non-numeric DICTDATA_NAME in the reply makes Gson throw
     * rather than yield a string.
     */
    @SerializedName("DICTDATA_NAME")
    private int selectedInt;
    @SerializedName("DICTDATA_VALUE")
    private String selectedValue;

    public int getSelectedInt() {
        return selectedInt;
    }

    public void setSelectedInt(int selectedInt) {
        this.selectedInt = selectedInt;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
}
