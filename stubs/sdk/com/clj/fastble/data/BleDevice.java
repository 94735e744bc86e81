// Stand-in for FastBle's com.clj.fastble.data.BleDevice (the FastBle library is not served): a found or connected peripheral.
package com.clj.fastble.data;

public class BleDevice {

    private final String mName;
    private final String mMac;

    public BleDevice(String name, String mac) {
        mName = name;
        mMac = mac;
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mMac;
    }
}
