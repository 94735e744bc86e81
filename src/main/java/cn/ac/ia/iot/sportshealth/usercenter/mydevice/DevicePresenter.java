/*
 * Loads the stored Bluetooth devices for a Context and pushes them to the attached view in the
 * same call, with no background thread or network step.
 */
package cn.ac.ia.iot.sportshealth.usercenter.mydevice;

import android.content.Context;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import java.util.List;

public class DevicePresenter extends BasePresenter<IDeviceView> {
    void getMyDevices(Context context) {
        List<BleDevice> devices = BleDeviceUtils.getDevices(context);
        getView().refreshDevices(devices);
    }
}
