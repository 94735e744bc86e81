/*
 * Loads the cities of a province: each area from AreaLoader becomes a City in a list made for this
 * call, and the view gets the list only once loading is done.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.presenter;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.CityContract;

import java.util.ArrayList;
import java.util.List;

public class CityPresenter implements CityContract.Presenter {
    private CityContract.View view;

    public CityPresenter(CityContract.View view) {
        this.view = view;
    }

    @Override
    public void initCityData(String provinceCode) {
        List<City> list = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException right here for a null or non-numeric code,
        // before any request is sent.
        AreaLoader.load(Integer.parseInt(provinceCode), new AreaLoader.Callback() {
            @Override
            public void onArea(int id, String name) {
                list.add(new City(id, name));
            }

            @Override
            public void onDone() {
                view.showCity(list);
            }
        });
    }
}
