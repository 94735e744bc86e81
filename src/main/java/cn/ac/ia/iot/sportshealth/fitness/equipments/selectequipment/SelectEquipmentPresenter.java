/*
 * Supplies the selection page with every constant of the Equipments enum, in declaration order, as
 * the list to show.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.util.Logger;
import cn.ac.ia.iot.sportshealth.bean.Equipments;

import java.util.Arrays;

public class SelectEquipmentPresenter extends BasePresenter<ISelectEquipmentView> {
  private Logger mLogger = new Logger("SelectEquipmentPresenter");


  public SelectEquipmentPresenter() {
  }

  /**
   * Does nothing when no view is attached; otherwise passes the fixed-size list from Arrays.asList
   * over Equipments.values(), so items cannot be added to or removed from it.
   */
  public void initEquipments() {
    if (null != getView()) {
      getView().initEquipments(Arrays.asList(Equipments.values()));
    }
  }
}
