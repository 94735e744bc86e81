/*
 * Loads the counties of a city: AreaLoader's areas are collected as County objects in a list made
 * for this call, and the whole list reaches the view only when loading completes.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.presenter;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.CountyContract;

import java.util.ArrayList;
import java.util.List;

public class CountyPresenter implements CountyContract.Presenter {
    private CountyContract.View view;

    public CountyPresenter(CountyContract.View view) {
        this.view = view;
    }

    @Override
    public void initCountyData(String cityCode) {
        List<County> list = new ArrayList<>();
        // A null or non-numeric city code makes Integer.parseInt throw NumberFormatException here,
        // so no request goes out.
        AreaLoader.load(Integer.parseInt(cityCode), new AreaLoader.Callback() {
            @Override
            public void onArea(int id, String name) {
                list.add(new County(id, name));
            }

            @Override
            public void onDone() {
                view.showCounty(list);
            }
        });
    }
}
