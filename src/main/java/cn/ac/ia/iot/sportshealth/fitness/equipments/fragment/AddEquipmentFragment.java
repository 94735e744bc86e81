/*
 * Shows the add-equipment tile; a click anywhere on its root view asks the parent fragment to open
 * the equipment selection page, while the presenter carries no logic of its own.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import android.view.View;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.SelectEquipmentFragment;

public class AddEquipmentFragment extends MvpBaseFragment<IAddEquipmentView, AddEquipmentPresenter>
    implements IAddEquipmentView {

  @Override
  protected void initView(View view) {
    super.initView(view);
    setOnClickedListener(view);
  }

  /**
   * The whole root view acts as the button, and the click casts getParentFragment() to
   * BaseFragment, so this fragment must be hosted inside a BaseFragment or the cast fails.
   */
  private void setOnClickedListener(View view) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((BaseFragment) getParentFragment())
            .start(SelectEquipmentFragment.newInstance(), SINGLETASK);
      }
    });
  }

  @Override
  protected AddEquipmentPresenter createPresenter() {
    return new AddEquipmentPresenter();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_add_equipment;
  }
}
