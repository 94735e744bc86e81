/*
 * Pairs a view that shows cities with a presenter that loads them for a province code.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.contract;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;

import java.util.List;

public interface CityContract {

    interface View {

        void showCity(List<City> list);
    }

    interface Presenter {
        void initCityData(String provinceCode);
    }
}
