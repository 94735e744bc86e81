/*
 * Ranking presenter with no behaviour beyond BasePresenter.
 */
package cn.ac.ia.iot.sportshealth.fitness.ranking;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class RankingPresenter extends BasePresenter<IRankingView> {
}
