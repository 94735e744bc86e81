/*
 * Checks sign-up input from the view, sends it to SignService through Retrofit and RxJava, and
 * reports back through ISignUpFragmentView. signUp runs a fixed chain of checks and stops at the
 * first failure with a toast. It then fills the shared mapRegisterInfo and posts the registration,
 * and the reply's result code picks the view callback. requestVCode asks for an SMS code and lets
 * the view start its countdown on success. saveRegisterInfo repeats the checks but saves the data
 * locally and moves on to area selection instead of posting. Each request runs on the io
 * scheduler, is observed on the main thread and is bound to the fragment lifecycle.
 */
package cn.ac.ia.iot.sportshealth.sign.signup;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.sign.SignService;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragmentPresenter extends BasePresenter<ISignUpFragmentView> {

    /**
     * Reused across signUp calls: the same five keys are overwritten each time and read back to
     * build the request, so the put and get keys have to stay the same.
     */
    private HashMap<String, Object> mapRegisterInfo = new HashMap<>();

    public static final String REGEX_USERNAME = "^[^\\u4e00-\\u9fa5]+$";
    /**
     * Optional prefix 0, 86 or 17951, then one of the listed three-digit 1x prefixes and eight
     * more digits. Because signUp first demands exactly 11 characters, only the bare form such as
     * 13812345678 gets through.
     */
    private static final String REGEX_MOBILE = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    /**
     * At least six characters with no CJK character; the upper limit of 16 is checked separately
     * by length.
     */
    private static final String REGEX_PASSWORD = "^[^\\u4e00-\\u9fa5]{6,}$";
    /**
     * Exactly four characters, each a digit or underscore, e.g. 1234.
     */
    private static final String VCODE = "^[0-9_]{4}$";
    private static final int TEL_LENGTH = 11;

    private static final String KEY_USERNAME = "userName";
    private static final String KEY_TEL = "tel";
    private static final String KEY_SMS = "smsCode";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ORG_ID = "orgId";
    private static final String KEY_RESULT = "result";

    /**
     * Values of the result field in the registration reply. Code 1 navigates on, 0 shows the
     * server's msg, 10 and 11 show fixed messages, and any other code shows nothing.
     */
    private static final int VALUE_SIGN_UP_SUCCESS = 1;
    private static final int VALUE_SIGN_UP_FAIL = 0;
    private static final int VALUE_SIGN_UP_NAME_EXIST = 10;
    private static final int VALUE_SIGN_UP_VCODE_ERROR = 11;


    private static final String KEY_REQUEST_VCODE_RESULT = "result";
    private static final int VALUE_REQUEST_VCODE_ERROR = 0;
    private static final int VALUE_REQUEST_VCODE_SUCCESS = 1;

    /**
     * Checks run in a fixed order and return at the first failure, so the user sees one message at
     * a time. For example, a wrong-length phone number combined with mismatched passwords reports
     * only the phone length. The view must also be a BaseFragment, because it is cast to get the
     * context and the lifecycle binding.
     */
    public void signUp(String userName, String tel, String vCode,
                       String password, String passwordConfirm, County county) {
        //判断是否为空
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(vCode)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            getView().showToast("待填项不可为空");
            return;
        }
        //判断username是否符合格式(包含非中文)
        if (!Pattern.matches(REGEX_USERNAME, userName)) {
            getView().showToast("用户名格式错误\n不包含中文");
            return;
        }
        //判断手机号是否为11位 或符合格式
        if(tel.length()!=TEL_LENGTH){
            getView().showToast("请输入11位手机号");
            return;
        }
        if (!Pattern.matches(REGEX_MOBILE, tel)) {
            getView().showToast("手机号格式不正确");
            return;
        }
        //判断VCode格式是否正确
        if(!Pattern.matches(VCODE, vCode)){
            getView().showToast("验证码四位数字");
            return;
        }

        //判断密码是否为6-16位 或符合格式
        if (password.length() > 16 || password.length() < 6) {
            getView().showToast("请输入6-16位密码");
            return;
        }

        if (!Pattern.matches(REGEX_PASSWORD, password)) {
            getView().showToast("密码格式错误\n至少6位字符");
            return;
        }
        //判断两次输入密码是否一致
        if (!password.equals(passwordConfirm)) {
            getView().showToast("两次输入密码不一致");
            return;
        }

        //一些容错，如果没网络，提示错误
        if (!NetworkUtils.getInstance().isNetworkAvailable(((BaseFragment) getView()).getContext())) {
            getView().showToast("注册失败，请检查网络");
            return;
        }

        // The county comes from the fragment's address picker and supplies orgId; without it no
        // request is sent.
        if(county==null){
            getView().showToast("请选择区域");
            return;
        }





        mapRegisterInfo.put(KEY_USERNAME, userName);
        mapRegisterInfo.put(KEY_TEL, tel);
        mapRegisterInfo.put(KEY_SMS, vCode);
        // Only the MD5Utils.md5 output of the password goes into the map and the request.
        mapRegisterInfo.put(KEY_PASSWORD, MD5Utils.md5(password));
        // The county id is stored as an Object and turned into text with String.valueOf when the
        // request is built.
        mapRegisterInfo.put(KEY_ORG_ID,county.getCountyId());

        // Debug log of the request fields, with the password and SMS code values masked as ***.
        for (Map.Entry<String, Object> entry : mapRegisterInfo.entrySet()) {
            Log.d("signUp", "signUp: " +
                    "key = " + entry.getKey() +
                    ", value = " + (KEY_PASSWORD.equals(entry.getKey()) || KEY_SMS.equals(entry.getKey())
                    ? "***" : entry.getValue()));
        }

        //网络通信 注册
        RetrofitCreator.create(SignService.class)
                .register((String)mapRegisterInfo.get(KEY_USERNAME),
                        (String) mapRegisterInfo.get(KEY_PASSWORD),
                        (String) mapRegisterInfo.get(KEY_TEL),
                        String.valueOf(mapRegisterInfo.get(KEY_ORG_ID)),
                        (String) mapRegisterInfo.get(KEY_SMS))
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the Disposable with the presenter, in addition to the
                        // lifecycle binding applied by compose.
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        //一些容错，如果没网络，提示错误
                        if (!NetworkUtils.getInstance().isNetworkAvailable(ApplicationDelegate.getAppContext())) {
                            Toast.makeText(ApplicationDelegate.getAppContext(), "无网络连接", Toast.LENGTH_LONG).show();
                            return;
                        }

                        JSONObject jObjectResult = null;
                        try {
                            jObjectResult = new JSONObject(responseBody.string());
                            // msg is read before the switch, so a reply without msg throws
                            // JSONException, which is only printed and shows nothing to the user.
                            Log.d("ssdd", "onNext: "+jObjectResult.getString("msg"));
                            // The result code picks the branch, e.g. a reply with result 10 shows
                            // the duplicate-name toast.
                            int code = jObjectResult.getInt(KEY_RESULT);
                            switch (code) {
                                case VALUE_SIGN_UP_SUCCESS:
                                    getView().toSignUpSuccess();
                                    break;
                                case VALUE_SIGN_UP_FAIL:
                                    getView().showToast(jObjectResult.getString("msg"));
                                    break;
                                case VALUE_SIGN_UP_NAME_EXIST:
                                    getView().showToast("用户名重复，请重新输入");
                                    break;
                                case VALUE_SIGN_UP_VCODE_ERROR:
                                    getView().showToast("验证码错误");
                                default:
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the call arrive here, and the exception message is added to
                        // the toast.
                        getView().showToast("注册失败:"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        //暂时不做任何处理
                    }
                });

    }

    /*
     * 校验注册信息，通过后保存并跳转到区域选择
     */
    public void saveRegisterInfo(String userName, String tel, String vCode,
                                              String password, String passwordConfirm) {
        //判断是否为空
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(vCode)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            getView().showToast("待填项不可为空");
            return;
        }
        //判断username是否符合格式(包含非中文)
        if (!Pattern.matches(REGEX_USERNAME, userName)) {
            getView().showToast("用户名格式错误\n不包含中文");
            return;
        }
        //判断手机号是否为11位 或符合格式
        if(tel.length()!=TEL_LENGTH){
            getView().showToast("请输入11位手机号");
            return;
        }
        if (!Pattern.matches(REGEX_MOBILE, tel)) {
            getView().showToast("手机号格式不正确");
            return;
        }
        //判断VCode格式是否正确
        if(!Pattern.matches(VCODE, vCode)){
            getView().showToast("验证码四位数字");
            return;
        }

        //判断密码是否为6-16位 或符合格式
        if (password.length() > 16 || password.length() < 6) {
            getView().showToast("请输入6-16位密码");
            return;
        }

        if (!Pattern.matches(REGEX_PASSWORD, password)) {
            getView().showToast("密码格式错误\n至少6位字符");
            return;
        }
        //判断两次输入密码是否一致
        if (!password.equals(passwordConfirm)) {
            getView().showToast("两次输入密码不一致");
            return;
        }

        //一些容错，如果没网络，提示错误
        if (!NetworkUtils.getInstance().isNetworkAvailable(((BaseFragment) getView()).getContext())) {
            getView().showToast("注册失败，请检查网络");
            return;
        }
        // Unlike signUp, this needs no county and posts nothing: the fields, with the password
        // passed through MD5Utils.md5, are written to SharedPreferences, then toArea opens area
        // selection.
        SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).saveRegisterInfo(userName,tel,vCode,MD5Utils.md5(password));
        getView().toArea();
    }
    public void requestVCode(String tel) {
        //判断手机号是否为11位
        if(tel.length()!=TEL_LENGTH){
            getView().showToast("请输入11位手机号");
            return;
        }
        //网络通信 请求验证码
        RetrofitCreator.create(SignService.class)
                .getSMS(tel)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        //一些容错，如果没网络，提示错误
                        if (!NetworkUtils.getInstance().isNetworkAvailable(ApplicationDelegate.getAppContext())) {
                            Toast.makeText(ApplicationDelegate.getAppContext(), "无网络连接", Toast.LENGTH_LONG).show();
                            return;
                        }
                        getView().showToast("验证码已发送到您的手机");
                        getView().requestVCodeSuccess();
                    }

                    @Override
                    protected void onFail(NetException ex) {
                        // Shows the NetException message, then lets BaseNetObserver handle the
                        // failure too.
                        getView().showToast(ex.getMsg());
                        super.onFail(ex);
                    }
                });
    }
}
