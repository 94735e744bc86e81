/*
 * Holds one process-wide list of observers that are told about Bluetooth disconnects; adding and
 * removing lock the instance, and an observer already in the list is not added twice.
 */
package cn.ac.ia.iot.sportshealth.bluetooth.observe;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙断开的被观察者（单例）。
 */
public class ObserverManager implements Observable {
    private static final ObserverManager INSTANCE = new ObserverManager();
    private final List<Observer> observers = new ArrayList<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObserver(BleDevice bleDevice) {
        List<Observer> copy;
        synchronized (this) {
            // Notifying a snapshot taken under the lock lets an observer register or unregister
            // from inside disConnected without a ConcurrentModificationException, and no callback
            // runs while the lock is held.
            copy = new ArrayList<>(observers);
        }
        for (Observer observer : copy) {
            observer.disConnected(bleDevice);
        }
    }
}
