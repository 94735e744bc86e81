/*
 * Screen where the user types an old and a new password and submits them. On submit it hides the
 * keyboard, hashes both entries with MD5 and passes the hashes to the presenter. The presenter
 * then calls changePasswordSuccess, which shows a toast and closes the screen, or calls showToast
 * with the server's error. The back arrow in the toolbar just closes the screen.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changePassword;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.sportshealth.R;

public class ChangePasswordFragment extends MvpBaseFragment<IChangePasswordFragmentView, ChangePasswordFragmentPresenter> implements IChangePasswordFragmentView, View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack;
    // 输入旧密码
    private EditText edOldPWD;
    // 输入新密码
    private EditText edNewPWD;
    // 提交按钮
    private Button btChangePWD;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tvTitle = rootView.findViewById(R.id.tv_toolbar_user_title);
        tvTitle.setText("个人资料");
        ivBack = rootView.findViewById(R.id.iv_toolbar_user_back);
        ivBack.setOnClickListener(this);

        edOldPWD = rootView.findViewById(R.id.et_old_password);
        edNewPWD = rootView.findViewById(R.id.et_new_password);
        btChangePWD = rootView.findViewById(R.id.btn_change_password);
        // The back arrow and the submit button share this fragment's onClick, which tells them
        // apart by view id.
        btChangePWD.setOnClickListener(this);
    }

    @Override
    protected ChangePasswordFragmentPresenter createPresenter() {
        return new ChangePasswordFragmentPresenter();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_user_back:
                pop();
                break;
                //  修改密码
            case R.id.btn_change_password:
                // Hides the keyboard before the request is sent, because a successful save pops
                // this screen.
                hideInputMethod(getActivity());
                // 修改密码
                getPresenter().changePassword(MD5Utils.md5(edOldPWD.getText().toString()), MD5Utils.md5(edNewPWD.getText().toString()));
                break;
                default:
                    break;
        }
    }

    /**
     * No loading indicator is shown for this request; both loading hooks do nothing.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public static ChangePasswordFragment newInstance(){
        return new ChangePasswordFragment();
    }


    @Override
    public void changePasswordSuccess(String message) {
        showToast(message);
        // Closes this screen once the success toast has been shown.
        pop();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void hideInputMethod(Activity activity) {
        /* 隐藏软键盘 */
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
