/*
 * View contract for the equipment selection page: the presenter hands it the list of equipment
 * types to display through initEquipments.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;
import cn.ac.ia.iot.sportshealth.bean.Equipments;

import java.util.List;

public interface ISelectEquipmentView extends IView {
  void initEquipments(List<Equipments> equipments);
}
