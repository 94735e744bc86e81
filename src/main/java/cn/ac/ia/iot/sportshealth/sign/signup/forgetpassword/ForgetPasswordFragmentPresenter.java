/*
 * Checks the reset-password form, then sends the reset and SMS-code requests for the screen behind
 * IForgetPasswordFragmentView. resetPassword runs its checks in order: no empty field, an
 * 11-character phone, the password pattern, then network access. It stops at the first failure
 * with a toast, and only after all pass does it send the request. Both requests run on the IO
 * scheduler, deliver on the main thread and go through the fragment's bindToLifecycle, so the view
 * is cast to BaseFragment. Results reach the view as toasts plus resetPasswordDone or
 * requestVCodeSuccess.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword;

import android.text.TextUtils;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.sportshealth.sign.SignService;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：忘记密码/重置密码的Presenter
 *
 */

public class ForgetPasswordFragmentPresenter extends BasePresenter<IForgetPasswordFragmentView> {
    private static final String KEY_RESULT = "result";
    private static final int TEL_LENGTH = 11;
    private static final int VALUE_RESET_PASSWORD_SUCCESS = 1;
    private static final int VALUE_RESET_PASSWORD_ERROR = 0;

    public void resetPassword(final String phone, final String vCode, String password) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vCode) || TextUtils.isEmpty(password)) {
            getView().showToast("待填项不能为空");
            return;
        }

        // Only the length is checked, not whether every character is a digit.
        if (phone.length() != TEL_LENGTH) {
            getView().showToast("请输入11位手机号");
            return;
        }

        final String REGEX_PASSWORD = "^[^\\u4e00-\\u9fa5]{6,}$";
        if (!Pattern.matches(REGEX_PASSWORD, password)) {
            getView().showToast(
                    "              密码格式错误\n" +
                            "至少包含一个小写字母和一个数字"
            );

            return;
        }

        // The view is cast to BaseFragment to get a Context, so it must be a BaseFragment or this
        // throws ClassCastException.
        if (!NetworkUtils.getInstance().isNetworkAvailable(((BaseFragment) getView()).getContext())) {
            getView().showToast("重设密码失败，请检查网络");
            return;
        }


        // The password goes out as the MD5Utils.md5 result of the input, and the fourth argument
        // is always the fixed string "1".
        RetrofitCreator.create(SignService.class)
                .resetPassword(MD5Utils.md5(password), vCode, phone, "1")
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to the presenter's addDispose.
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Connectivity is checked again on delivery; if it reports none, a long
                        // toast is shown through the application context and the body is not read.
                        if (!NetworkUtils.getInstance().isNetworkAvailable(ApplicationDelegate.getAppContext())) {
                            Toast.makeText(ApplicationDelegate.getAppContext(), "无网络连接", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // string() reads the whole body and can throw IOException, which is
                            // handled below.
                            String json = responseBody.string();
                            JSONObject result = new JSONObject(json);

                            // Only a result of 0 counts as failure, so any other integer is
                            // treated as success. A missing result or msg key makes getInt or
                            // getString throw JSONException, which ends in the generic failure
                            // toast.
                            if (result.getInt(KEY_RESULT) == VALUE_RESET_PASSWORD_ERROR) {
                                String msg = result.getString("msg");
                                getView().showToast(msg == null ? "未知错误" : msg);
                                return;
                            }
                            getView().showToast("重设密码成功");
                            getView().resetPasswordDone();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getView().showToast("重设密码失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                            getView().showToast("重设密码失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request stream is shown with its message after the
                        // failure prefix.
                        getView().showToast("重设密码失败:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void requestVCode(String phone) {
        // Only the length is checked here, and an empty phone fails this same check. The network
        // check is done by the fragment before it calls this method.
        if (phone.length() != TEL_LENGTH) {
            getView().showToast("请输入11位手机号");
            return;
        }

        RetrofitCreator.create(SignService.class)
                .getSMS(phone)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        // The same second connectivity check as in resetPassword; with no network,
                        // no success toast is shown and the countdown does not start.
                        if (!NetworkUtils.getInstance().isNetworkAvailable(ApplicationDelegate.getAppContext())) {
                            Toast.makeText(ApplicationDelegate.getAppContext(), "无网络连接", Toast.LENGTH_LONG).show();
                            return;
                        }
                        getView().showToast("验证码已发送到您的手机");
                        getView().requestVCodeSuccess();
                    }

                    @Override
                    protected void onFail(NetException e) {
                        // Shows the failure message first, then lets BaseNetObserver's own failure
                        // handling run.
                        getView().showToast(e.getMsg());
                        super.onFail(e);
                    }
                });
    }
}
