/*
 * Shows the sign-up success screen, whose one button goes back to login by popping the fragment
 * stack to SignInFragment. Its presenter has no members, and the loading and toast callbacks here
 * have empty bodies.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signin.SignInFragment;

/*
 *@描述：注册成功页面的fragment
 *
 */
public class SignUpSuccessFragment extends MvpBaseFragment<ISignUpSuccessFragmentView, SignUpSuccessFragmentPresenter> implements ISignUpSuccessFragmentView, View.OnClickListener {
    @BindView(R.id.btn_sign_up_success_to_login)
    Button btnToLogin;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign_up_success;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        btnToLogin.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the login button gets this listener in initView, so any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.btn_sign_up_success_to_login:
                toLogin();
                break;
        }
    }

    public static SignUpSuccessFragment newInstance() {
        return new SignUpSuccessFragment();
    }

    @Override
    protected SignUpSuccessFragmentPresenter createPresenter() {
        return new SignUpSuccessFragmentPresenter();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    /*
        回到登录页面
     */
    private void toLogin() {
        // Goes back by popping to SignInFragment instead of starting a new instance, with false as
        // the second popTo argument.
        popTo(SignInFragment.class, false);
    }
}
