/*
 * Sign-up screen that collects a phone number, password, SMS code and a chosen region, and hands
 * them to SignUpFragmentPresenter for checking and sending. All clicks go through one onClick
 * switch. Requesting a code calls the presenter's requestVCode, which calls back
 * requestVCodeSuccess to start a 60-second countdown on the code button. The next button calls
 * signUp, which calls back toSignUpSuccess when the server accepts. The address picker fills the
 * shared Location holder, and its county must be set before signUp will send anything.
 */
package cn.ac.ia.iot.sportshealth.sign.signup;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signin.SignInFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.SelectAreaFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;
import cn.ac.ia.iot.sportshealth.sign.signup.area.views.SelectAddressPop;
import cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess.SignUpSuccessFragment;

public class SignUpFragment extends MvpBaseFragment<ISignUpFragmentView, SignUpFragmentPresenter> implements ISignUpFragmentView, View.OnClickListener {

    @BindView(R.id.btn_sign_up_info_next)
    Button btnNext;
    @BindView(R.id.et_sign_up_tel)
    EditText etTel;
    @BindView(R.id.et_sign_up_password)
    EditText etPassword;
    @BindView(R.id.tv_sign_up_get_vcode)
    TextView btnGetVCode;
    @BindView(R.id.tv_already_got_account)
    TextView btnToSignIn;
    @BindView(R.id.et_sign_up_vcode)
    EditText etVCode;
    @BindView(R.id.edit_adress)
    EditText tvArea;
    // 地址
    @BindView(R.id.more)
    ImageView ivAddress;
    // 计时器
    private TimeCount timeCount;
    // 位置
    private Location location;
    /**
     * Registers this fragment as the click listener for all five clickable views and builds the
     * countdown of 60000 ms ticking every 1000 ms. The timer and Location have to exist before
     * requestVCodeSuccess or an address pick runs, and a new pair replaces the old one whenever
     * initView runs again.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        btnNext.setOnClickListener(this);
        btnGetVCode.setOnClickListener(this);
        btnToSignIn.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        ivAddress.setOnClickListener(this);
        timeCount = new TimeCount(60000, 1000);
        location = new Location();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.framgent_sign_up_new;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_already_got_account:
                start(SignInFragment.newInstance(), SINGLETASK);
                break;

            case R.id.btn_sign_up_info_next:
                // The submit is not sent when ClickProtectUtils reports a repeated click within
                // the 5000 ms window; the user gets a warning toast instead.
                if (!ClickProtectUtils.isContinuousClicks(5 * 1000)) {
                    String username = etTel.getText().toString();
                    String tel = etTel.getText().toString();
                    String vCode = etVCode.getText().toString();
                    String pass = etPassword.getText().toString();
                    String passConfirm = etPassword.getText().toString();
                    // location.getCounty() stays null until an address has been picked, and the
                    // presenter then refuses with a prompt to choose a region. All format checks
                    // live in the presenter, not here.
                    getPresenter().signUp(username, tel, vCode, pass, passConfirm, location.getCounty());
                } else {
                    showToast("请勿连续点击");
                }
                break;

            // Without a network only a toast appears. Otherwise a new SelectAddressPop is opened,
            // and its callback stores the chosen province, city and county together.
            case R.id.edit_adress:
                if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
                    showToast("无网络，请连接网络");
                } else {
                    SelectAddressPop pop = new SelectAddressPop();
                    pop.setSelectAddresFinish(new SelectAddressPop.SelectAddresFinish() {
                        @Override
                        public void finish(Province province, City city, County county) {
                            location.setProvince(province);
                            location.setCity(city);
                            location.setCounty(county);
                            // The names are joined without separators, e.g. province A, city B and
                            // county C show as ABC.
                            tvArea.setText(province.getProvinceName()+city.getCityName()+county.getCountyName());
                        }
                    });
                    // Passes the current selection to the pop-up; all three values are null before
                    // the first pick.
                    pop.setAddress(location.getProvince(), location.getCity(), location.getCounty());
                    pop.show(getActivity().getFragmentManager(), "address");
                }
                break;

            // Runs exactly the same code as the address field case, so a change made to one case
            // has to be copied into the other.
            case R.id.more:
                if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
                    showToast("无网络，请连接网络");
                } else {
                    SelectAddressPop pop = new SelectAddressPop();
                    pop.setSelectAddresFinish(new SelectAddressPop.SelectAddresFinish() {
                        @Override
                        public void finish(Province province, City city, County county) {
                            location.setProvince(province);
                            location.setCity(city);
                            location.setCounty(county);
                            tvArea.setText(province.getProvinceName()+city.getCityName()+county.getCountyName());
                        }
                    });
                    pop.setAddress(location.getProvince(), location.getCity(), location.getCounty());
                    pop.show(getActivity().getFragmentManager(), "address");
                }
                break;

            // 获取验证码
            case R.id.tv_sign_up_get_vcode:
                String tel = etTel.getText().toString();
                // The presenter checks only the 11-character length before asking for the code.
                getPresenter().requestVCode(tel);
                break;
                
            default:
                break;
        }
    }

    /**
     * Called by the presenter when the registration reply carries result code 1; opens
     * SignUpSuccessFragment in SINGLETASK mode.
     */
    @Override
    public void toSignUpSuccess() {
        start(SignUpSuccessFragment.newInstance(), SINGLETASK);
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    protected SignUpFragmentPresenter createPresenter() {
        return new SignUpFragmentPresenter();
    }

    /**
     * Both loading callbacks are empty, so no progress indicator appears while requests run.
     */
    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached from saveRegisterInfo after its checks pass and the data is saved locally.
     */
    @Override
    public void toArea() {
        start(SelectAreaFragment.newInstance(), SINGLETASK);
    }

    /**
     * In the shown code only the successful code request calls this, so a failed request leaves
     * the button clickable.
     */
    @Override
    public void requestVCodeSuccess() {//启动验证码倒计时
        timeCount.start();
    }
    /**
     * 内部类定义地址
     */
     class Location{
        /**
         * All three fields start as null and are set together by the address pop-up callback; the
         * sign-up submit passes on only the county.
         */
        private Province province;
        private City city;
        private County county;
        public Location(){
        }

        public void setProvince(Province province) {
            this.province = province;
        }

        public void setCity(City city) {
            this.city = city;
        }

        public void setCounty(County county) {
            this.county = county;
        }

        public Province getProvince() {
            return province;
        }

        public City getCity() {
            return city;
        }

        public County getCounty() {
            return county;
        }


    }
    /**
     * 验证码内部倒计时类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The null check skips updates once unbind has cleared the bound views. Whole seconds come
         * from integer division, e.g. 59400 ms remaining shows 59.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (btnGetVCode == null) return;
            // Setting the button to not clickable on every tick blocks another code request until
            // onFinish makes it clickable again.
            btnGetVCode.setClickable(false);
            btnGetVCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
            btnGetVCode.setTextColor(getResources().getColor(R.color.grey));
            //设置不可点击
        }

        @Override
        public void onFinish() {
            // When the 60 seconds are up, the button becomes clickable again and gets the retry
            // text and the normal colour.
            if (btnGetVCode == null) return;
            btnGetVCode.setText("重新获取验证码");
            btnGetVCode.setClickable(true);
            btnGetVCode.setTextColor(getResources().getColor(R.color.text_black_color));
            //重新获得点击
        }
    }
}
