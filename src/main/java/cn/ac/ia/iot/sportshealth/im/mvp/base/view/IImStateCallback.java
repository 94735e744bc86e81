/*
 * Callback for IM login-state changes; BaseImActivity implements it and registers with
 * JMessageClient to receive these events.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;

public interface IImStateCallback {
    void onEventMainThread(LoginStateChangeEvent event);
}
