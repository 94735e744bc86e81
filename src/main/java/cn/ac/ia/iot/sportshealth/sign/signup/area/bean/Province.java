/*
 * Holds a province's numeric id and name, set only in the constructor; the id is the parent id
 * used to load its cities.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.bean;

public class Province {
    private int provinceId;
    private String provinceName;

    public Province(int provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
