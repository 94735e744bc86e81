/*
 * Displays one saved BLE device as an image and a name, both taken from the BleDevice passed in
 * through newInstance's arguments. A tap requests that equipment's published instruction over the
 * network. On success it posts sticky page info on EventBus and opens a web fragment with the
 * returned address through the parent fragment. A long press asks for confirmation and removes the
 * device through BleDeviceUtils. The request's Disposable is handed to the presenter.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.Toaster;
import cn.ac.ia.iot.healthlibrary.web.bean.WebArticleInfo;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示已添加的健身器材
 */
public class ShowEquipmentFragment extends MvpBaseFragment<IShowEquipmentView, ShowEquipmentPresenter>
    implements IShowEquipmentView {

  /**
   * Bundle key under which newInstance stores the device and initView reads it back.
   */
  private static final String ARG_KEY = "EQUIPMENTINFO";

  private static final String TAG = "ShowEquipmentFragment";

  @BindView(R.id.img_equipment)
  ImageView mImgEquipment;
  @BindView(R.id.tv_equipment_name)
  TextView mTvEquipmentName;

  /**
   * Device shown by this fragment; set in initView from the arguments and read by both gesture
   * handlers, so it is null before initView runs.
   */
  private BleDevice mDevice;

  /**
   * Use this factory rather than the constructor: initView reads the device from the arguments and
   * needs them to be present.
   */
  public static ShowEquipmentFragment newInstance(BleDevice device) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ARG_KEY, device);
    ShowEquipmentFragment fragment = new ShowEquipmentFragment();
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override
  protected void initView(View view) {
    super.initView(view);
    // Expects getArguments() to hold a device with equipment info, as set by newInstance; the
    // image and the name below both come from that equipment info.
    mDevice = getArguments().getParcelable(ARG_KEY);

    // Glide loads the equipment image resource id into the ImageView asynchronously, with the
    // request tied to that view.
    GlideApp.with(mImgEquipment)
        .load(mDevice.getEquipmentInfo().getEquipmentImgId())
        .into(mImgEquipment);
    mTvEquipmentName.setText(mDevice.getEquipmentInfo().getEquipmentName());

    setOnClickedListener(view);
  }


  @Override
  protected ShowEquipmentPresenter createPresenter() {
    return new ShowEquipmentPresenter();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_show_equipment;
  }

  /**
   * Both gestures go on the fragment's root view, so a tap anywhere on the tile fetches
   * instructions and a long press offers deletion.
   */
  private void setOnClickedListener(View view) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          // 请求当前设备对应的使用介绍
          RetrofitCreator.create(EquipmentInstructionService.class)
                  .getInstruction(mDevice.getEquipmentInfo().getEquipmentId())
                  .compose(bindToLifecycle())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseNetObserver<InstructionDataBean>() {
                      // The equipment id is sent as the equipmentType query value; the request
                      // runs on the io scheduler, results arrive on the main thread, and the chain
                      // is wrapped by bindToLifecycle().
                      @Override
                      public void onSubscribe(Disposable d) {
                          super.onSubscribe(d);
                          // Registers the Disposable with the presenter after the base observer's
                          // own onSubscribe, so the presenter can dispose the request.
                          getPresenter().addDispose(d);
                      }

                      @Override
                      protected void onSuccess(InstructionDataBean response) {
                          Log.e("debuglogcat","url : "+response.getURL());
                          // The response URL becomes the page the web fragment loads.
                          String url = response.getURL();
                          WebFragmentImpl fragment = WebFragmentImpl.newInstance(url);
                          // Page info for the web fragment: page type set to this class name,
                          // title 使用介绍 (usage introduction), and empty share content and image
                          // path.
                          WebArticleInfo info = new WebArticleInfo();
                          info.setShare_page_type("ShowEquipmentFragment");
                          info.setShare_title("使用介绍");
                          info.setShare_content("");
                          info.setShare_imagePath("");
                          info.setTitle("使用介绍");

                          // Posted sticky before the fragment is started, so the web fragment can
                          // still receive the info if it subscribes after the post.
                          EventBus.getDefault().postSticky(info);
                          ((BaseFragment) getParentFragment()).start(fragment, SINGLETASK);
                          // Turns off the collect feature for this instruction page.
                          fragment.enableCollect(false);

                      }

                      @Override
                      protected void onFail(NetException e) {
                          // On failure the user sees a long toast reading 请求失败 (request failed),
                          // then the base observer's onFail runs.
                          new Toaster(getContext()).longShow("请求失败");
                          Log.e(TAG, "getInstruction err : ");
                          super.onFail(e);
                      }
                  });

      }
    });

    // Returning true marks the long press as consumed, so the tap listener does not also fire for
    // the same gesture.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // The positive button carries the no label and only dismisses; the negative button carries
        // the yes label and calls deleteDevice.
        new MaterialDialog.Builder(getContext())
            .title(R.string.notifyTitle)
            .content(R.string.if_delete_device)
            .positiveText(R.string.no)
            .negativeText(R.string.yes)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                deleteDevice();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
              }
            }).show();
        return true;
      }
    });
  }


  /**
   * Removes mDevice through BleDeviceUtils.remove with the current context; this fragment's own
   * views are not changed here.
   */
  private void deleteDevice() {
    BleDeviceUtils.remove(getContext(), mDevice);
  }


}
