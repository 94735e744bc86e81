/*
 * Radar-style device search screen that needs no list. It scans on its own when created, filtered
 * to the device name carried in the launching Intent, and the presenter connects to the first
 * result. initView builds the scan rule from mDevice, so the extra has to be read before initView
 * runs. checkBLE requires BLE support, Bluetooth turned on and fine location permission before it
 * starts the radar animation and sets isSearching. addDevice, notDevice and connectResult then
 * update the label, stop the animation, and either return the device to the caller or allow a new
 * scan.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentconnection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseActivity;
import cn.ac.ia.iot.healthlibrary.util.UIUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.app.SportApplication;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean.CommonDevice;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import com.clj.fastble.BleManager;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * desc：扫描BLE设备界面
 */


public class EquipmentConnectionActivityNew extends MvpBaseActivity<IEquipmentConnectionView, EquipmentConnectionPresenter> implements IEquipmentConnectionView, View.OnClickListener {
    /**
     * Request code passed to EasyPermissions; onPermissionsGranted reruns checkBLE when it
     * matches.
     */
    protected final static int ACCESS_PERMISSION = 1;
    private ImageView imRadarScan;
    private TextView txCheckDevice;
    private ImageView imClose;
    public static final String DEVICE_TYPE_INFO = "device_type_info";

    private Animation animation;
    private BleDevice mDevice = null;

    /**
     * Set by checkBLE when a scan starts and cleared by notDevice or a failed connectResult; while
     * it is set, tapping the label does nothing.
     */
    boolean isSearching = false;
    /**
     * Result code used when the connected device already exists; a new device is returned with
     * RESULT_OK.
     */
    public int RESULT_DIS = 2;

    public static EquipmentConnectionActivityNew newInstance() {
        return new EquipmentConnectionActivityNew();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_equipment_connection_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads the equipment's device name from mDevice to build
        // the scan rule.
        mDevice = (BleDevice) getIntent().getParcelableExtra(DEVICE_TYPE_INFO);
        initView();
    }

    private void initView() {
        imRadarScan = (ImageView) findViewById(R.id.radarScan);
        txCheckDevice = (TextView) findViewById(R.id.checkDevice);
        txCheckDevice.setOnClickListener(this);
        imClose = (ImageView) findViewById(R.id.measureClose);
        imClose.setOnClickListener(this);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UIUtils.setStatusBarLightMode(this, UIUtils.getColor(SportApplication.getContext(), R.color.themeColor));
        } else {
            UIUtils.setStatusBarColor(this, UIUtils.getColor(SportApplication.getContext(), R.color.themeColor));
        }

        // The name filter has to be in place before checkBLE starts the scan, because the
        // presenter connects to the first device the scan reports.
        getPresenter().initBLE(mDevice.getEquipmentInfo().getDeviceName());
        checkBLE();
    }

    @Override
    protected EquipmentConnectionPresenter createPresenter() {
        return new EquipmentConnectionPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.checkDevice:
                    if (!isSearching) {
                        checkBLE();
                    }
                    break;
                case R.id.measureClose:
                    // Any running scan is cancelled before the screen closes.
                    mPresenter.stopSearch();
                    finish();
                    break;
            }
        }
    }

    /**
     * The checks run in order and each failure returns after a toast, leaving isSearching
     * unchanged so the label can be tapped again. A missing permission triggers a request, and
     * onPermissionsGranted calls this method again.
     */
    void checkBLE() {
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, getString(R.string.no_support_ble), Toast.LENGTH_LONG).show();
            return;
        }
        // 检查是否打开蓝牙
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        if (EasyPermissions.hasPermissions(SportApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The animation is loaded again on each scan and cleared by notDevice or
            // connectResult.
            animation = AnimationUtils.loadAnimation(this, R.anim.radar_scanning);
            imRadarScan.startAnimation(animation);
            txCheckDevice.setText("正在扫描……");
            isSearching = true;
            getPresenter().startScan();
        } else {
            EasyPermissions.requestPermissions(this, "需要访问您的位置信息", ACCESS_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void startScanResult() {

    }

    // 显示已搜索到设备
    @Override
    public void addDevice() {
        // Called once a matching device is seen and a connection is starting; isSearching stays
        // set, so taps are ignored until connectResult.
        txCheckDevice.setText("已搜索到设备，正在连接……");
    }

    // 显示没有可用设备
    @Override
    public void notDevice() {
        imRadarScan.clearAnimation();
        txCheckDevice.setText(R.string.scanningFailed);
        isSearching = false;
    }

    @Override
    public void addCommonDevice(List<CommonDevice> commonDevices) {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * On success the connected MAC is stored in mDevice. If BleDeviceUtils.checkExist finds the
     * device already stored, the result is RESULT_DIS with error_msg. Otherwise it is RESULT_OK
     * with the device under connect_result. On failure the radar stops and the label offers a new
     * scan.
     */
    public void connectResult(Boolean connected, String mac) {
        if (connected) {
            imRadarScan.clearAnimation();
            mDevice.setMAC(mac);

            if (BleDeviceUtils.checkExist(SportApplication.getContext(), mDevice)) {
                Intent intent = new Intent();
                intent.putExtra("error_msg", "设备已存在");
                setResult(RESULT_DIS, intent);

            } else {
                Intent intent = new Intent();
                intent.putExtra("connect_result", mDevice);
                setResult(RESULT_OK, intent);
            }
            // 断开所有蓝牙连接
            BleManager.getInstance().disconnectAllDevice();
            imRadarScan.clearAnimation();
            finish();
        } else {
            // 连接失败后
            imRadarScan.clearAnimation();
            txCheckDevice.setText("连接失败，点击重新扫描");
            isSearching = false;
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case ACCESS_PERMISSION:
                checkBLE();
                break;
        }
    }

    /**
     * A denial leaves isSearching false, so tapping the label runs checkBLE and asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
