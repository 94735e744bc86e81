/*
 * View callback receiving a message after a successful password change.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changePassword;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IChangePasswordFragmentView extends BaseView{
    void changePasswordSuccess(String message);
}
