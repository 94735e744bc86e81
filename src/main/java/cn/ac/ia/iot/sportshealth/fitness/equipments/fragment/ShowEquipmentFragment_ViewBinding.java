/*
 * Binds the fragment's image and name views by resource id on construction and clears them on
 * unbind; a second unbind throws IllegalStateException because target is nulled on the first call.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ac.ia.iot.sportshealth.R;

public class ShowEquipmentFragment_ViewBinding implements Unbinder {
  private ShowEquipmentFragment target;

  @UiThread
  public ShowEquipmentFragment_ViewBinding(ShowEquipmentFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is absent or of another type, so the layout must
    // contain both ids with these view types.
    target.mImgEquipment = Utils.findRequiredViewAsType(source, R.id.img_equipment, "field 'mImgEquipment'", ImageView.class);
    target.mTvEquipmentName = Utils.findRequiredViewAsType(source, R.id.tv_equipment_name, "field 'mTvEquipmentName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowEquipmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgEquipment = null;
    target.mTvEquipmentName = null;
  }
}
