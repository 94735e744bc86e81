/*
 * View contract for the equipment selection screen; it adds nothing to IView.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;

public interface IEquipmentsView extends IView {

}
