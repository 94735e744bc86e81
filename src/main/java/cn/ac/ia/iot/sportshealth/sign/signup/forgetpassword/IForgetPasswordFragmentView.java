/*
 * Callbacks the presenter makes when a password reset succeeds or an SMS code is sent.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

/**
 * 描述：忘记密码/重置密码的view
 *
 */

public interface IForgetPasswordFragmentView extends BaseView {
    void resetPasswordDone();

    void requestVCodeSuccess();
}
