/*
 * Callers of checkCookieAvailable get false for a reply whose session was rejected, while
 * subscribers to LoginState learn of it through the default EventBus.
 */
package cn.ac.ia.iot.healthlibrary.util;

import cn.ac.ia.iot.healthlibrary.bean.LoginState;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 检查服务器返回的登录状态：msgCode为1001（非法的登录状态）或1002（已在其他设备登录）时，
 * 发出LoginState(available=false)事件
 */
public class CheckLoginStateUtils {
    private static final String ILLEGAL_LOGIN_STATE = "1001";
    private static final String LOGIN_ON_OTHER_DEVICE = "1002";

    public static boolean checkCookieAvailable(JSONObject response) {
        // A missing msgCode yields a value that matches neither code, so such a reply counts as
        // valid.
        String msgCode = response.optString("msgCode");
        if (ILLEGAL_LOGIN_STATE.equals(msgCode) || LOGIN_ON_OTHER_DEVICE.equals(msgCode)) {
            LoginState loginState = new LoginState();
            loginState.setAvailable(false);
            // The server's msg text travels with the event as its disable message.
            loginState.setDisableMessage(response.optString("msg"));
            EventBus.getDefault().post(loginState);
            return false;
        }
        return true;
    }
}
