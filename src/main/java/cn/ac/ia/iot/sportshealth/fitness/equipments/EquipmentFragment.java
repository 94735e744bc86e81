/*
 * Equipment selection screen: each saved BLE device gets its own pager page, and one page for
 * adding equipment follows them. initView builds the pager from the devices that BleDeviceUtils
 * returns, initializes BleManager and registers a broadcast receiver whose add and remove
 * callbacks rebuild the adapter; onDestroy unregisters it. The bottom button changes role with the
 * page. On a device page it opens PostureSelectDialog and, once a posture is chosen, starts
 * FitnessActivity with that device; on the last page it opens SelectEquipmentFragment.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.Toaster;
import cn.ac.ia.iot.healthlibrary.widgets.viewpager.CustomPagerTransformer;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.fitness.equipments.adapter.EquipmentFragmentAdapter;
import cn.ac.ia.iot.sportshealth.fitness.equipments.dialog.PostureSelectDialog;
import cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.SelectEquipmentFragment;
import cn.ac.ia.iot.sportshealth.fitness.fitnessactivity.FitnessActivity;
import cn.ac.ia.iot.sportshealth.server.broadcast.EquipmentChangeBroadcastReceiver;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import com.clj.fastble.BleManager;

import java.util.List;
import java.util.Objects;

/**
 * 器械选择页面
 */
public class EquipmentFragment extends MvpBaseFragment<IEquipmentsView, EquipmentsPresenter> implements IEquipmentsView, View.OnClickListener {
    private static final String TAG = "EquipmentFragment";
    private ImageView ivBack;
    private Button btnStart;
    private TextView tvTitle;
    private String device_UUID;
    ViewPager viewPager;
    /**
     * Replaced by a new instance on every refreshEquipments call, so code must read the field
     * again rather than keep an older reference.
     */
    private EquipmentFragmentAdapter mEquipmentFragmentAdapter=null;

    // 广播接收器用以更新器械列表
    private EquipmentChangeBroadcastReceiver mEquipmentChangeBroadcastReceiver = null;
    // 广播接收器回调函数
    private EquipmentChangeBroadcastReceiver.Callback mEquipmentChangeCallback = new EquipmentChangeBroadcastReceiver.Callback() {
        @Override
        public void onRemove(Context context, Intent intent) {
            refreshEquipments();
            new Toaster(getContext()).longShow("删除成功！");
        }

        @Override
        public void onAdd(Context context, Intent intent) {
            refreshEquipments();
            // The add page is always last, so count - 2 is the last device page; three devices
            // give a count of four and item 2. The guard skips the jump when only the add page
            // exists.
            if(mEquipmentFragmentAdapter.getCount()>=2) {
                viewPager.setCurrentItem(mEquipmentFragmentAdapter.getCount() - 2, true);
            }
        }
    };

    public EquipmentFragment() {
        super();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        viewPager = view.findViewById(R.id.equipment_view_pager);
        btnStart = view.findViewById(R.id.btn_equipment_start);
        btnStart.setOnClickListener(this);
        view.findViewById(R.id.iv_toolbar_user_back).setOnClickListener(this);
        // Needs viewPager and btnStart to be found already, since it sets the adapter and
        // refreshes the button.
        refreshEquipments();

        initEquipmentPager(view);

        // requireNonNull throws if the fragment is not attached to an activity.
        BleManager.getInstance().init(Objects.requireNonNull(getActivity()).getApplication());

        // Registered after the pager is built, because both callbacks rebuild the adapter through
        // viewPager.
        registerReceiver();
    }

    /**
     * 初始化器械滑块View
     *
     * @param view
     */
    private void initEquipmentPager(View view) {
        // Keeps up to five pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(5);
        CustomPagerTransformer pagerTransformer = new CustomPagerTransformer();
        // True asks ViewPager to draw the pages in reverse order while CustomPagerTransformer
        // transforms them.
        viewPager.setPageTransformer(true, pagerTransformer);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshSportButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the button for the first page shown, since onPageSelected fires only on later page
        // changes.
        refreshSportButton(viewPager.getCurrentItem());
    }

