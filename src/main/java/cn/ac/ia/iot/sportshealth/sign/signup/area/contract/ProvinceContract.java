/*
 * Pairs a view that shows provinces with a presenter that loads the province data.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.contract;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;

import java.util.List;

public interface ProvinceContract {

    interface View {

        void showProvince(List<Province> list);
    }

    interface Presenter {
        void initProvinceData();
    }
}
