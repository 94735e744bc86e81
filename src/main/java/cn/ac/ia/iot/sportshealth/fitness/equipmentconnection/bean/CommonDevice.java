/*
 * Holds the name and hardware address of one scanned Bluetooth device for a list row; only getters
 * are defined, so nothing here sets them.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean;

/**
 * A scanned Bluetooth device row.
 */
public class CommonDevice {
    private String bluetoothName;
    private String bluetoothAddress;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }
}
