/*
 * Stateless helpers that load the device list from preferences on each call, change it, write the
 * whole list back and broadcast the change. Because every call rereads the stored list, no cached
 * state has to be kept in sync.
 */
package cn.ac.ia.iot.sportshealth.util;

import android.content.Context;
import android.content.Intent;

import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.server.broadcast.EquipmentChangeBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices, kept in their own preferences file in the order they were added. Devices
 * are told apart by MAC. Every change is broadcast to EquipmentChangeBroadcastReceiver.
 */
public class BleDeviceUtils {
    private static final String CONFIG_NAME = "ble_devices";
    private static final String TAG_DEVICES = "devices";

    /**
     * The result is wrapped in a fresh ArrayList, which addDevice and remove then change and write
     * back.
     */
    public static List<BleDevice> getDevices(Context context) {
        return new ArrayList<>(new SPUtils(context, CONFIG_NAME).getDataList(TAG_DEVICES, BleDevice[].class));
    }

    public static boolean checkExist(Context context, BleDevice device) {
        return indexOf(getDevices(context), device) >= 0;
    }

    /**
     * Appends without a duplicate check, so adding the same MAC twice stores two entries;
     * checkExist tells whether one is already stored.
     */
    public static void addDevice(Context context, BleDevice device) {
        List<BleDevice> devices = getDevices(context);
        devices.add(device);
        new SPUtils(context, CONFIG_NAME).setDataList(TAG_DEVICES, devices);
        context.sendBroadcast(new Intent(EquipmentChangeBroadcastReceiver.ACTION_EQUIPMENT_ADD));
    }

    /**
     * Removes only the first entry with a matching MAC. It still rewrites the list and broadcasts
     * ACTION_EQUIPMENT_REMOVED when nothing matched.
     */
    public static void remove(Context context, BleDevice device) {
        List<BleDevice> devices = getDevices(context);
        int index = indexOf(devices, device);
        if (index >= 0) {
            devices.remove(index);
        }
        new SPUtils(context, CONFIG_NAME).setDataList(TAG_DEVICES, devices);
        context.sendBroadcast(new Intent(EquipmentChangeBroadcastReceiver.ACTION_EQUIPMENT_REMOVED));
    }

    private static int indexOf(List<BleDevice> devices, BleDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            // A stored entry with a null MAC never matches. A searched device with a null MAC
            // matches nothing either, since equals(null) is false.
            if (devices.get(i).getMAC() != null && devices.get(i).getMAC().equals(device.getMAC())) {
                return i;
            }
        }
        return -1;
    }
}