    /**
     * The last index is the add page. With two devices the count is three, so index 2 shows the
     * add text and index 0 or 1 shows the sport text; with no devices, index 0 is the add page.
     * The listener is replaced each time. In the sport case it is this fragment, which reaches the
     * btn_equipment_start branch of onClick.
     */
    private void refreshSportButton(int currentIndex) {
        if (currentIndex == mEquipmentFragmentAdapter.getCount() - 1) {
            // 切换到最后一个，按钮变为添加器械
            btnStart.setText(R.string.add_equipment);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    start(SelectEquipmentFragment.newInstance(), SINGLETASK);
                }
            });
        } else {
            btnStart.setText(R.string.equipment_goto_sport);
            btnStart.setOnClickListener(this);
        }
    }

    /**
     * 更新器械列表
     */
    private void refreshEquipments() {
        // Builds a new adapter on the child fragment manager each time rather than updating the
        // old one. The button is refreshed afterwards because the add page's index moves with the
        // device count.
        mEquipmentFragmentAdapter = new EquipmentFragmentAdapter(getChildFragmentManager());
        List<BleDevice> devices = BleDeviceUtils.getDevices(getContext());
        mEquipmentFragmentAdapter.addEquipments(devices);
        viewPager.setAdapter(mEquipmentFragmentAdapter);
        refreshSportButton(viewPager.getCurrentItem());
    }

    private void registerReceiver() {
        // The returned receiver is kept so that onDestroy can unregister it.
        mEquipmentChangeBroadcastReceiver = EquipmentChangeBroadcastReceiver.register(getContext(), mEquipmentChangeCallback);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_user_back:
                pop();
                break;
            case R.id.btn_equipment_start:
                if (mEquipmentFragmentAdapter != null) {
                    // The add page's index lies past the device list, so getDeviceByIndex returns
                    // null there and the toast asks the user to select equipment.
                    final BleDevice device = mEquipmentFragmentAdapter.getDeviceByIndex(viewPager.getCurrentItem());
                    if(device == null){
                        Toast.makeText(getContext(),R.string.select_equipment,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Order matters: init screenshots the activity's decor view and inflates the
                    // layout that setEquipmentInfo fills, and then showMoreWindow opens the popup
                    // over that same view.
                    final PostureSelectDialog dialog = new PostureSelectDialog(getActivity());
                    View content = getActivity().getWindow().getDecorView();
                    dialog.init(content);
                    dialog.setEquipmentInfo(device.getEquipmentInfo());
                    dialog.setOnPostureSelectListener(new PostureSelectDialog.OnPostureSelectListener() {
                        @Override
                        public void onPostureSelect(Equipments.EquipmentUsePosture posture) {
                            // The chosen posture is stored on the device, which is passed to
                            // FitnessActivity under the key "extra". A device with a null or empty
                            // MAC still gets the posture, but no activity is started.
                            device.setPosture(posture);
                            if (device.getMAC()!=null&&!device.getMAC().equals("")) {
                            Intent intent = new Intent(getContext(), FitnessActivity.class);
                                intent.putExtra("extra", device);
                            startActivity(intent);
                        }

                        }
                    });
                    dialog.showMoreWindow(content);

                }

                break;
        }

    }

    public static EquipmentFragment newInstance() {
        return new EquipmentFragment();
    }

    @Override
    protected EquipmentsPresenter createPresenter() {
        return new EquipmentsPresenter();
    }

    @Override
    public void onDestroy() {
        // Unregistered only when registerReceiver ran, since otherwise the field stays null.
        if (mEquipmentChangeBroadcastReceiver != null) {
            getContext().unregisterReceiver(mEquipmentChangeBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_equipments;
    }
}
