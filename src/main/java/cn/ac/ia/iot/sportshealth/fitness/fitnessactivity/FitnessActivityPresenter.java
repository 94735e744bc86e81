/*
 * Talks to the Bluetooth device for FitnessActivity through the FastBle BleManager. connectDevice
 * connects by MAC and, on success, remembers the device, a service and a characteristic, then
 * reports through isConnected; openNotify subscribes to that characteristic and turns each
 * notification into a FrameBean for realTimeData; settingVno writes command bytes to another
 * characteristic of the same service. openNotify and settingVno use the stored fields, so they
 * only work after a successful connect.
 */
package cn.ac.ia.iot.sportshealth.fitness.fitnessactivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.sportshealth.bean.FrameBean;
import cn.ac.ia.iot.sportshealth.bluetooth.DecodeUtils;
import cn.ac.ia.iot.sportshealth.util.SmartConvert;
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public class FitnessActivityPresenter extends BasePresenter<IFitnessActivityView> {


    /**
     * Filled in onConnectSuccess and read by openNotify, settingVno and dropView.
     */
    private BleDevice mBleDevice;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic characteristic;
    private FrameBean frameBean;
    /**
     * Set by the notify callbacks to record whether the subscription succeeded.
     */
    private boolean notifyIsOpen = false;       //通知是否开启的标识


    /**
     * 连接设备
     */
     void connectDevice(String deviceMac) {
        // With Bluetooth off the view is told at once, before any connect attempt.
        if (BleManager.getInstance().isBlueEnable()) {

            BleManager.getInstance().connect(deviceMac, new BleGattCallback() {
                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // These callbacks check getView, since the connection can report after the view
                // has been dropped.
                if (getView()!= null){
                    getView().isConnected(false,"连接失败");
                }

                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Log.d("Constraints", "连接成功");
                    FitnessActivityPresenter.this.mBleDevice = bleDevice;
                    // Service and characteristic are picked by position in the discovered lists,
                    // so the device must expose at least four services and six characteristics in
                    // the fourth, or get throws IndexOutOfBoundsException.
                    bluetoothGattService = gatt.getServices().get(3);      //定位到第四个服务
                    characteristic = bluetoothGattService.getCharacteristics().get(5);       //定位到第六个特征
                    if (getView()!= null){
                        getView().isConnected(true,"连接成功");
                    }

                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    if (getView()!=null){
                        getView().isConnected(false,"断开连接");
                    }

                }
            });
        } else {
            getView().isConnected(false, "请开启蓝牙");
        }
    }

    /**
     * 通过数据解码动态的显示相关数据
     */
     void openNotify() {
        BleManager.getInstance().notify(mBleDevice, bluetoothGattService.getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {

                        notifyIsOpen = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        notifyIsOpen = false;
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.e("Constraints", "Notify:" + SmartConvert.byteArrayToHexStr(data));
                        // A frame that fails to decode is reported with a toast and skipped, so
                        // the view only receives decoded frames and the notify callback keeps
                        // running.
                        try {
                            frameBean = DecodeUtils.getInstance().decodeFrameByBytes(data);
                            if (getView() != null) {
                                getView().realTimeData(frameBean);
                            }
                        } catch (Exception e) {
                            Toast.makeText(JMRTCInternalUse.getApplicationContext(), "解析帧错误", Toast.LENGTH_SHORT).show();

                        }

                    }
                });

    }
//   命令:
//     1s: 55 00 06 01 00 01 00 00 5d
//     10s: 55 00 06 01 00 0a 00 00 66
//     60s: 55 00 06 01 00 3c 00 00 98
//     开始运动: 55 00 06 01 00 00 00 00 5c
//     停止运动: 55 00 06 01 06 eb 00 00 4d

    /**
     * 发送命令给设备进行相应设置
     */
    void settingVno(byte[] buff) {

        // Writes to a fixed characteristic UUID inside the stored service, not to the notify
        // characteristic; the result is shown only as a toast.
        BleManager.getInstance().write(
                mBleDevice,
                bluetoothGattService.getUuid().toString(),
                "0000fff6-0000-1000-8000-00805f9b34fb",
                buff,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Toast.makeText(JMRTCInternalUse.getApplicationContext(), "下发成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Toast.makeText(JMRTCInternalUse.getApplicationContext(), "下发失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void dropView() {
        super.dropView();
        // Removes the callbacks the library holds for this device, so notifications stop reaching
        // the cleared view.
        BleManager.getInstance().clearCharacterCallback(mBleDevice);

    }
}
