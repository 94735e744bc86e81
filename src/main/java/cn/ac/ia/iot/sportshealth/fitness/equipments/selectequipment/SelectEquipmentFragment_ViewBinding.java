/*
 * Binds the list, title and back views by resource id when constructed and nulls them on unbind; a
 * second unbind throws IllegalStateException because target is cleared first.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

public class SelectEquipmentFragment_ViewBinding implements Unbinder {
  private SelectEquipmentFragment target;

  @UiThread
  public SelectEquipmentFragment_ViewBinding(SelectEquipmentFragment target, View source) {
    this.target = target;

    target.mRvEquipments = Utils.findRequiredViewAsType(source, R.id.rv_equipments, "field 'mRvEquipments'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_user_title, "field 'tvTitle'", TextView.class);
    // The back view is looked up as a plain View, so any view type with that id works, while the
    // other two are checked against RecyclerView and TextView.
    target.ivBack = Utils.findRequiredView(source, R.id.iv_toolbar_user_back, "field 'ivBack'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectEquipmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvEquipments = null;
    target.tvTitle = null;
    target.ivBack = null;
  }
}
