/*
 * Presenter for the equipment selection screen; it adds no behaviour to BasePresenter.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class EquipmentsPresenter extends BasePresenter<IEquipmentsView> {

    public EquipmentsPresenter() {
        super();
    }
}
