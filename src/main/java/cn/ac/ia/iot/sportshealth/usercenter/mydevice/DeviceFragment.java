/*
 * Shows the user's saved Bluetooth devices as a vertical list. Each row holds the device name, the
 * equipment name and an equipment picture. initView builds the toolbar, the list with its adapter,
 * and a hidden empty layout. initData asks DevicePresenter for the devices, and the presenter
 * hands them back through refreshDevices. refreshDevices drops the result if the adapter has not
 * been created yet.
 */
package cn.ac.ia.iot.sportshealth.usercenter.mydevice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends MvpBaseFragment<IDeviceView, DevicePresenter> implements IDeviceView {

    private View mBtnBack;
    private TextView mTvTitle;
    private RecyclerView mRvMyDevices = null;
    private CommonAdapter<BleDevice> mDeviceAdapter = null;
    /**
     * Container holding a loading indicator and an empty-list notice; it starts hidden and is
     * shown only when an empty device list arrives.
     */
    private View mEmptyLayout = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        mBtnBack = view.findViewById(R.id.iv_toolbar_user_back);
        mTvTitle = view.findViewById(R.id.tv_toolbar_user_title);

        mRvMyDevices = view.findViewById(R.id.rv_devices);
        mRvMyDevices.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list; rows appear only after refreshDevices passes
        // devices to it.
        mDeviceAdapter = generateAdapter();
        mRvMyDevices.setAdapter(mDeviceAdapter);

        mEmptyLayout = view.findViewById(R.id.layout_empty);
        mEmptyLayout.setVisibility(View.GONE);

        // The back arrow pops this fragment off the stack.
        mBtnBack.setOnClickListener(v -> pop());
        mTvTitle.setText(R.string.my_device);
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter answers synchronously, calling refreshDevices before this call returns.
        getPresenter().getMyDevices(getContext());
    }

    private CommonAdapter<BleDevice> generateAdapter() {
        // Every device needs a non-null getEquipmentInfo(), since both the equipment name and the
        // picture of each row are read from it.
        CommonAdapter<BleDevice> adapter = new CommonAdapter<BleDevice>(getContext(), R.layout.item_my_device, new ArrayList<>()) {
            @Override
            protected void convert(ViewHolder holder, BleDevice bleDevice, int position) {

                holder.setText(R.id.tv_device_name, bleDevice.getDeviceName());
                holder.setText(R.id.tv_equipment_name, bleDevice.getEquipmentInfo().getEquipmentName());

                ImageView ivDeviceEquipment = (ImageView) holder.getView(R.id.img_equipment);
                // The image id is boxed to an Integer so that Glide loads it as a drawable
                // resource id rather than as a path or URL.
                GlideApp.with(ivDeviceEquipment)
                        .load(Integer.valueOf(bleDevice.getEquipmentInfo().getEquipmentImgId()))
                        .into(ivDeviceEquipment);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            }

            // Returning false leaves long presses unconsumed.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void refreshDevices(List<BleDevice> devices) {
        // The result is dropped while the adapter does not exist yet. devices must not be null,
        // because its size is read.
        if (mDeviceAdapter != null) {
            mDeviceAdapter.add(devices);

            // Example: an empty list hides the loading spinner, shows the notice text and reveals
            // the layout; a list of three devices leaves the layout hidden, as initView set it.
            if (devices.size() == 0) {
                mEmptyLayout.findViewById(R.id.loading_default).setVisibility(View.GONE);
                mEmptyLayout.findViewById(R.id.tv_empty_notify).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_devices;
    }

    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter();
    }

    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }
}
