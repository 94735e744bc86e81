/*
 * Presenter for the equipment manual screen, bound to IEquipmentManualView; its only method has an
 * empty body.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentmanual;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class EquipmentManualPresenter extends BasePresenter<IEquipmentManualView> {
    public void test(){
    }
}
