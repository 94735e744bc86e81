package cn.ac.ia.iot.sportshealth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.util.shortcut.ShortcutManager;

/**
 * 启动页：首次启动时添加桌面快捷方式，然后进入 MainActivity（登录与否由 MainFragment 决定）。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFirstLoad is true only once: reading it stores false.
        if (SharedPreferencesUtils.getInstance(getApplicationContext()).isFirstLoad() && !ShortcutManager.hasShortcut()) {
            ShortcutManager.addShortcut(this);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
