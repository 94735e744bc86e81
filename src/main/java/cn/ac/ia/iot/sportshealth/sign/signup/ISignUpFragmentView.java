/*
 * Callbacks the sign-up presenter uses to navigate and start the code countdown.
 */
package cn.ac.ia.iot.sportshealth.sign.signup;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

interface ISignUpFragmentView extends BaseView{
    void toArea();

    void requestVCodeSuccess();

    void toSignUpSuccess();
}
