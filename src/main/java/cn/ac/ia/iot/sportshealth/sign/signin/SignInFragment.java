/*
 * Runs the sign-in screen. Text watchers store non-empty account and password input through
 * SharedPreferencesUtils and flag empty fields, and onResume refills the fields from that store
 * when the remember flags are set. Tapping sign in checks storage permission on Android 6.0 and
 * later, throttles repeated taps, clears the stored preferences and hands the typed text to
 * SignInFragmentPresenter. The presenter answers through loginSuccess or loginFail, and both close
 * the progress dialog that login opened. Success also pops this fragment and notifies the
 * LoginCallBack, so setLoginCallBack must be called before a login can succeed.
 */
package cn.ac.ia.iot.sportshealth.sign.signin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.healthlibrary.util.Toaster;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signup.SignUpFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword.ForgetPasswordFragment;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SignInFragment extends MvpBaseFragment<ISignInFragmentView, SignInFragmentPresenter> implements ISignInFragmentView, View.OnClickListener {

    /**
     * Passed to ClickProtectUtils.isContinuousClicks in onClick; a tap it reports as continuous
     * gets a warning toast instead of a login.
     */
    private static final long LOGIN_MIN_INTERVAL = 2000;
    @BindView(R.id.edit_text_account)
    EditText editTextAccount;
    @BindView(R.id.edit_text_pwd)
    EditText editTextPwd;
    @BindView(R.id.btn_sign_in)
    Button btnSignIn;
    @BindView(R.id.tv_create_an_account) TextView textViewRegister;
    @BindView(R.id.tv_forget_user_password) TextView textViewForgetPassword;
    @BindView(R.id.txt_layout_account) TextInputLayout txtLayoutAccount;
    @BindView(R.id.txt_layout_pwd) TextInputLayout txtLayoutPwd;

    private ProgressDialog progressDialog;
    private Toaster toaster;

    /**
     * An empty password shows an error and the error hint style, and any other text is stored at
     * once and clears the error. setText in generateLoginInfo also triggers this, so refilling a
     * saved password writes the same value back.
     */
    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable)){
                txtLayoutPwd.setError("密码不能为空");
                txtLayoutPwd.setHintTextAppearance(R.style.ErrorText);
            }else {
                SharedPreferencesUtils.getInstance(getContext()).savePassword(editable.toString());
                txtLayoutPwd.setHintTextAppearance(R.style.HintText);
                txtLayoutPwd.setErrorEnabled(false);
            }
        }
    };
    /**
     * Same pattern as pwdTextWatcher for the account field: non-empty text is stored as the user
     * name, and empty text shows an error.
     */
    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable)){
                txtLayoutAccount.setError("账号不能为空");
                txtLayoutAccount.setHintTextAppearance(R.style.ErrorText);
            }else {
                SharedPreferencesUtils.getInstance(getContext()).saveUserName(editable.toString());
                txtLayoutAccount.setErrorEnabled(false);
                txtLayoutAccount.setHintTextAppearance(R.style.HintText);
            }
        }
    };

    /**
     * permission
     */
    private static final int REQUEST_PERMISSION = 200;//request permission request code
    /**
     * Checked on every sign-in tap on API 23 and above; login does not proceed until all of them
     * are granted.
     */
    protected static final String[] permissions = {         //Permission group needs to be applied
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Notified only on success, and called there without a null check, so it must be set before
     * loginSuccess runs.
     */
    private LoginCallBack loginCallBack;

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign_in_new;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        textViewRegister.setOnClickListener(this);
        textViewForgetPassword.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);

        editTextAccount.addTextChangedListener(accountTextWatcher);
        editTextPwd.addTextChangedListener(pwdTextWatcher);

        // Created here, so showToast only works after initView has run.
        toaster = new Toaster(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        generateLoginInfo();
    }

    /**
     * Each field is filled only when its remember flag is set and the stored value is non-null and
     * non-empty, so an empty stored password leaves the field untouched.
     */
    private void generateLoginInfo() {
        SharedPreferencesUtils util = SharedPreferencesUtils.getInstance(getContext());
        // password
        if(util.isRememberPassword()){
            String pwd = util.getPassword();
            if(pwd!=null && !pwd.isEmpty()){
                editTextPwd.setText(pwd);
            }
        }
        // username
        if(util.isRememberUser()){
            String userName = util.getUsername();
            if(userName!=null&&!userName.isEmpty()){
                editTextAccount.setText(userName);
            }
        }
    }

    @Override
    protected SignInFragmentPresenter createPresenter() {
        return new SignInFragmentPresenter();
    }

    /**
     * Loading feedback comes from the ProgressDialog opened in login instead.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {
        toaster.longShow(msg);
    }

    /**
     * Milliseconds between two back presses that count as a double press; mLastBackClick holds the
     * time of the previous press and starts at 0.
     */
    private static long DOUBLE_CLICK_INTERVAL = 3000;
    private long mLastBackClick = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_create_an_account:
                start(SignUpFragment.newInstance(), SINGLETASK);
                break;
            case R.id.tv_forget_user_password:
                start(ForgetPasswordFragment.newInstance(), SINGLETASK);
                break;
            case R.id.btn_sign_in:
                //6.0 permission check
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(!EasyPermissions.hasPermissions(getContext(), permissions)){
                        // The tap ends here, and granting the permission does not resume the
                        // login, so the user has to tap again.
                        EasyPermissions.requestPermissions(this, "请授予权限，否则软件无法正常运行", REQUEST_PERMISSION, permissions);
                        return;
                    }
                }
                // prevent continuous click
                if(!ClickProtectUtils.isContinuousClicks(LOGIN_MIN_INTERVAL)){
                    // Clears every stored preference before the attempt, including the values the
                    // text watchers saved; login then sets the remember flags again and the
                    // presenter stores the password again.
                    SharedPreferencesUtils.getInstance(getContext()).clearAll();
                    login();
                }
                else {
                    showToast("请勿连续点击！");
                }
                break;
        }
    }
    private void login(){
        String account = editTextAccount.getText().toString();
        String password = editTextPwd.getText().toString();
        // The dialog is opened before the presenter is called because validation failures call
        // loginFail synchronously, which dismisses it. The user can close it with back but not by
        // touching outside.
        progressDialog = ProgressDialog.show(getContext(), "登录", "正在登录中，请稍侯...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        SharedPreferencesUtils.getInstance(getContext()).saveIsRememberUser(true);
        SharedPreferencesUtils.getInstance(getContext()).saveIsRememberPassword(true);
        getPresenter().login(account, password);
    }

    @Override
    public void loginSuccess() {
        progressDialog.dismiss();
        showToast("登录成功");
        pop();
        loginCallBack.onLoginListener();
    }

    @Override
    public void loginFail(String error) {
        progressDialog.dismiss();
        showToast(error);
        // Blanks the stored password, so generateLoginInfo will not refill the password field on
        // the next resume.
        SharedPreferencesUtils.getInstance(getContext()).savePassword("");
    }

    @Override
    public boolean onBackPressedSupport() {
        // Example: presses at 10000 ms and 12000 ms are 2000 apart, under 3000, so the second one
        // opens the home screen. A press at 14000 after one at 10000 only shows the toast and
        // resets the timestamp. Back is consumed in both cases.
        if (System.currentTimeMillis() - mLastBackClick < DOUBLE_CLICK_INTERVAL) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        showToast("再次点击退出APP");
        mLastBackClick = System.currentTimeMillis();
        return true;
    }

    public interface LoginCallBack {
        void onLoginListener();
        void onLoginFail(String e);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The user is sent to the app settings screen only when a permission was permanently
        // denied, since the system prompt no longer appears then.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
