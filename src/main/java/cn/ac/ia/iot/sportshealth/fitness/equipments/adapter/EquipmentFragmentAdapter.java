/*
 * Pager adapter that holds one page per device, followed by a single AddEquipmentFragment. The
 * constructor adds that page, and it stays last because device pages are inserted before it.
 * mDevices follows the device pages by index, so getDeviceByIndex and removeEquipemnt can map a
 * pager position to its device.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.fitness.equipments.fragment.AddEquipmentFragment;
import cn.ac.ia.iot.sportshealth.fitness.equipments.fragment.ShowEquipmentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 器械使用的适配器
 */

public class EquipmentFragmentAdapter extends FragmentStatePagerAdapter {
    List<BaseFragment> fragments = new ArrayList<>();
    List<BleDevice> mDevices = new ArrayList<>();
    public EquipmentFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        fragments.add( new AddEquipmentFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment instances; position must be below getCount, or get throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Indices outside the device list, including the add page's index, yield null.
     */
    public BleDevice getDeviceByIndex(int index) {
        if(index>=0&&index<mDevices.size()) {
            return mDevices.get(index);
        }
        return null;
    }

    public void addEquipment(BleDevice bleDevice){
        if(bleDevice==null) return;
        // Inserting at size - 1 keeps the add page last: [Add] becomes [D0, Add], then [D0, D1,
        // Add].
        fragments.add(fragments.size() -1, ShowEquipmentFragment.newInstance(bleDevice));
        notifyDataSetChanged();
    }

    public void addEquipments( List<BleDevice> bleDevices){
        mDevices.addAll(bleDevices);
        for(BleDevice device:bleDevices){
            addEquipment(device);
        }
    }

    public void removeEquipemnt(BleDevice bleDevice){
        if(bleDevice==null) return;

        int deviceIndex =0;
        for(;deviceIndex<mDevices.size();deviceIndex++){
            BleDevice device = mDevices.get(deviceIndex);
            // Devices match by MAC. The index found in mDevices is removed from fragments as well,
            // since both lists keep the devices in the same order.
            if(device.getMAC().equals(bleDevice.getMAC())){
                break;
            }
        }
        // 未找到对应器械时不做处理，避免误删添加页
        if(deviceIndex>=mDevices.size()) return;
        mDevices.remove(deviceIndex);
        fragments.remove(deviceIndex);
        notifyDataSetChanged();
    }
}
