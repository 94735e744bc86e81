/*
 * Pairs a view that shows counties with a presenter that loads them for a city code.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.contract;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;

import java.util.List;

public interface CountyContract {

    interface View {

        void showCounty(List<County> list);
    }

    interface Presenter {
        void initCountyData(String cityCode);
    }
}
