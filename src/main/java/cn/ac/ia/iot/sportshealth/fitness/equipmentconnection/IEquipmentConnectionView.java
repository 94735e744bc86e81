package cn.ac.ia.iot.sportshealth.fitness.equipmentconnection;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean.CommonDevice;

import java.util.List;

/**
 * Callbacks that EquipmentConnectionPresenter uses to report scan and connection progress; both
 * screens implement all of them and leave some empty.
 */
public interface IEquipmentConnectionView extends BaseView{
    // 开始扫描
    void startScanResult();

    //显示对应设备
    void addDevice();

    //显示无可用设备
    void notDevice();

    /**
     * Delivers a full device list; the list screen replaces its rows with it.
     */
    void addCommonDevice(List<CommonDevice> commonDevices);

    //设备连接结果

    void connectResult(Boolean connected, String mac);
}
