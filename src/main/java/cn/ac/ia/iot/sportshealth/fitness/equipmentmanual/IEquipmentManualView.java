/*
 * View contract for the equipment manual screen; it adds nothing to BaseView.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentmanual;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IEquipmentManualView  extends BaseView{
}
