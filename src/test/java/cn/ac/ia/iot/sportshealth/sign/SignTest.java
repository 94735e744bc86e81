/*
 * Drives the sign-in, sign-up and password-reset pages of the main activity against the stub
 * server, checking toasts, page changes and what the server and preferences keep. setUp saves the
 * session timeout so tearDown can restore it after a test changes it, and grants storage
 * permission before any test launches the activity. tearDown also takes a launched activity
 * through pause, stop and destroy. Helpers fill fields and press buttons, newTel makes phone
 * numbers that vary between calls, and pickArea walks the province, city and county lists of the
 * area picker.
 */
package cn.ac.ia.iot.sportshealth.sign;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signin.SignInFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword.ForgetPasswordFragment;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, remembered account, sign-up with SMS code and area, and password reset, driven from MainActivity. */
public class SignTest extends AppTestBase {
    /**
     * Static, so the counter keeps rising across the tests of one run.
     */
    private static int tels;
    private long timeout;

    @Before
    public void setUp() {
        timeout = Store.sessionTimeoutMillis;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Store.sessionTimeoutMillis = timeout;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void signInShowsTheServersMessageOnWrongPasswordThenTheTabs() {
        String name = newUser("secret1");
        launch();
        // The empty account and the short password are rejected on the device, so their toasts are
        // checked at once; the wrong password needs the server's answer and is waited for.
        signIn("", "secret1");
        assertEquals("待填项不能为空", ShadowToast.getTextOfLatestToast());
        signIn(name, "12345");
        assertEquals("  密码格式错误\n至少包含6位字符", ShadowToast.getTextOfLatestToast());
        signIn(name, "wrong12");
        waitForToast("用户名或密码错误");
        assertTrue(shown(R.id.btn_sign_in));
        assertFalse(shown(R.id.tl_main));
        signIn(name, "secret1");
        waitFor("tab bar", () -> shown(R.id.tl_main));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.btn_sign_in));
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(activity);
        // The preferences keep the server's user id and the name as typed.
        assertEquals(server.store().findUser(name).get("userId"), prefs.getUserId());
        assertEquals(name, prefs.getUsername());
    }

    @Test
    public void expiredSessionSignsOutAndTheSignInPageRefillsAccountAndPassword() {
        String name = signedIn();
        // A negative timeout on the stub store makes the session expire, so selecting the fourth
        // tab ends on the sign-in page.
        Store.sessionTimeoutMillis = -1;
        ((TabLayout) view(R.id.tl_main)).getTabAt(3).select();
        waitFor("sign-in page", () -> shown(R.id.btn_sign_in));
        assertTrue(ShadowToast.showedToast("登录状态已失效，请重新登录"));
        assertFalse(shown(R.id.tl_main));
        assertFalse(SharedPreferencesUtils.getInstance(activity).isLogin());
        // The sign-in page refills the remembered account and password.
        assertEquals(name, text(R.id.edit_text_account));
        assertEquals("secret1", text(R.id.edit_text_pwd));
    }

    @Test
    public void signUpWithSmsCodeAndAreaThenSignInWithTheNewAccount() {
        launch();
        click(R.id.tv_create_an_account);
        String tel = newTel();
        requestCode(R.id.et_sign_up_tel, R.id.tv_sign_up_get_vcode, tel);
        assertEquals("60秒后可重新发送", text(R.id.tv_sign_up_get_vcode));
        assertFalse(view(R.id.tv_sign_up_get_vcode).isClickable());
        // The code button counts down 60 seconds and stays unclickable; idling the looper by 60
        // seconds of clock runs the countdown out.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", text(R.id.tv_sign_up_get_vcode));
        assertTrue(view(R.id.tv_sign_up_get_vcode).isClickable());

        // The stub store exposes the code it sent for this number, so the real code is typed.
        type(R.id.et_sign_up_vcode, server.store().smsCode(tel));
        type(R.id.et_sign_up_password, "secret1");
        pickArea("北京市", "北京市", "海淀区");
        assertEquals("北京市北京市海淀区", text(R.id.edit_adress));
        submitSignUp();
        waitFor("success page", () -> shown(R.id.btn_sign_up_success_to_login));
        // The picked county, 海淀区, is kept on the server as orgId 110108.
        assertEquals("110108", server.store().findUser(tel).get("orgId"));

        click(R.id.btn_sign_up_success_to_login);
        assertTrue(shown(R.id.btn_sign_in));
        signIn(tel, "secret1");
        waitFor("tab bar", () -> shown(R.id.tl_main));
    }

    @Test
    public void signUpRejectionsShowTheirOwnMessages() {
        String taken = newUser("secret1");
        launch();
        click(R.id.tv_create_an_account);
        String tel = newTel();
        requestCode(R.id.et_sign_up_tel, R.id.tv_sign_up_get_vcode, tel);
        String code = server.store().smsCode(tel);
        type(R.id.et_sign_up_vcode, code);
        type(R.id.et_sign_up_password, "secret1");
        submitSignUp();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        pickArea("上海市", "上海市", "徐汇区");

        type(R.id.et_sign_up_tel, "12345678901");
        submitSignUp();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.et_sign_up_tel, tel);
        type(R.id.et_sign_up_password, "12345");
        submitSignUp();
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_sign_up_password, "secret1");

        // a malformed code is not sent: no answer of the server replaces the message
        type(R.id.et_sign_up_vcode, "12a");
        submitSignUp();
        // waitFor with a 1000 ms limit returns false if its condition never held, here meaning the
        // toast stayed 验证码四位数字 for the whole second.
        assertFalse(waitFor("an answer", () -> !"验证码四位数字".equals(ShadowToast.getTextOfLatestToast()), 1000));

        // A wrong four-digit code that always differs from the real one: 1111 if the code is 0000,
        // otherwise 0000.
        type(R.id.et_sign_up_vcode, code.equals("0000") ? "1111" : "0000");
        submitSignUp();
        waitForToast("验证码错误");
        type(R.id.et_sign_up_vcode, code);
        // An existing user's name in the phone field makes the server refuse the sign-up as a
        // duplicate, so no user is kept under tel and the form stays on its page.
        type(R.id.et_sign_up_tel, taken);
        submitSignUp();
        waitForToast("用户名重复，请重新输入");
        assertNull(server.store().findUser(tel));
        assertTrue(shown(R.id.btn_sign_up_info_next));
    }

    @Test
    public void resetPasswordWithSmsCodeReplacesTheOldPassword() throws Exception {
        String name = newUser("oldpass1");
        launch();
        click(R.id.tv_forget_user_password);
        requestCode(R.id.et_forget_password_tel, R.id.tv_forget_password_get_vcode, name);
        assertEquals("60秒后可重新发送", text(R.id.tv_forget_password_get_vcode));
        type(R.id.et_forget_password_password, "newpass1");
        String code = server.store().smsCode(name);
        type(R.id.et_forget_password_vcode, code);
        Map<String, StubServer.Handler> routes = routes();
        // Map.put returns the route it replaces, so the finally block restores it even if the wait
        // below fails.
        StubServer.Handler real = routes.put("resetPassword", r -> new StubServer.Reply(500, "text/plain", new byte[0]));
        try {
            click(R.id.btn_forget_password_info_next);
            // String.valueOf turns a missing toast into "null", so startsWith never throws.
            waitFor("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("重设密码失败:"));
        } finally {
            routes.put("resetPassword", real);
        }
        type(R.id.et_forget_password_vcode, code.equals("0000") ? "1111" : "0000");
        click(R.id.btn_forget_password_info_next);
        waitForToast("验证码错误");
        type(R.id.et_forget_password_vcode, code);
        click(R.id.btn_forget_password_info_next);
        waitForToast("重设密码成功");
        waitFor("sign-in page", () -> shown(R.id.btn_sign_in));
        // start(signIn, SINGLETASK) pops back to the sign-in page under it instead of adding a second one
        assertEquals(1, count(activity.getSupportFragmentManager(), SignInFragment.class));
        assertEquals(0, count(activity.getSupportFragmentManager(), ForgetPasswordFragment.class));

        // The old password no longer signs in after the reset.
        signIn(name, "oldpass1");
        waitForToast("用户名或密码错误");
        signIn(name, "newpass1");
        waitFor("tab bar", () -> shown(R.id.tl_main));
    }

    /**
     * Counts instances of the page class through the whole tree by recursing into each fragment's
     * child manager, so nested pages are found too.
     */
    private static int count(FragmentManager manager, Class<?> page) {
        int n = 0;
        for (Fragment f : manager.getFragments()) {
            n += (page.isInstance(f) ? 1 : 0) + count(f.getChildFragmentManager(), page);
        }
        return n;
    }

    private static String newTel() {
        // 1380000 followed by four digits: the counter plus up to 4999 from the nano time, e.g. a
        // counter of 1 and a remainder of 1234 give 13800001235.
        return String.format("1380000%04d", ++tels + (int) (System.nanoTime() % 5000));
    }

    private void signIn(String account, String password) {
        type(R.id.edit_text_account, account);
        type(R.id.edit_text_pwd, password);
        allowClick();
        click(R.id.btn_sign_in);
    }

    private void submitSignUp() {
        allowClick();
        click(R.id.btn_sign_up_info_next);
    }

    private void requestCode(int telField, int button, String tel) {
        type(telField, tel);
        click(button);
        // Waiting for this toast confirms the server accepted the request before the caller reads
        // the stored code.
        waitForToast("验证码已发送到您的手机");
        idle();
    }

    /** Opens the area picker and taps the named province, city and county in turn. */
    private void pickArea(String... names) {
        click(R.id.edit_adress);
        // The picker is a platform fragment tagged "address", so it is found through
        // getFragmentManager rather than the support manager.
        View pop = activity.getFragmentManager().findFragmentByTag("address").getView();
        for (String name : names) {
            // Each list fills in after the previous tap, so the test waits for the name, then
            // looks the list up again rather than keeping the old one.
            waitFor(name, () -> row(list(pop), name) >= 0);
            ListView list = list(pop);
            list.performItemClick(null, row(list, name), 0);
            idle();
        }
        // After the county tap the picker has closed itself.
        assertNull(activity.getFragmentManager().findFragmentByTag("address"));
    }

    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The loop condition also stops at once for a view that is not a ViewGroup, so such leaves
        // return null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with a fresh getView instead of reading attached children, so rows
            // off screen are matched too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tvTextName)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
