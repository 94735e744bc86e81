/*
 * View contract through which DevicePresenter hands the loaded device list to the screen.
 */
package cn.ac.ia.iot.sportshealth.usercenter.mydevice;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;

import java.util.List;

public interface IDeviceView extends IView {
    void refreshDevices(List<BleDevice> devices);
}
