package cn.ac.ia.iot.sportshealth.fitness;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.sim.SimulatedFitnessDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.EquipmentConnectionActivityNew;
import cn.ac.ia.iot.sportshealth.fitness.equipments.EquipmentFragment;
import cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.SelectEquipmentFragment;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FitnessTest extends AppTestBase {

    @Before
    public void device() {
        SimulatedFitnessDevice.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment page(Class<?> c) {
        return activity.getSupportFragmentManager().findFragmentByTag(c.getName());
    }

    private ViewPager equipmentPage() {
        signedIn();
        click(R.id.fab_home);
        waitFor("equipment page", () -> page(EquipmentFragment.class) != null && page(EquipmentFragment.class).getView() != null);
        return page(EquipmentFragment.class).getView().findViewById(R.id.equipment_view_pager);
    }

    private static void store(String mac) {
        BleDeviceUtils.addDevice(RuntimeEnvironment.getApplication(), new BleDevice(Equipments.MULTI_FIT_EQUIPMENT, "", mac, null));
    }

    private static String card(ViewPager pager, int i) {
        Fragment f = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
        return ((TextView) f.getView().findViewById(R.id.tv_equipment_name)).getText().toString();
    }

    @Test
    public void equipmentPageHasOneCardPerDeviceAndTheAddCard() {
        store(SimulatedFitnessDevice.MAC);
        ViewPager pager = equipmentPage();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("多功能训练器", card(pager, 0));
        assertEquals("开始运动", text(R.id.btn_equipment_start));
        pager.setCurrentItem(1);
        idle();
        assertEquals("添加器械", text(R.id.btn_equipment_start));
        click(R.id.iv_toolbar_user_back);
        waitFor("home again", () -> page(EquipmentFragment.class) == null);
    }

    /** Taps the equipment type on the selection page and opens the scan screen it asks for. */
    private Activity pickType() {
        RecyclerView rv = page(SelectEquipmentFragment.class).getView().findViewById(R.id.rv_equipments);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        scanFor = shadowOf(activity).getNextStartedActivityForResult();
        return scanFor == null ? null : Robolectric.buildActivity(EquipmentConnectionActivityNew.class, scanFor.intent).setup().get();
    }

    private ShadowActivity.IntentForResult scanFor;

    /** Hands the finished scan screen's result back to the selection page. */
    private void deliver(Activity scan) {
        assertTrue(scan.isFinishing());
        shadowOf(activity).receiveResult(scanFor.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
    }

    @Test
    public void addEquipmentScansConnectsAndStoresTheDeviceOnce() {
        ViewPager pager = equipmentPage();
        assertEquals(1, pager.getAdapter().getCount());
        click(R.id.btn_equipment_start);
        waitFor("select page", () -> page(SelectEquipmentFragment.class) != null);
        Activity scan = pickType();
        later(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        deliver(scan);
        waitFor("device card", () -> pager.getAdapter().getCount() == 2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("多功能训练器", card(pager, 0));
        assertEquals(SimulatedFitnessDevice.MAC, BleDeviceUtils.getDevices(activity).get(0).getMAC());
        assertNull(page(SelectEquipmentFragment.class));

        ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().performClick();
        waitFor("select page", () -> page(SelectEquipmentFragment.class) != null);
        scan = pickType();
        later(1000);
        deliver(scan);
        waitForToast("设备已存在");
        assertEquals(1, BleDeviceUtils.getDevices(activity).size());
    }

    @Test
    public void addEquipmentWithBluetoothOffOrNoDeviceAround() {
        equipmentPage();
        click(R.id.btn_equipment_start);
        waitFor("select page", () -> page(SelectEquipmentFragment.class) != null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertNull(pickType());
        waitForToast("请先打开蓝牙");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedFitnessDevice.setAdvertising(false);
        Activity scan = pickType();
        TextView status = scan.findViewById(R.id.checkDevice);
        assertEquals("正在扫描……", status.getText().toString());
        assertNotNull(scan.findViewById(R.id.radarScan).getAnimation());
        later(11000);
        assertEquals("未搜索到设备，点击重新扫描", status.getText().toString());
        assertNull(scan.findViewById(R.id.radarScan).getAnimation());
        assertFalse(scan.isFinishing());

        SimulatedFitnessDevice.setAdvertising(true);
        status.performClick();
        later(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }
}
