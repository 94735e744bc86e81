/*
 * Marker view contract for the saved-equipment tile; it adds no methods to IView.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;

public interface IShowEquipmentView extends IView {
}
