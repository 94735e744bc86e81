/*
 * Callbacks the sign-in presenter uses to report a login outcome.
 */
package cn.ac.ia.iot.sportshealth.sign.signin;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

interface ISignInFragmentView extends BaseView {
    void loginSuccess();

    void loginFail(String error);
}
