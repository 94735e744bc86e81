/*
 * Empty presenter that only fixes the view type to IAddEquipmentView for the add-equipment
 * fragment.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class AddEquipmentPresenter extends BasePresenter<IAddEquipmentView> {
}
