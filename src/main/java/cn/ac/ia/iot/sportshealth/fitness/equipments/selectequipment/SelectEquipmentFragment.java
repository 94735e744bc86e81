/*
 * Lists every equipment type supplied by the presenter in a RecyclerView, and tapping one while
 * Bluetooth is on launches the connection activity for a result. A successful result carries the
 * connected BleDevice, which is saved through BleDeviceUtils before the page pops back. A failed
 * one shows its error message. The toolbar back arrow also pops the page.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.Logger;
import cn.ac.ia.iot.healthlibrary.util.Toaster;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.EquipmentConnectionActivityNew;
import cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.adapter.EquipmentAdapter;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import java.util.List;

/**
 * 点击添加按钮后进入到的选择健身器材页面
 */
public class SelectEquipmentFragment extends MvpBaseFragment<ISelectEquipmentView, SelectEquipmentPresenter>
    implements ISelectEquipmentView {

  @BindView(R.id.iv_toolbar_user_back)
  View ivBack;

  @BindView(R.id.tv_toolbar_user_title)
  TextView tvTitle;

  @BindView(R.id.rv_equipments)
  RecyclerView mRvEquipments;
  /**
   * Created only when the presenter delivers the list, so it stays null until then, which the item
   * click checks.
   */
  private EquipmentAdapter mAdapter = null;
  private Logger mLogger = new Logger("SelectEquipmentFragment");

  public static SelectEquipmentFragment newInstance() {
    return new SelectEquipmentFragment();
  }

  @Override
  protected void initView(View view) {
    // tvTitle and ivBack are used before super.initView, so they must already be bound when
    // initView is called.
    tvTitle.setText("添加器材");

    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pop();
      }
    });

    super.initView(view);
  }

  @Override
  protected void initData() {
    // Asks the presenter for the equipment list; the presenter calls back into initEquipments only
    // while a view is attached.
    getPresenter().initEquipments();
  }

  @Override
  public void initEquipments(List<Equipments> equipments) {
    // Each call builds a new adapter over the given list, replacing any earlier one.
    mAdapter = new EquipmentAdapter(getContext(), R.layout.layout_equipment_detail, equipments);
    mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        if (null != mAdapter) {
          BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
          // With Bluetooth off, the tap only shows a toast asking to turn it on, and nothing is
          // launched.
          if (!adapter.isEnabled()) {
            Toast.makeText(getActivity(),
                getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
          }

          Context context = getContext();
          Equipments equipment = mAdapter.getDatas().get(position);

          // Wraps the chosen equipment in a new BleDevice with empty strings and null for the
          // other fields; the connection activity receives it under device_type_info.
          BleDevice device = new BleDevice(equipment, "", "", null);

          Intent intent = new Intent(context, EquipmentConnectionActivityNew.class);
          intent.putExtra("device_type_info", device);
          // Started from the fragment with CONNECT_EQUIPMENT_RESULT, so the outcome comes back to
          // onActivityResult in this class.
          startActivityForResult(intent, CONNECT_EQUIPMENT_RESULT);
        }
      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

        // Long press on an item is not handled; returning false leaves it unconsumed.
        return false;
      }
    });
    mRvEquipments.setLayoutManager(new LinearLayoutManager(getContext()));
    mRvEquipments.setAdapter(mAdapter);
  }


  @Override
  protected SelectEquipmentPresenter createPresenter() {
    return new SelectEquipmentPresenter();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_select_equipment;
  }


  /**
   * Request code 0 is matched in onActivityResult, and the two string keys name the result intent
   * extras read there.
   */
  public static final int CONNECT_EQUIPMENT_RESULT = 0;//连接器材的请求码
  public static final String ERROR_MESSAGE = "error_msg";//设备连接错误信息
  public static final String CONNECT_RESULT = "connect_result";//设备连接成功后的设备信息

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with another request code or with no data intent are only passed to super. Example:
    // RESULT_OK with a connect_result extra saves that device and pops; RESULT_CANCELED with
    // error_msg set logs and toasts the message; a null error_msg shows nothing.
    if (requestCode == CONNECT_EQUIPMENT_RESULT && data != null) {
      if (Activity.RESULT_OK == resultCode) {
        BleDevice result = data.getParcelableExtra(CONNECT_RESULT);
        BleDeviceUtils.addDevice(getContext(), result);
        //返回到上一个页面
        pop();
      } else {
        String errInfo = data.getStringExtra(ERROR_MESSAGE);
        if (null != errInfo) {
          mLogger.e(errInfo);
          new Toaster(getContext()).longShow(errInfo);
        }
      }
    }
    // super is called last for both handled and ignored results.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
