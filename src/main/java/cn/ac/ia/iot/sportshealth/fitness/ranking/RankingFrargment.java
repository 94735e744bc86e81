/*
 * Ranking screen fragment that inflates the equipment ranking layout and pairs itself with a
 * RankingPresenter through the MVP base fragment. Its loading and toast callbacks are empty, so
 * presenter calls to them show nothing.
 */
package cn.ac.ia.iot.sportshealth.fitness.ranking;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;

public class RankingFrargment extends MvpBaseFragment<IRankingView, RankingPresenter>
        implements IRankingView {

    @Override
    protected RankingPresenter createPresenter() {
        return new RankingPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_equipment_ranking;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {

    }
}
