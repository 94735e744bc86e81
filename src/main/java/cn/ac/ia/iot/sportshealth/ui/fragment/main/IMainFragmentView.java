/*
 * Marker MVP view type for the main tab host; it adds nothing to BaseView.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment.main;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IMainFragmentView extends BaseView {
}
