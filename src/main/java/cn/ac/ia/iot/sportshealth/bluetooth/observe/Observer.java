package cn.ac.ia.iot.sportshealth.bluetooth.observe;

import com.clj.fastble.data.BleDevice;

/**
 * 定义需要的接口
 */
public interface Observer {
    /**
     * 断开链接
     */
    void disConnected(BleDevice bleDevice);
}
