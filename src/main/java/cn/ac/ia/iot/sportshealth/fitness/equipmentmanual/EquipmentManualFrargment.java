/*
 * Fragment for the equipment manual screen, tied to EquipmentManualPresenter through the MVP base
 * class; it supplies only its layout and its presenter, and its loading and toast callbacks have
 * empty bodies.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentmanual;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;

/**
 * 器械使用说明
 */

public class EquipmentManualFrargment extends MvpBaseFragment<IEquipmentManualView, EquipmentManualPresenter> implements IEquipmentManualView {

    public EquipmentManualFrargment() {
        super();
    }
    @Override
    protected EquipmentManualPresenter createPresenter() {
        return new EquipmentManualPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_equipment_manual;
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }
}
