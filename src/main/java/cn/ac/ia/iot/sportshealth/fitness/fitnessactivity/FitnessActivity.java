/*
 * Runs one connected workout session on a Bluetooth device and hands its totals to an upload
 * screen. onCreate builds the views, reads the device from the EXTRA intent extra and asks
 * FitnessActivityPresenter to connect; the presenter reports back through isConnected, which
 * starts a one-second timer and opens notifications, and then through realTimeData for each
 * decoded frame. The shown left and right counts and the calorie text are themselves the running
 * totals, and deviceStatus decides what the main button does. Confirming the upload dialog copies
 * timer and those texts into the upload beans and starts UploadResultActivity.
 */
package cn.ac.ia.iot.sportshealth.fitness.fitnessactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseActivity;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.bean.FrameBean;
import cn.ac.ia.iot.sportshealth.bluetooth.observe.Observer;
import cn.ac.ia.iot.sportshealth.bluetooth.observe.ObserverManager;
import cn.ac.ia.iot.sportshealth.fitness.feedback.UploadResultActivity;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.RequestUploadExerciseResult;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.RequestUploadResult;
import cn.ac.ia.iot.sportshealth.util.SmartConvert;
import cn.ac.ia.iot.sportshealth.widget.BatteryView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Locale;

public class FitnessActivity extends MvpBaseActivity<IFitnessActivityView, FitnessActivityPresenter>
        implements IFitnessActivityView, Observer, View.OnClickListener {

    /**
     * Current connection state; onClick switches on its mCode and refreshView redraws from it, so
     * every change is followed by refreshView.
     */
    private DeviceStatus deviceStatus;
    private static final String TAG = "FitnessAcivity";
    private String device_MAC;                       //设备MAC
    private TextView useEquipment, tvDeviceStatus;
    private TextView tvCalorie;                      //消耗卡路里显示
    private BatteryView batPower;                    //电池电量显示
    private Button btnStopMotion;

    /**
     * Estimated calories, raised by 0.1 or 0.05 per frame in realTimeData and shown with two
     * decimals in tvCalorie.
     */
    private double calorieSum;
    private BleDevice mDevice = null;
    /**
     * Whole seconds spent connected, counted by runnable and cast to int for the upload.
     */
    private long timer = 0;
    /**
     * Kept so another tap on the stop button does not open a second upload dialog while one is
     * showing.
     */
    private AlertDialog uploadDialog;

    /**
     * Used both as the intent key of the incoming device and as the key of the outgoing Bundle.
     */
    public final static String EXTRA = "extra";
    public final static String UPLOAD_BEAN = "uploadBean";

    private RequestUploadExerciseResult uploadResultBean;
    /**
     * Both are built in initData and filled only when the upload is confirmed.
     */
    private RequestUploadResult uploadResult;


    private TextView tvLeftCount, tvRightCount;
    private ImageButton ibSetting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);       //透明状态栏
        // initView must run first: initData writes the equipment name and may reach isConnected at
        // once when Bluetooth is off, which calls refreshView on the views.
        initView();
        initData();

    }

    private void initView() {
        useEquipment = findViewById(R.id.tx_use_equipment);
        tvDeviceStatus = findViewById(R.id.txt_device_status);
        tvCalorie = findViewById(R.id.txt_kcal);
        tvLeftCount = findViewById(R.id.crpv_tick_left);
        tvRightCount = findViewById(R.id.crpv_tick_right);
        ibSetting = findViewById(R.id.imgBtnSetting);
        ibSetting.setOnClickListener(this);
        btnStopMotion = findViewById(R.id.btn_equipment_stop);
        btnStopMotion.setOnClickListener(this);
        batPower = findViewById(R.id.horizontalBattery);
        // Starts as CONNECTING because initData begins the connection right after.
        deviceStatus = DeviceStatus.CONNECTING;
        refreshView(deviceStatus);

    }

    private void initData() {
        // The caller must put a BleDevice under EXTRA; without it mDevice is null and the next
        // line throws.
        mDevice = getIntent().getParcelableExtra(EXTRA);
        useEquipment.setText(mDevice.getEquipmentInfo().getEquipmentName());
        device_MAC = mDevice.getMAC();
        getPresenter().connectDevice(device_MAC);

        // The equipment id is stored as equipmentType, and the posture comes from the same device
        // object.
        uploadResult = new RequestUploadResult(                       //初始化反馈上传对象
                mDevice.getEquipmentInfo().getEquipmentId(), mDevice.getPosture().getmPosture());
        uploadResultBean = new RequestUploadExerciseResult();                  //实例化反馈上传子对象

    }


    /**
     * 根据DeviceStatus的状态信息刷新UI
     *
     * @param deviceStatus 设备状态枚举类型
     */
    private void refreshView(DeviceStatus deviceStatus) {
        // Code 2 is CONNECTED; the battery and setting controls are shown then, and nothing here
        // hides them again after a disconnect.
        if (deviceStatus.mCode == 2){
            batPower.setVisibility(View.VISIBLE);
            ibSetting.setVisibility(View.VISIBLE);
        }
        tvDeviceStatus.setText(deviceStatus.mStatusDesc);
        btnStopMotion.setText(deviceStatus.mDesc);
        // mColor is a drawable resource id, so the button background changes with the state.
        btnStopMotion.setBackground(getResources().getDrawable(deviceStatus.mColor));
    }



    /**
     * @param connected 是否连接上
     * @param msg       连接结果的提示信息
     */
    @Override
    public void isConnected(boolean connected, String msg) {
        // Also reached on disconnect and when Bluetooth is off. Going back to CONNECT lets the
        // button start a reconnect; the seconds counter pauses until the next connection.
        if (!connected) {
            handler.removeCallbacks(runnable);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            deviceStatus = DeviceStatus.CONNECT;
            refreshView(deviceStatus);
        } else {
            handler.postDelayed(runnable,1000);                                     //开始运动计时
            deviceStatus = DeviceStatus.CONNECTED;
            refreshView(deviceStatus);
            // Registered as an observer only once connected; onDestroy removes it.
            ObserverManager.getInstance().addObserver(this);
            // openNotify relies on the service and characteristic the presenter stores before it
            // calls isConnected(true), so it must come after a successful connect.
            getPresenter().openNotify();

        }
    }

    /**
     * 用来处理运动过程中界面根据实时数据进行更新
     *
     * @param frameBean 解码后的数据
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void realTimeData(FrameBean frameBean) {
        batPower.setPower(frameBean.getBattery());                          //设置电量,根据实时数据变化

        // The shown counts are the running totals: each frame's arm counts are added to them, so
        // both views must hold integer text before the first frame or valueOf throws.
        int tempLeft = Integer.valueOf(tvLeftCount.getText().toString());    //保存改变前的leftCounting
        int tempRight = Integer.valueOf(tvRightCount.getText().toString());

        tvLeftCount.setText(String.valueOf(frameBean.getLeftArm() + tempLeft));              //取出控件显示的数值,需要转成String
        tvRightCount.setText(String.valueOf(frameBean.getRightArm() + tempRight));

        // Calorie rule by which side rose: if tempLeft 3 and tempRight 5 become 4 and 6,
        // calorieSum gains 0.1; if only left goes to 4, it gains 0.05; a frame with zero counts
        // adds nothing.
        if ((tempLeft < Integer.valueOf(tvLeftCount.getText().toString())) && (tempRight < Integer.valueOf(tvRightCount.getText().toString()))) {
            calorieSum = calorieSum + 0.1;
            // The upload reads this text back with Double.parseDouble, so the format must stay
            // parseable: a fixed locale keeps the decimal point whatever the device's language.
            tvCalorie.setText(String.format(Locale.US, "%.2f", calorieSum));
        } else if (tempLeft < Integer.valueOf(tvLeftCount.getText().toString()) || (tempRight < Integer.valueOf(tvRightCount.getText().toString()))) {
            calorieSum = calorieSum + 0.05;
            tvCalorie.setText(String.format(Locale.US, "%.2f", calorieSum));
        }

    }

    /**
     * 运动计时器，每秒加一
     */
    Handler handler = new Handler();
    /**
     * Re-posts itself every second while connected, so timer counts the whole seconds spent
     * connected.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            timer++;
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * 断开连接执行的动作
     */
    @Override
    public void disConnected(com.clj.fastble.data.BleDevice bleDevice) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sports;
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    protected FitnessActivityPresenter createPresenter() {
        return new FitnessActivityPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timer tick, so runnable stops re-posting itself once the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        ObserverManager.getInstance().deleteObserver(this);
    }


    /**
     * 序列        名称        说明
     * 0               连接        初始状态，没有连接设备
     * 1               连接中... 正在连接设备
     * 2               停止运动      设备连接成功
     */

    public enum DeviceStatus {
        /**
         * The mCode values 0, 1 and 2 are matched literally in onClick and refreshView, so the
         * codes and those cases must change together.
         */
        CONNECT(0, "连接", "请连接设备", R.drawable.btn_gosport_green),
        CONNECTING(1, "连接中", "连接中……", R.drawable.btn_gosport_green),
        CONNECTED(2, "停止运动", "已连接", R.drawable.btn_sport_stop_red);

        //用来标志枚举实例的字段
        int mCode;                              //连接状态发生改变的标识,用来在switch中做判断
        String mDesc;                            //mDesc作为按钮的显示值
        String mStatusDesc;                       //用来作为当前状态的描述

        /**
         * Drawable resource for the button background, not a color value.
         */
        int mColor;

        DeviceStatus(int code, String desc, String statusDesc, int color) {
            this.mCode = code;
            this.mDesc = desc;
            this.mStatusDesc = statusDesc;
            this.mColor = color;
        }

    }

    /**
     * @param v 统一响应控件点击事件
     */

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_equipment_stop:
                // 0 starts a reconnect, 1 only asks the user to wait, and 2 offers to upload and
                // end the session.
                switch (deviceStatus.mCode) {
                    case 0:
                        getPresenter().connectDevice(device_MAC);
                        deviceStatus = DeviceStatus.CONNECTING;
                        refreshView(deviceStatus);
                        break;
                    case 1:
                        Toast.makeText(this, "请稍等……", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Ignores repeat taps while the upload dialog is already open.
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            return;
                        }
                        uploadDialog = new AlertDialog.Builder(FitnessActivity.this).setTitle("上传数据")
                                .setMessage("上传运动数据可以让指导员为您指定特定的指导")
                                .setPositiveButton("确认", (dialog, which) -> {
                                    dialog.dismiss();

                                    // The upload reads the totals back from the screen: timer
                                    // seconds, both count texts and the calorie text, which stays
                                    // parseable because of its Locale.US format.
                                    uploadResultBean.setKeepTime((int) timer);               //向uploadResultBean中添加
                                    uploadResultBean.setLeftCount(Integer.valueOf(tvLeftCount.getText().toString()));
                                    uploadResultBean.setRightCount(Integer.valueOf(tvRightCount.getText().toString()));
                                    uploadResultBean.setKcal(Double.parseDouble(tvCalorie.getText().toString()));

                                    Log.e(TAG, uploadResultBean.getKeepTime() + "。。。" + uploadResultBean.getKcal());

                                    uploadResult.setExerciseResult(uploadResultBean);       //向uploadResult添加

                                    Intent intent = new Intent(FitnessActivity.this, UploadResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The bean is nested: UploadResultActivity must read the
                                    // Bundle under EXTRA and then the parcel under UPLOAD_BEAN.
                                    bundle.putParcelable(UPLOAD_BEAN, uploadResult);
                                    intent.putExtra(EXTRA, bundle);
                                    startActivity(intent);
                                    // Finishing ends the session; onDestroy then stops the timer
                                    // and removes the observer.
                                    FitnessActivity.this.finish();
                                })
                                .setNegativeButton("取消", (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .create();
                        uploadDialog.show();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.imgBtnSetting:
                new MaterialDialog.Builder(this)
                        .title("蜂鸣器音效")
                        .items(R.array.nvo_setting)
                        .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                            switch (which) {
                                case 0:
                                    // Each command is hex text that SmartConvert.HexCommandtoByte
                                    // turns into bytes before the presenter writes it to the
                                    // device; the same five commands are listed in
                                    // FitnessActivityPresenter.
                                    byte[] buff =           //1秒
                                            SmartConvert.HexCommandtoByte("55 00 06 01 00 01 00 00 5d".getBytes());
                                    getPresenter().settingVno(buff);
                                    Log.d(TAG, "write 1秒");
                                    break;
                                case 1:               //10秒
                                    buff = SmartConvert.HexCommandtoByte("55 00 06 01 00 0a 00 00 66".getBytes());
                                    getPresenter().settingVno(buff);
                                    Log.d(TAG, "write 10秒");
                                    break;
                                case 2:               //60秒
                                    buff = SmartConvert.HexCommandtoByte("55 00 06 01 00 3c 00 00 98".getBytes());
                                    getPresenter().settingVno(buff);
                                    Log.d(TAG, "write 60秒");
                                    break;
                                case 3: //点动
                                    buff = SmartConvert.HexCommandtoByte("55 00 06 01 00 00 00 00 5c".getBytes());
                                    getPresenter().settingVno(buff);
                                    Log.d(TAG, "write 运动");
                                    break;
                                case 4: //停
                                    buff = SmartConvert.HexCommandtoByte("55 00 06 01 06 eb 00 00 4d".getBytes());
                                    getPresenter().settingVno(buff);
                                    Log.d(TAG, "write 停");
                                    break;
                            }
                            return true;
                        })
                        .positiveText("确定")
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * 后退键响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation first and leaves without uploading only when the user
        // confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(FitnessActivity.this).setTitle("结束运动")
                    .setMessage("确定不保存本次运动记录并退出？")
                    .setPositiveButton("确认", (dialog, which) -> {
                        dialog.dismiss();
                        FitnessActivity.this.finish();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create().show();

        }
        // Returns false for every key, the back key included.
        return false;
    }

}
