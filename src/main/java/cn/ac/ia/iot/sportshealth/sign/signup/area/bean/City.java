/*
 * Holds a city's numeric id and name, set only in the constructor; the id also serves as the
 * parent id when loading counties.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.bean;

public class City {
    private int cityId;
    private String cityName;

    public City(int cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
