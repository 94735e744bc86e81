/*
 * Launch screen that opens MainActivity and finishes at once, so pressing back in MainActivity
 * does not return here.
 */
package cn.ac.ia.iot.sportshealth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：进入 MainActivity（登录与否由 MainFragment 决定）。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
