/*
 * Callbacks the upload presenter uses to drive the feedback screen: filling the level spinner,
 * reporting the upload outcome and delivering recognized speech text.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.EquipmentFeedbackLevel;

import java.util.List;

public interface IUploadResultView extends BaseView {

    void initSpinnerEquipmentFeedbackLevel(List<EquipmentFeedbackLevel> equipmentFeedbackList);

    void onUploadFailed(String failedReason);

    void onUploadSuccess();

    void onVoiceResult(String words);
}
