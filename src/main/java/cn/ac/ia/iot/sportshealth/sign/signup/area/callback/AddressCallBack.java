/*
 * Callback that receives the province, city or county the user picks, one method per level of
 * area.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.callback;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;

/**
 * 接口回调 回调用户选择的区域（省，市，县）
 */

public interface AddressCallBack {
    void selectProvince(Province province);

    void selectCity(City city);

    void selectDistrict(County county);

}
