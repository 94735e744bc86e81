/*
 * View contract for the ranking screen; adds nothing to BaseView.
 */
package cn.ac.ia.iot.sportshealth.fitness.ranking;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IRankingView extends BaseView {
}
