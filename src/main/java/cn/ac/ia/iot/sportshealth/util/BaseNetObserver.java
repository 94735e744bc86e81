package cn.ac.ia.iot.sportshealth.util;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.bean.LoginState;
import cn.ac.ia.iot.healthlibrary.network.retrofit.BaseResponse;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * Observer of the server envelope: result "1" goes to onSuccess (data may be null), any other
 * result and any transport error to onFail. A lost login (1001/1002) is also posted as LoginState,
 * which takes the user back to sign-in.
 */
public abstract class BaseNetObserver<T> implements Observer<BaseResponse<T>> {
    private static final String TAG = "BaseNetObserver";
    private static final String RESULT_SUCCESS = "1";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (RESULT_SUCCESS.equals(response.getResult())) {
            onSuccess(response);
            return;
        }
        String msgCode = response.getMsgCode();
        String msg = response.getMsg() == null ? "未知错误" : response.getMsg();
        if (ServerMsgCodeConstants.ILLEGAL_LOGIN_STATE.equals(msgCode)
                || ServerMsgCodeConstants.LOGIN_ON_OTHER_DEVICE.equals(msgCode)) {
            LoginState loginState = new LoginState();
            loginState.setAvailable(false);
            loginState.setDisableMessage(msg);
            EventBus.getDefault().post(loginState);
        }
        onFail(new NetException(msgCode, msg));
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
        onFail(new NetException(null, "网络连接失败，请稍后重试"));
    }

    @Override
    public void onComplete() {
    }

    protected void onSuccess(BaseResponse<T> response) {
        onSuccess(response.getData());
    }

    protected abstract void onSuccess(T data);

    /**
     * Callers show the message themselves; here it is only logged.
     */
    protected void onFail(NetException e) {
        Log.e(TAG, "onFail: " + e.getMsgCode() + " " + e.getMsg());
    }
}
