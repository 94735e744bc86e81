/*
 * Holds a county's numeric id and name, set only in the constructor; the id is what registration
 * sends as the user's area.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.bean;

public class County {
    private int countyId;
    private String countyName;

    public County(int countyId, String countyName) {
        this.countyId = countyId;
        this.countyName = countyName;
    }

    public int getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }
}
