/*
 * Empty view contract for the settings screen that adds nothing to BaseView.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface ISetFragmentView extends BaseView {

}
