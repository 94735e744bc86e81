/*
 * Extends the MVP activity with JMessage IM wiring. onCreate first runs the parent setup,
 * including initOnCreate, then requests runtime permissions and registers for JMessage events, and
 * onDestroy unregisters. Login-state events arrive in onEventMainThread, which logs the client out
 * whenever the event carries the current user. Pause and resume are also forwarded to
 * JCoreInterface before the superclass runs.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.ac.ia.iot.sportshealth.im.mvp.base.presenter.BasePresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IImStateCallback;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IView;
import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;

public abstract class BaseImActivity<V extends IView, P extends BasePresenter<V>> extends BaseMvpActivity<V, P>
        implements IImStateCallback {
    private RxPermissions mRxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate runs first, so the content view and initOnCreate are already done
        // before any permission prompt appears.
        super.onCreate(savedInstanceState);
        checkPermission();
        // From here on JMessageClient delivers events to this activity's onEventMainThread
        // methods, until onDestroy unregisters it.
        JMessageClient.registerEventReceiver(this);
    }

    @SuppressLint("CheckResult")
    protected void checkPermission() {
        mRxPermissions = new RxPermissions(this);
        mRxPermissions.setLogging(false);
        // requestEach emits one result per permission. initOnCreate already ran in onCreate, so a
        // grant is only logged.
        mRxPermissions.requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(permission -> {
                    if (permission.granted) {
                        // `permission.name` is granted !
                        Logger.e(" granted");
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        Logger.e(" shouldShowRequestPermissionRationale");
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        Logger.e("---------denied");

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy emits DESTROY, which disposes the permission subscription before the
        // receiver is unregistered.
        super.onDestroy();
        mRxPermissions = null;
        JMessageClient.unRegisterEventReceiver(this);
    }

    @Override
    public void onEventMainThread(LoginStateChangeEvent event) {
        LoginStateChangeEvent.Reason reason = event.getReason();
        //获取当前被登出的UserInfo
        if(event.getMyInfo() != null) {
            JMessageClient.logout();
        }

        switch (reason) {
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // JCore is told about the pause before super, and onResume below likewise calls JCore
        // before super.
        JCoreInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JCoreInterface.onResume(this);
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
