/*
 * Listener for tab clicks that receives the clicked view and its position.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.callback;

import android.view.View;

/**
 * @description tab选择监听接口
 */

public interface TabOnClickListener {
    void onClick(View view, int position);
}
