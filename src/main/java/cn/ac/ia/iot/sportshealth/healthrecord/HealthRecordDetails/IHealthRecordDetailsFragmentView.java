/*
 * The view contract for the details screen: besides BaseView's hooks, it adds initDetails, which
 * the presenter calls with the built rows and the description.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.HealthRecordDetailsItem;

import java.util.List;

public interface IHealthRecordDetailsFragmentView extends BaseView {
    void initDetails(List<HealthRecordDetailsItem> detailsList, String describe);
}
