/*
 * Maps one detail response for a single equipment use, as Gson fills it: a posture string, four
 * measurement entries under the numeric keys 101101 to 101104, a feedback block and the equipment
 * name. Each measurement entry has its own nested class, but all four carry the same three strings
 * (name, value and unit), so a caller reads them the same way. The value stays a String, so any
 * numeric use needs parsing by the caller. The outer getters return the nested objects themselves.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean;

import com.google.gson.annotations.SerializedName;

/**
 * USE_POSTURE, feedBack and EQUIPMENT_NAME carry no SerializedName, so Gson matches them only by
 * their exact field names, case included. The four numbered fields use the same keys as
 * EquipmentRecordTypeOne.
 */
public class SN0001RecordDetailBean{

    private String USE_POSTURE;
    @SerializedName("101101")
    private _$101101Bean _$101101;
    @SerializedName("101102")
    private _$101102Bean _$101102;
    @SerializedName("101103")
    private _$101103Bean _$101103;
    @SerializedName("101104")
    private _$101104Bean _$101104;
    /**
     * The field and its nested class are both named feedBack. In this declaration the first word
     * resolves as the type and the second as the field.
     */
    private feedBack feedBack;

    private String EQUIPMENT_NAME ;

    public String getUSE_POSTURE() {
        return USE_POSTURE;
    }

    public void setUSE_POSTURE(String USE_POSTURE) {
        this.USE_POSTURE = USE_POSTURE;
    }

    /**
     * The getter names keep the leading underscore and dollar sign of the field names, which Java
     * allows in identifiers.
     */
    public _$101101Bean get_$101101() {
        return _$101101;
    }

    public void set_$101101(_$101101Bean _$101101) {
        this._$101101 = _$101101;
    }

    public _$101102Bean get_$101102() {
        return _$101102;
    }

    public void set_$101102(_$101102Bean _$101102) {
        this._$101102 = _$101102;
    }

    public _$101103Bean get_$101103() {
        return _$101103;
    }

    public void set_$101103(_$101103Bean _$101103) {
        this._$101103 = _$101103;
    }

    public _$101104Bean get_$101104() {
        return _$101104;
    }

    public void set_$101104(_$101104Bean _$101104) {
        this._$101104 = _$101104;
    }

    public feedBack getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(feedBack feedBack) {
        this.feedBack = feedBack;
    }

    public String getEQUIPMENT_NAME() {
        return EQUIPMENT_NAME;
    }

    public void setEQUIPMENT_NAME(String EQUIPMENT_NAME) {
        this.EQUIPMENT_NAME = EQUIPMENT_NAME;
    }

    /**
     * Declared static nested, so Gson can create it without an enclosing SN0001RecordDetailBean
     * instance. The three classes below have the same shape but are distinct types, so an object
     * of one cannot be assigned to a field typed with another.
     */
    public static class _$101104Bean {

        private String data_name;
        private String value;
        private String data_unit;

        public String getData_name() {
            return data_name;
        }

        public void setData_name(String data_name) {
            this.data_name = data_name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getData_unit() {
            return data_unit;
        }

        public void setData_unit(String data_unit) {
            this.data_unit = data_unit;
        }
    }

    /**
     * Holds the feedback as two strings, levelStr and body, read from JSON keys of those exact
     * names.
     */
    public static class feedBack {

        private String levelStr;
        private String body;

        public String getLevelStr() {
            return levelStr;
        }

        public void setLevelStr(String levelStr) {
            this.levelStr = levelStr;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    public static class _$101103Bean {

        private String data_name;
        private String value;
        private String data_unit;

        public String getData_name() {
            return data_name;
        }

        public void setData_name(String data_name) {
            this.data_name = data_name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getData_unit() {
            return data_unit;
        }

        public void setData_unit(String data_unit) {
            this.data_unit = data_unit;
        }
    }

    public static class _$101102Bean {

        private String data_name;
        private String value;
        private String data_unit;

        public String getData_name() {
            return data_name;
        }

        public void setData_name(String data_name) {
            this.data_name = data_name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getData_unit() {
            return data_unit;
        }

        public void setData_unit(String data_unit) {
            this.data_unit = data_unit;
        }
    }

    public static class _$101101Bean {

        private String data_name;
        private String value;
        private String data_unit;

        public String getData_name() {
            return data_name;
        }

        public void setData_name(String data_name) {
            this.data_name = data_name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getData_unit() {
            return data_unit;
        }

        public void setData_unit(String data_unit) {
            this.data_unit = data_unit;
        }
    }
}
