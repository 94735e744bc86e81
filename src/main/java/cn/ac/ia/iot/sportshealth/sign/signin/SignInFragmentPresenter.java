/*
 * Validates the sign-in input and performs the network login for the sign-in view. login stores
 * the password, then rejects empty or malformed input and an unavailable network by calling
 * loginFail. Otherwise it posts the request on the IO scheduler and delivers the outcome on the
 * main thread. The view is cast to BaseFragment for its context and lifecycle binding, so it must
 * be one.
 */
package cn.ac.ia.iot.sportshealth.sign.signin;

import android.content.Context;
import android.text.TextUtils;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.sign.SignService;
import cn.ac.ia.iot.sportshealth.sign.signin.bean.UserLogin;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

public class SignInFragmentPresenter extends BasePresenter<ISignInFragmentView> {
    /**
     * Both patterns reject any character in U+4E00–U+9FA5 (common CJK ideographs). The password
     * pattern also needs at least 6 characters, so "abc12" fails and "abc123" passes.
     */
    public final static String REGEX_USERNAME = "^[^\\u4e00-\\u9fa5]+$";
    public final static String REGEX_PASSWORD = "^[^\\u4e00-\\u9fa5]{6,}$";

    private final static String REMEMBER_ME = "0";
    private final static String VALUE_LOGIN_TYPE = "2";

    public SignInFragmentPresenter(){

    }

    public String getSaveUser(Context context) {
        return SharedPreferencesUtils.getInstance(context).getUsername();
    }

    public void login(String username, String password) {
        // Saved before any check, so even an empty or rejected password is stored.
        SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).savePassword(password);

        if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
            getView().loginFail("待填项不能为空");
            return;
        }
        if(!Pattern.matches(REGEX_USERNAME, username)){
            getView().loginFail("用户名格式错误\n不包含中文");
            return;
        }
        if(!Pattern.matches(REGEX_PASSWORD, password)){
            getView().loginFail("  密码格式错误\n至少包含6位字符");
            return;
        }

        if (!NetworkUtils.getInstance().isNetworkAvailable(((BaseFragment) getView()).getContext())) {
            getView().loginFail("登录失败，请检查网络");
            return;
        }

        // The server gets the username with "1" appended and the MD5 digest of the password rather
        // than the typed text. The subscription is bound to the fragment's lifecycle, so it is
        // disposed along with the fragment.
        RetrofitCreator.create(SignService.class)
                .login(username + "1", MD5Utils.md5(password), VALUE_LOGIN_TYPE, REMEMBER_ME)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<UserLogin>() {
                    @Override
                    protected void onFail(NetException exception) {
                        getView().loginFail(exception.getMsg());
                        super.onFail(exception);
                    }

                    @Override
                    protected void onSuccess(UserLogin userLogin) {
                        // Stores the user id and the server-side name before reporting success;
                        // that name replaces the typed account as the saved user name.
                        SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).saveUserId(userLogin.getUserId());
                        SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).saveUserName(userLogin.getName());
                        getView().loginSuccess();
                    }
                });
    }
}
