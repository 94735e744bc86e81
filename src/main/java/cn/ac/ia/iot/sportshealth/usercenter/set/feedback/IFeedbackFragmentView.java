/*
 * Callbacks the feedback presenter uses to fill the theme spinner and confirm a sent entry.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackTheme;

import java.util.List;

/**
 * 意见反馈Fragment的接口
 */
public interface IFeedbackFragmentView extends BaseView {

    void initFeedbackSpinner(List<FeedbackTheme> feedbackThemes);

    void addFeedbackSuccess();
}
