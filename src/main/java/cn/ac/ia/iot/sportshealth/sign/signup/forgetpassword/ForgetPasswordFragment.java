/*
 * Shows the reset-password form and passes its input to ForgetPasswordFragmentPresenter. The next
 * button sends the phone, verification code and new password to resetPassword. The code button
 * checks the network here first and then asks the presenter for an SMS code. The presenter answers
 * through requestVCodeSuccess, which starts a countdown that locks the code button, or through
 * resetPasswordDone, which opens SignInFragment. The timer is built in initView, so initView must
 * run before any code request can succeed.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signin.SignInFragment;

/**
 * 描述：忘记密码/重置密码Fragment
 *
 */

public class ForgetPasswordFragment extends MvpBaseFragment<IForgetPasswordFragmentView, ForgetPasswordFragmentPresenter> implements IForgetPasswordFragmentView, View.OnClickListener {
    @BindView(R.id.btn_forget_password_info_next)
    Button btnNext;
    @BindView(R.id.et_forget_password_tel)
    EditText etTel;
    @BindView(R.id.et_forget_password_password)
    EditText etPassword;
    @BindView(R.id.tv_forget_password_get_vcode)
    TextView btnGetVCode;
    @BindView(R.id.et_forget_password_vcode)
    EditText etVCode;

    /**
     * Created once in initView and started again on each successful code request.
     */
    private TimeCount timeCount;

    @Override
    protected void initView(View view) {
        super.initView(view);
        btnNext.setOnClickListener(this);
        btnGetVCode.setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down from about
        // 60 seconds.
        this.timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.framgent_forget_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_password_info_next:
                getPresenter().resetPassword(etTel.getText().toString(), etVCode.getText().toString(), etPassword.getText().toString());
                break;
            case R.id.tv_forget_password_get_vcode:
                // Only the code request checks connectivity in the fragment; for a reset, the
                // presenter runs that check.
                if (NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
                    String tel = etTel.getText().toString();
                    getPresenter().requestVCode(tel);
                } else {
                    showToast("无网络，请连接网络");
                }
                break;
        }
    }

    @Override
    public void resetPasswordDone() {
        // Reached only after the presenter has parsed a successful server reply.
        start(SignInFragment.newInstance(), SINGLETASK);
    }

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    protected ForgetPasswordFragmentPresenter createPresenter() {
        return new ForgetPasswordFragmentPresenter();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestVCodeSuccess() {
        // Locks the code button until the countdown finishes.
        timeCount.start();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    /*
   计时器
   */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The view binding sets this field to null on unbind, so a tick that arrives after the
            // view is gone does nothing.
            if (btnGetVCode == null) return;
            btnGetVCode.setClickable(false);
            // Whole seconds left, rounded down: 59500 ms shows as 59.
            btnGetVCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
            btnGetVCode.setTextColor(getResources().getColor(R.color.grey));
        }

        @Override
        public void onFinish() {
            if (btnGetVCode == null) return;
            btnGetVCode.setText("重新获取验证码");
            // Makes the button clickable again once the full countdown has elapsed.
            btnGetVCode.setClickable(true);
            btnGetVCode.setTextColor(getResources().getColor(R.color.text_black_color));
        }
    }
}
