/*
 * Connects SignInFragment's seven annotated view fields to the inflated layout. The constructor
 * looks up each id in the source view and casts it to the field's type, failing with an exception
 * if a required view is absent or of another type. unbind clears those fields and the stored
 * target, so the fragment holds no views afterwards.
 */
package cn.ac.ia.iot.sportshealth.sign.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  @UiThread
  public SignInFragment_ViewBinding(SignInFragment target, View source) {
    // Kept so unbind can later clear the same fragment's fields.
    this.target = target;

    target.editTextAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'editTextAccount'", EditText.class);
    target.editTextPwd = Utils.findRequiredViewAsType(source, R.id.edit_text_pwd, "field 'editTextPwd'", EditText.class);
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btnSignIn'", Button.class);
    target.textViewRegister = Utils.findRequiredViewAsType(source, R.id.tv_create_an_account, "field 'textViewRegister'", TextView.class);
    target.textViewForgetPassword = Utils.findRequiredViewAsType(source, R.id.tv_forget_user_password, "field 'textViewForgetPassword'", TextView.class);
    target.txtLayoutAccount = Utils.findRequiredViewAsType(source, R.id.txt_layout_account, "field 'txtLayoutAccount'", TextInputLayout.class);
    target.txtLayoutPwd = Utils.findRequiredViewAsType(source, R.id.txt_layout_pwd, "field 'txtLayoutPwd'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInFragment target = this.target;
    // Guards against a repeated unbind: target is set to null below, so a second call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextAccount = null;
    target.editTextPwd = null;
    target.btnSignIn = null;
    target.textViewRegister = null;
    target.textViewForgetPassword = null;
    target.txtLayoutAccount = null;
    target.txtLayoutPwd = null;
  }
}
