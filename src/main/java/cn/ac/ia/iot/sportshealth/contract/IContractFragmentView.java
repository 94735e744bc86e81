/*
 * View callback through which the presenter passes loaded contacts, or an empty list on failure.
 */
package cn.ac.ia.iot.sportshealth.contract;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.contract.bean.Contact;

import java.util.List;

public interface IContractFragmentView extends BaseView {
    void reloadData(List<Contact> contacts);
}
