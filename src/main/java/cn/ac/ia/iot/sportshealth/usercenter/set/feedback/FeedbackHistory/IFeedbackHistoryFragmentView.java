/*
 * View side of the history screen: the first page, later pages, failures and the end-of-data
 * signal from the presenter.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback.FeedbackHistory;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackHistory;

import java.util.List;

/**
 * 反馈历史的接口类
 *
 */
public interface IFeedbackHistoryFragmentView extends BaseView {

    void getFeedbackHistorySuccess(List<FeedbackHistory> histories);

    void onGetHistoryError(String msg);

    void addFeedbackHistorySuccess(List<FeedbackHistory> histories);

    void onNoMoreData();
}
