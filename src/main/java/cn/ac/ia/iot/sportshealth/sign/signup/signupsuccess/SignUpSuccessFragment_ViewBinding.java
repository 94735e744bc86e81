/*
 * Binds the single login button of SignUpSuccessFragment by id and clears it on unbind; a missing
 * or mistyped view makes the lookup throw.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

/*
 *@描述：注册成功页面的ViewBinding
 *
 *
 */
public class SignUpSuccessFragment_ViewBinding implements Unbinder {
  private SignUpSuccessFragment target;

  @UiThread
  public SignUpSuccessFragment_ViewBinding(SignUpSuccessFragment target, View source) {
    this.target = target;

    target.btnToLogin = Utils.findRequiredViewAsType(source, R.id.btn_sign_up_success_to_login, "field 'btnToLogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpSuccessFragment target = this.target;
    // Stops a second unbind, since target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnToLogin = null;
  }
}
