/*
 * Callbacks the presenter calls on the main thread to show the instructor, the no-instructor
 * state, the evaluation levels and a successful submission.
 */
package cn.ac.ia.iot.sportshealth.usercenter.evaluate;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.EvaluateLevel;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.InstructorInfo;

import java.util.List;

public interface IEvaluateInstructorFragmentView extends BaseView {
    void initInstructorInfo(InstructorInfo instructorInfo);


    void initEmptyInstructorInfo(String emptyInstructorInfo);


    /**
     * The implementation inserts a prompt entry at index 0, so callers must pass a modifiable
     * list.
     */
    void initSpinnerEvaluateLevel(List<EvaluateLevel> evaluateLevels);


    void addEvaluateInstructorSuccess();
}
