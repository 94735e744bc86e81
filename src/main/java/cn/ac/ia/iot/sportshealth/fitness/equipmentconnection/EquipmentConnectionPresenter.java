package cn.ac.ia.iot.sportshealth.fitness.equipmentconnection;

import android.bluetooth.BluetoothGatt;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean.CommonDevice;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the shared FastBle BleManager for the connection screens. initBLE sets a name filter, and
 * startScan stops at the first reported device and connects to it. connect sends success or
 * failure back through the view's connectResult, and stopSearch cancels a scan while Bluetooth is
 * on.
 */
public class EquipmentConnectionPresenter extends BasePresenter<IEquipmentConnectionView> {

    private List<CommonDevice> mCommonDeviceList = new ArrayList<CommonDevice>();


    /**
     * Each reported device ends the scan at once, so under the initBLE name rule the first match
     * is the one connected; notDevice is sent only when the scan ends with an empty result list.
     */
    void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice result) {
                BleManager.getInstance().cancelScan();   //搜到相应设备后停止搜索
                getView().addDevice();
                connect(result.getMac());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // getView() can be null after the view detaches, and in that case the no-device
                // callback is skipped.
                if (scanResultList.isEmpty() && getView() != null) {
                    //没有找到可用设备
                    getView().notDevice();
                }
            }
        });
    }

    /**
     * Both outcomes go to connectResult with the MAC of the callback's device; onStartConnect and
     * disconnect events have no handling.
     */
    void connect(final String mac) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                getView().connectResult(false, bleDevice.getMac());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                getView().connectResult(true, bleDevice.getMac());
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

            }
        });
    }

    /**
     * The one-element array carries the single name filter. The rule is kept on the BleManager
     * singleton, so it applies to every later scan, including scans started from other screens.
     */
    public void initBLE(String equipmentName) {
        String[] deviceNames = {equipmentName};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, deviceNames)   // 只扫描指定广播名的设备，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

    }

    public void stopSearch() {
        // cancelScan is attempted only while Bluetooth is enabled.
        if (BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().cancelScan();   //关闭测量界面后关闭搜索
        }
    }
}
