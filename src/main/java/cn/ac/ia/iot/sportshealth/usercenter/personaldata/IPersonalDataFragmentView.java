/*
 * View contract for the personal data screen: it first receives the full row list, then receives
 * redraw signals after an edit changes a row.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;

import java.util.List;

/**
 * Describe: 个人资料界面view层(接口)
 */
public interface IPersonalDataFragmentView extends BaseView {

    void initPersonalDataInfo(List<PersonalDataItem> personalDataItemList);

    void updatePersonalDataInfo();
}
