/*
 * Lets the user scan for Bluetooth LE devices through EquipmentConnectionPresenter and connect to
 * one tapped in a list. onClick requires Bluetooth to be on and fine location permission to be
 * granted. If permission is missing it requests it, and onPermissionsGranted starts the scan.
 * isSearching makes repeat taps do nothing until addCommonDevice clears it. The presenter reports
 * back through the IEquipmentConnectionView callbacks. On success, connectResult puts the
 * connected MAC into the BleDevice from the launching Intent, sets an activity result and
 * finishes.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentconnection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseActivity;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.app.SportApplication;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean.CommonDevice;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import com.clj.fastble.BleManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * desc：扫描BLE设备界面
 */
public class EquipmentConnectionActivity extends MvpBaseActivity<IEquipmentConnectionView, EquipmentConnectionPresenter> implements IEquipmentConnectionView, View.OnClickListener {
    /**
     * Request code passed to EasyPermissions; onPermissionsGranted matches on it to start the
     * scan.
     */
    protected final static int ACCESS_PERMISSION = 1;
    private TextView tvTitle;
    private RecyclerView rvDevice;
    private TextView tvScanBLE;
    private CommonAdapter adapter;
    public ProgressBar bleConnecting;

    /**
     * Intent extra key for the BleDevice the launching screen supplies; connectResult fills in its
     * MAC and sends it back.
     */
    public static final String DEVICE_TYPE_INFO = "device_type_info";

    private BleDevice mDevice = null;
    /**
     * Set whenever a scan starts and cleared only in addCommonDevice, so taps on the search label
     * during a scan do nothing.
     */
    boolean isSearching = false;
    /**
     * Result code used when the connected device already exists; a new device is returned with
     * RESULT_OK instead.
     */
    public int RESULT_DIS = 2;

    public static EquipmentConnectionActivity newInstance() {
        return new EquipmentConnectionActivity();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_equipment_connection;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and BleManager are set up before the extra is read; mDevice stays null if the
        // caller put no extra under DEVICE_TYPE_INFO.
        initView();
        // 获取跳转传递过来的设备信息
        mDevice = (BleDevice) getIntent().getParcelableExtra(DEVICE_TYPE_INFO);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_user_title);
        rvDevice = (RecyclerView) findViewById(R.id.rv_device);
        tvScanBLE = (TextView) findViewById(R.id.tv_searchDevice);
        tvTitle.setText("搜索设备");
        tvScanBLE.setOnClickListener(this);
        // The adapter starts with an empty list and is only attached to the RecyclerView when
        // addCommonDevice delivers results.
        adapter = generateCommonDeviceAdapter();
        bleConnecting = (ProgressBar) findViewById(R.id.searching);
        /**
         * 创建线性布局
         */
        rvDevice.setLayoutManager(new LinearLayoutManager(SportApplication.getContext()));


        /*
        BLE设备初始化
         */
        BleManager.getInstance()
                .enableLog(true)
                .setMaxConnectCount(7)
                .setOperateTimeout(5000);

    }

    @Override
    protected EquipmentConnectionPresenter createPresenter() {
        return new EquipmentConnectionPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // 检查是否打开蓝牙
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
                return;
            }
            switch (v.getId()) {
                case R.id.tv_searchDevice:
                    if (!isSearching) {
                        // Without fine location permission no scan starts here; the permission
                        // request goes out and the scan starts from onPermissionsGranted instead.
                        if (EasyPermissions.hasPermissions(SportApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            tvScanBLE.setText("搜索中……");
                            isSearching = true;
                            getPresenter().startScan();
                        } else {
                            EasyPermissions.requestPermissions(this, "需要访问您的位置信息", ACCESS_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void startScanResult() {

    }

    @Override
    public void addDevice() {

    }

    @Override
    public void notDevice() {

    }

    @Override
    public void addCommonDevice(List<CommonDevice> commonDevices) {
        // Rows are replaced, not appended, so the list shows only the latest delivered results,
        // and the adapter is reattached each time.
        adapter.removeAll();
        adapter.add(commonDevices);
        rvDevice.setAdapter(adapter);
        // Resetting the label and isSearching lets the next tap start a new scan.
        tvScanBLE.setText("搜索蓝牙设备");
        isSearching = false;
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
     * Called from the presenter's connect callback with the MAC of the device. On success the
     * result depends on BleDeviceUtils.checkExist. If the device is already stored, the result is
     * RESULT_DIS with an error_msg extra. Otherwise it is RESULT_OK with mDevice under
     * connect_result. Both branches hide the progress bar.
     */
    public void connectResult(Boolean connected, String mac) {
        if (connected) {

            bleConnecting.setVisibility(View.GONE);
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
            finish();
        } else {
            // 连接失败后
            bleConnecting.setVisibility(View.GONE);
            showToast("连接失败");
        }
    }

    //设备数据适配器
    public CommonAdapter generateCommonDeviceAdapter() {
        // Each row shows the device name and address; tapping the row starts a connection to that
        // address through the presenter.
        CommonAdapter commonAdapter = new CommonAdapter<CommonDevice>(SportApplication.getContext(), R.layout.item_bluetooth_scan, new ArrayList<CommonDevice>()) {
            @Override
            protected void convert(ViewHolder holder, final CommonDevice commonDevice, int position) {
                holder.setText(R.id.bluetoothName, commonDevice.getBluetoothName());
                holder.setText(R.id.bluetoothAddress, commonDevice.getBluetoothAddress());
                holder.setOnClickListener(R.id.ll_device_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Earlier links are dropped first; the scan is cancelled and the progress
                        // bar stays visible until connectResult, which hides it either way.
                        BleManager.getInstance().disconnectAllDevice();
                        if (!BleManager.getInstance().isConnected(commonDevice.getBluetoothAddress())) {
                            bleConnecting.setVisibility(View.VISIBLE);
                            BleManager.getInstance().cancelScan();
                            getPresenter().connect(commonDevice.getBluetoothAddress());
                        }
                    }
                });
            }

        };

        return commonAdapter;
    }

    /**
     * Only ACCESS_PERMISSION starts the scan here, with the same state changes as onClick but
     * without its Bluetooth check.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case ACCESS_PERMISSION:
                tvScanBLE.setText("搜索中……");
                isSearching = true;
                getPresenter().startScan();
                break;
        }
    }

    /**
     * A denial leaves isSearching false, so the user can tap the search label again and be asked
     * once more.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
