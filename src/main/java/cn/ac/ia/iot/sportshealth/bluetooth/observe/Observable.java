package cn.ac.ia.iot.sportshealth.bluetooth.observe;

import com.clj.fastble.data.BleDevice;

/**
 * Observbale基类，所有可被观察的对象都需要实现该接口
 */
public interface Observable {

    /**
     * 添加观察者对象
     */
    void addObserver(Observer observer);

    /**
     * 删除观察者对象
     */
    void deleteObserver(Observer observer);

    /**
     * 通知所有观察者
     */
    void notifyObserver(BleDevice bleDevice);
}
