// Stand-in for FastBle's com.clj.fastble.BleManager (the library is not served): scans for, connects to, notifies from
// and writes to the one simulated fitness device (sim/SimulatedFitnessDevice). Bluetooth on/off is Android's
// BluetoothAdapter state. Every callback is delivered on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.sim.SimulatedFitnessDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    public static final long SCAN_TIMEOUT_MS = 10000;
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private Application mContext;
    private boolean mLog;
    private int mMaxConnectCount = 7;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private Handler mHandler;
    private Scan mScan;
    private final Map<String, Link> mLinks = new LinkedHashMap<>();

    private static class Scan {
        BleScanCallback callback;
        List<BleDevice> results = new ArrayList<>();
        Runnable found;
        Runnable timeout;
    }

    private static class Link {
        BleDevice device;
        BluetoothGatt gatt;
        BleGattCallback callback;
        BleNotifyCallback notifyCallback;
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mContext = application;
    }

    public BleManager enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        mMaxConnectCount = count;
        return this;
    }

    public BleManager setOperateTimeout(int timeoutMillis) {
        mOperateTimeout = timeoutMillis;
        return this;
    }

    public boolean isSupportBle() {
        // This only checks that a Bluetooth adapter exists; FastBle also asks the package manager
        // whether the Bluetooth LE feature is present.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    /** onScanStarted, then onScanning per matching device, then onScanFinished at the timeout or on cancelScan(). */
    public void scan(final BleScanCallback callback) {
        // A scan that is already running is dropped without an onScanFinished call, and the new
        // scan starts. FastBle instead refuses the new scan with onScanStarted(false).
        if (mScan != null) {
            stopScan(false);
        }
        if (!isBlueEnable()) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final Scan scan = new Scan();
        scan.callback = callback;
        scan.found = () -> {
            if (mScan == scan && isBlueEnable() && SimulatedFitnessDevice.isAdvertising()
                    && mScanRule.matches(SimulatedFitnessDevice.NAME)) {
                BleDevice device = new BleDevice(SimulatedFitnessDevice.NAME, SimulatedFitnessDevice.MAC);
                scan.results.add(device);
                log("found " + device.getName() + " " + device.getMac());
                callback.onScanning(device);
            }
        };
        scan.timeout = () -> {
            if (mScan == scan) {
                stopScan(true);
            }
        };
        mScan = scan;
        post(() -> callback.onScanStarted(true));
        handler().postDelayed(scan.found, SimulatedFitnessDevice.ADVERTISE_INTERVAL_MS);
        // The scan timeout is fixed at 10 s here, whereas FastBle takes it from the scan rule's
        // scan timeout.
        handler().postDelayed(scan.timeout, SCAN_TIMEOUT_MS);
    }

    public void cancelScan() {
        if (mScan != null) {
            stopScan(true);
        }
    }

    private void stopScan(boolean report) {
        final Scan scan = mScan;
        mScan = null;
        handler().removeCallbacks(scan.found);
        handler().removeCallbacks(scan.timeout);
        if (report) {
            final List<BleDevice> results = new ArrayList<>(scan.results);
            post(() -> scan.callback.onScanFinished(results));
        }
    }

    /** onStartConnect, then onConnectSuccess with the services discovered, or onConnectFail. */
    public void connect(final String mac, final BleGattCallback callback) {
        final BleDevice device = new BleDevice(SimulatedFitnessDevice.MAC.equals(mac) ? SimulatedFitnessDevice.NAME : null, mac);
        Link old = mLinks.remove(mac);
        if (old != null) {
            clearNotify(old);
        }
        post(callback::onStartConnect);
        if (!isBlueEnable()) {
            post(() -> callback.onConnectFail(device, new BleException("Bluetooth not enable")));
        } else if (mLinks.size() >= mMaxConnectCount) {
            post(() -> callback.onConnectFail(device, new BleException("max connect count reached")));
        } else if (!SimulatedFitnessDevice.MAC.equals(mac) || !SimulatedFitnessDevice.isAdvertising()) {
            // A device that is absent or not advertising fails after the operate timeout; FastBle
            // times a connect out by its separate connect-over time instead.
            handler().postDelayed(() -> callback.onConnectFail(device, new BleException("connect timeout")), mOperateTimeout);
        } else {
            handler().postDelayed(() -> {
                if (!isBlueEnable()) {
                    callback.onConnectFail(device, new BleException("Bluetooth not enable"));
                    return;
                }
                Link link = new Link();
                link.device = device;
                link.gatt = SimulatedFitnessDevice.get().openGatt(mContext);
                link.callback = callback;
                mLinks.put(mac, link);
                log("connected " + mac);
                callback.onConnectSuccess(device, link.gatt, BluetoothGatt.GATT_SUCCESS);
            }, SimulatedFitnessDevice.CONNECT_DELAY_MS);
        }
    }

    public boolean isConnected(String mac) {
        return mLinks.containsKey(mac);
    }

    public void disconnectAllDevice() {
        for (final Link link : new ArrayList<>(mLinks.values())) {
            mLinks.remove(link.device.getMac());
            clearNotify(link);
            post(() -> link.callback.onDisConnected(true, link.device, link.gatt, BluetoothGatt.GATT_SUCCESS));
        }
    }

    /** onNotifySuccess (or onNotifyFailure), then onCharacteristicChanged per frame the device sends. */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        final Link link = bleDevice == null ? null : mLinks.get(bleDevice.getMac());
        final BluetoothGattCharacteristic characteristic = find(link, serviceUuid, notifyUuid);
        if (characteristic == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify")));
            return;
        }
        link.notifyCallback = callback;
        post(() -> {
            if (link.notifyCallback != callback) {
                return;
            }
            callback.onNotifySuccess();
            SimulatedFitnessDevice.get().startNotifying(frame -> {
                if (link.notifyCallback == callback) {
                    characteristic.setValue(frame);
                    callback.onCharacteristicChanged(frame);
                }
            });
        });
    }

    /** One packet (the app's commands are 9 bytes): onWriteSuccess(1, 1, data) or onWriteFailure. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, final byte[] data, final BleWriteCallback callback) {
        final BluetoothGattCharacteristic characteristic = find(bleDevice == null ? null : mLinks.get(bleDevice.getMac()), serviceUuid, writeUuid);
        if (characteristic == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            post(() -> callback.onWriteFailure(new BleException("this characteristic not support write")));
            return;
        }
        if (data == null || data.length == 0) {
            post(() -> callback.onWriteFailure(new BleException("the data to write is empty")));
            return;
        }
        // All the data goes out as one packet, reported as onWriteSuccess(1, 1, data). FastBle by
        // default splits data longer than 20 bytes into 20-byte packets and reports each one.
        post(() -> {
            characteristic.setValue(data);
            SimulatedFitnessDevice.get().onWrite(characteristic.getUuid(), data);
            callback.onWriteSuccess(1, 1, data);
        });
    }

    /** Drops the device's notify callback; the device stops its stream when nobody listens. */
    public void clearCharacterCallback(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : mLinks.get(bleDevice.getMac());
        if (link != null) {
            clearNotify(link);
        }
    }

    private void clearNotify(Link link) {
        if (link.notifyCallback != null) {
            link.notifyCallback = null;
            SimulatedFitnessDevice.get().stopNotifying();
        }
    }

    private static BluetoothGattCharacteristic find(Link link, String serviceUuid, String characteristicUuid) {
        if (link == null) {
            return null;
        }
        try {
            for (BluetoothGattService service : link.gatt.getServices()) {
                if (service.getUuid().equals(UUID.fromString(serviceUuid))) {
                    return service.getCharacteristic(UUID.fromString(characteristicUuid));
                }
            }
        } catch (IllegalArgumentException e) {
            // not a UUID
        }
        return null;
    }

    private Handler handler() {
        if (mHandler == null || mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    private void log(String msg) {
        if (mLog) {
            Log.d(TAG, msg);
        }
    }
}
