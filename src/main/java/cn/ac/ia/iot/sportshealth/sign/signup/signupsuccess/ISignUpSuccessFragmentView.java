package cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

/**
 * 描述：注册成功页面的view
 *
 */
public interface ISignUpSuccessFragmentView extends BaseView{
}
