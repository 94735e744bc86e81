/*
 * Callbacks the change-data presenter uses to deliver a loaded option list and a completed save to
 * the screen.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.bean.ItemSelected;

import java.util.List;

public interface IChangeDataFragmentView extends BaseView {

    void initSelectList(List<ItemSelected> list);

    void saveUpdateSuccess();
}
