/*
 * Empty presenter for the saved-equipment tile; the fragment uses its addDispose to register
 * network subscriptions.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class ShowEquipmentPresenter extends BasePresenter<IShowEquipmentView> {
}
