package cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

/**
 * 描述：注册成功页面的presenter
 *
 */
public class SignUpSuccessFragmentPresenter extends BasePresenter<ISignUpSuccessFragmentView> {
}
