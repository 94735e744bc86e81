/*
 * Mutable profile of one member: account fields, personal details, body measurements and health
 * fields, each with a plain getter and setter. Nothing is validated or derived here, so an
 * instance holds exactly what was parsed or last set.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean;

/**
 * data of member/getMemberByUserId; birthday is yyyy-MM-dd, height in cm, weight in kg.
 */
public class UserData {
    private String headImageUrl;
    private String userName;
    private String tel;
    private String areaName;
    private String nickName;
    private String trueName;
    /**
     * A display string, not a dictionary key, so it cannot be used directly as a code.
     */
    private String sexValue;
    private String birthday;
    /**
     * The int fields default to 0 when absent, which cannot be told apart from a stored 0; the
     * String fields default to null instead.
     */
    private int height;
    private int weight;
    /**
     * Kept as a String, so the value is stored exactly as received, with no numeric conversion.
     */
    private String idNumber;
    /**
     * Display values only; the matching dictionary keys are not held in this class.
     */
    private String disabilityTypeValue;
    private String disabilityLevelValue;
    private String medicalHistory;

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    /**
     * The setters only assign, so callers must keep the birthday format and the units consistent
     * themselves.
     */
    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getSexValue() {
        return sexValue;
    }

    public void setSexValue(String sexValue) {
        this.sexValue = sexValue;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getDisabilityTypeValue() {
        return disabilityTypeValue;
    }

    public void setDisabilityTypeValue(String disabilityTypeValue) {
        this.disabilityTypeValue = disabilityTypeValue;
    }

    public String getDisabilityLevelValue() {
        return disabilityLevelValue;
    }

    public void setDisabilityLevelValue(String disabilityLevelValue) {
        this.disabilityLevelValue = disabilityLevelValue;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }
}
