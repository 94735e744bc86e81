/*
 * Binds and releases the three view fields of a Toaster. The constructor looks up each id in the
 * given source view and casts the result to the field's type, and unbind sets the fields back to
 * null.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.healthlibrary.R;

public class Toaster_ViewBinding implements Unbinder {
  private Toaster target;

  @UiThread
  public Toaster_ViewBinding(Toaster target, View source) {
    this.target = target;

    target.toastText = Utils.findRequiredViewAsType(source, R.id.toastText, "field 'toastText'", TextView.class);
    target.toastIco = Utils.findRequiredViewAsType(source, R.id.toastIcon, "field 'toastIco'", ImageView.class);
    target.toastRoot = Utils.findRequiredViewAsType(source, R.id.toastRoot, "field 'toastRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Toaster target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toastText = null;
    target.toastIco = null;
    target.toastRoot = null;
  }
}
