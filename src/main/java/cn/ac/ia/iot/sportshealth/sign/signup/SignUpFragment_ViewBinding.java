/*
 * Binds the eight annotated view fields of SignUpFragment to views in its inflated layout and
 * clears them again. The constructor looks up each id with findRequiredViewAsType, which names the
 * field in its error if the view is missing or has the wrong type. unbind can run only once: it
 * nulls the stored target first, so a second call throws IllegalStateException. It then sets every
 * bound field to null, which the fragment's countdown callbacks guard against by checking
 * btnGetVCode.
 */
package cn.ac.ia.iot.sportshealth.sign.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

public class SignUpFragment_ViewBinding implements Unbinder {
    private SignUpFragment target;

    @UiThread
    public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
        this.target = target;

        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_sign_up_info_next, "field 'btnNext'", Button.class);
        target.etTel = Utils.findRequiredViewAsType(source, R.id.et_sign_up_tel, "field 'etTel'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_sign_up_password, "field 'etPassword'", EditText.class);
        target.btnGetVCode = Utils.findRequiredViewAsType(source, R.id.tv_sign_up_get_vcode, "field 'btnGetVCode'", TextView.class);
        target.btnToSignIn = Utils.findRequiredViewAsType(source, R.id.tv_already_got_account, "field 'btnToSignIn'", TextView.class);
        target.etVCode = Utils.findRequiredViewAsType(source, R.id.et_sign_up_vcode, "field 'etVCode'", EditText.class);
        target.tvArea = Utils.findRequiredViewAsType(source, R.id.edit_adress, "field 'tvArea'", EditText.class);
        target.ivAddress = Utils.findRequiredViewAsType(source, R.id.more, "field 'ivAddress'", ImageView.class);    }

    @Override
    @CallSuper
    public void unbind() {
        SignUpFragment target = this.target;
        // A second unbind fails here, because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnNext = null;
        target.etTel = null;
        target.etPassword = null;
        target.btnGetVCode = null;
        target.btnToSignIn = null;
        target.etVCode = null;
        target.tvArea = null;
        target.ivAddress = null;
    }
}
