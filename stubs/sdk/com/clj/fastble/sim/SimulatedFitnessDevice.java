// Stand-in for the fitness equipment itself (a BLE peripheral): one simulated device that BleManager's
// stand-in scans, connects, reads notifications from and writes to. Its GATT table is served through the
// host's Bluetooth stack (Robolectric's BluetoothGatt shadow).
package com.clj.fastble.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SimulatedFitnessDevice {

    /** Advertised name; the fuzzy scan rule of Equipments.MULTI_FIT_EQUIPMENT (BLE name "SN0001") matches it. */
    public static final String NAME = "SN0001-01";
    public static final String MAC = "C8:FD:19:4A:21:07";
    public static final UUID SERVICE_UUID = uuid16("fff0");
    public static final UUID WRITE_UUID = uuid16("fff6");
    public static final UUID NOTIFY_UUID = uuid16("fff7");
    public static final long ADVERTISE_INTERVAL_MS = 500;
    public static final long CONNECT_DELAY_MS = 300;
    public static final long FRAME_INTERVAL_MS = 1000;

    private static final SimulatedFitnessDevice INSTANCE = new SimulatedFitnessDevice();
    private static volatile boolean sAdvertising = true;

    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private Handler mHandler;
    private Runnable mFrameTask;
    private int mFrameCount;
    private byte[] mLastWrite;

    public interface FrameListener {
        void onFrame(byte[] frame);
    }

    private SimulatedFitnessDevice() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        mServices.add(service("1800", new String[]{"2a00", "2a01"}, new int[]{read, read}));
        mServices.add(service("1801", new String[]{"2a05"}, new int[]{BluetoothGattCharacteristic.PROPERTY_INDICATE}));
        mServices.add(service("180a", new String[]{"2a29", "2a24"}, new int[]{read, read}));
        // the equipment's own service: 6th characteristic notifies the frames, fff6 takes commands
        mServices.add(service("fff0", new String[]{"fff1", "fff2", "fff3", "fff4", "fff6", "fff7"},
                new int[]{read | write, read, write, read, write, BluetoothGattCharacteristic.PROPERTY_NOTIFY}));
    }

    public static SimulatedFitnessDevice get() {
        return INSTANCE;
    }

    /** Switch the device's radio: false = scans find nothing and connections time out. */
    public static void setAdvertising(boolean advertising) {
        sAdvertising = advertising;
    }

    public static boolean isAdvertising() {
        return sAdvertising;
    }

    /** Back to power-on state: advertising, not notifying, nothing written. */
    public static void reset() {
        sAdvertising = true;
        INSTANCE.stopNotifying();
        INSTANCE.mLastWrite = null;
    }

    public List<BluetoothGattService> getServices() {
        return mServices;
    }

    /** Opens a GATT client link to this device on the host's adapter, with the services already discovered. */
    @SuppressWarnings("unchecked")
    public BluetoothGatt openGatt(Context context) {
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .connectGatt(context, false, new BluetoothGattCallback() {
                });
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, gatt);
            Class<?> c = shadow.getClass();
            while (c.getSuperclass() != Object.class && !hasField(c, "services")) {
                c = c.getSuperclass();
            }
            Field f = c.getDeclaredField("services");
            f.setAccessible(true);
            List<BluetoothGattService> discovered = (List<BluetoothGattService>) f.get(shadow);
            discovered.clear();
            discovered.addAll(mServices);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the simulated device needs Robolectric's Bluetooth stack", e);
        }
        return gatt;
    }

    /** Starts sending one frame per FRAME_INTERVAL_MS on the main thread; counting starts again. */
    public void startNotifying(final FrameListener listener) {
        stopNotifying();
        mFrameCount = 0;
        mHandler = new Handler(Looper.getMainLooper());
        mFrameTask = new Runnable() {
            @Override
            public void run() {
                listener.onFrame(nextFrame());
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        };
        mHandler.postDelayed(mFrameTask, FRAME_INTERVAL_MS);
    }

    public void stopNotifying() {
        if (mFrameTask != null) {
            mHandler.removeCallbacks(mFrameTask);
            mFrameTask = null;
        }
    }

    public boolean isNotifying() {
        return mFrameTask != null;
    }

    /**
     * Frame n (from 1): 55 00 06 02 left right battery 00 checksum, checksum = sum of bytes 0..7 & 0xff.
     * left/right are the repetitions since the previous frame: left 1 each frame, right 1 every other
     * frame, so the counts shown grow; battery starts at 100 and drops 1 every 10 frames (min 5).
     */
    public byte[] nextFrame() {
        mFrameCount++;
        byte[] frame = {0x55, 0x00, 0x06, 0x02, 1, (byte) (mFrameCount % 2), (byte) Math.max(5, 100 - (mFrameCount - 1) / 10), 0x00, 0};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += frame[i] & 0xff;
        }
        frame[8] = (byte) sum;
        return frame;
    }

    /** A write reached the characteristic; the device keeps the last command (e.g. a buzzer setting). */
    public void onWrite(UUID characteristic, byte[] data) {
        if (WRITE_UUID.equals(characteristic)) {
            mLastWrite = data.clone();
        }
    }

    public byte[] getLastWrite() {
        return mLastWrite;
    }

    private static boolean hasField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static UUID uuid16(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattService service(String id, String[] chars, int[] props) {
        BluetoothGattService service = new BluetoothGattService(uuid16(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < chars.length; i++) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(chars[i]), props[i],
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((props[i] & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(uuid16("2902"),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        return service;
    }
}
