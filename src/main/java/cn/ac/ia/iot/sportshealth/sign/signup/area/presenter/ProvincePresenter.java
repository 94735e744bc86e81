/*
 * Loads the provinces as the areas under the root parent id and hands the finished list to the
 * view. Unlike the city and county presenters, it takes no id, so there is no string to parse.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.presenter;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.ProvinceContract;

import java.util.ArrayList;
import java.util.List;

public class ProvincePresenter implements ProvinceContract.Presenter {
    /**
     * Provinces are the areas under the root parent id 0.
     */
    private static final int ROOT_PARENT_ID = 0;
    private ProvinceContract.View view;

    public ProvincePresenter(ProvinceContract.View view) {
        this.view = view;
    }

    @Override
    public void initProvinceData() {
        // A fresh list for each call keeps a second load from mixing its entries into the first
        // one's.
        List<Province> list = new ArrayList<>();
        AreaLoader.load(ROOT_PARENT_ID, new AreaLoader.Callback() {
            @Override
            public void onArea(int id, String name) {
                list.add(new Province(id, name));
            }

            @Override
            public void onDone() {
                view.showProvince(list);
            }
        });
    }
}
