/*
 * Connects the five ForgetPasswordFragment view fields to views found by id in the inflated
 * layout, and clears them again on unbind. findRequiredViewAsType throws if a view is missing or
 * has a different type, and it names the quoted field in its message.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.forgetpassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

/*
 *@描述：忘记密码/重置密码Fragment的ViewBinding
 *
 *
 */
public class ForgetPasswordFragment_ViewBinding implements Unbinder {
  private ForgetPasswordFragment target;

  @UiThread
  public ForgetPasswordFragment_ViewBinding(ForgetPasswordFragment target, View source) {
    this.target = target;

    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_forget_password_info_next, "field 'btnNext'", Button.class);
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_forget_password_tel, "field 'etTel'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_forget_password_password, "field 'etPassword'", EditText.class);
    target.btnGetVCode = Utils.findRequiredViewAsType(source, R.id.tv_forget_password_get_vcode, "field 'btnGetVCode'", TextView.class);
    target.etVCode = Utils.findRequiredViewAsType(source, R.id.et_forget_password_vcode, "field 'etVCode'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordFragment target = this.target;
    // unbind may run only once: target is set to null next, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, the null checks in TimeCount make any late timer callback do
    // nothing.
    target.btnNext = null;
    target.etTel = null;
    target.etPassword = null;
    target.btnGetVCode = null;
    target.etVCode = null;
  }
}
