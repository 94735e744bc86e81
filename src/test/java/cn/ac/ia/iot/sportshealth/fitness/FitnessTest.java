/*
 * Covers the fitness flow against a simulated Bluetooth device and the in-process server. The flow
 * runs from the equipment pager, through adding a device via the selection and scan screens, to a
 * workout that counts arm frames and kcal, sets the buzzer, and uploads the result. Screens the
 * test starts itself are built with Robolectric from the intents the app issued, and the current
 * field points the shared view helpers at them. Device timing is driven by advancing the main
 * looper's clock with later, so scan, connect and frame timers fire in virtual time. A few tests
 * call activity or utility methods directly to check arithmetic, locale formatting and stored
 * lists.
 */
package cn.ac.ia.iot.sportshealth.fitness;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.clj.fastble.BleManager;
import com.clj.fastble.sim.SimulatedFitnessDevice;
import com.google.gson.Gson;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.BleDevice;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.bean.FrameBean;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.EquipmentConnectionActivity;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.EquipmentConnectionActivityNew;
import cn.ac.ia.iot.sportshealth.fitness.equipmentconnection.bean.CommonDevice;
import cn.ac.ia.iot.sportshealth.fitness.equipmentmanual.EquipmentManualFrargment;
import cn.ac.ia.iot.sportshealth.fitness.equipments.EquipmentFragment;
import cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.SelectEquipmentFragment;
import cn.ac.ia.iot.sportshealth.fitness.feedback.UploadResultActivity;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.RequestUploadExerciseResult;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.RequestUploadResult;
import cn.ac.ia.iot.sportshealth.fitness.fitnessactivity.FitnessActivity;
import cn.ac.ia.iot.sportshealth.fitness.ranking.RankingFrargment;
import cn.ac.ia.iot.sportshealth.util.BleDeviceUtils;
import cn.ac.ia.iot.sportshealth.util.SPUtils;
import cn.ac.ia.iot.sportshealth.widget.BatteryView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FitnessTest extends AppTestBase {

    /**
     * Runs before every test so each one starts with the simulated device in its default state,
     * Bluetooth on and location granted; tests that need otherwise change these themselves.
     */
    @Before
    public void device() {
        SimulatedFitnessDevice.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Unlike idle, this moves the looper's clock forward and runs every delayed post that falls
     * due, which is how the device's timers fire.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fragments are found by a tag equal to their class name; null means the page is not added.
     */
    private Fragment page(Class<?> c) {
        return activity.getSupportFragmentManager().findFragmentByTag(c.getName());
    }

    /**
     * Waits for the fragment's view as well as the fragment, because the pager lives inside that
     * view.
     */
    private ViewPager equipmentPage() {
        signedIn();
        click(R.id.fab_home);
        waitFor("equipment page", () -> page(EquipmentFragment.class) != null && page(EquipmentFragment.class).getView() != null);
        return page(EquipmentFragment.class).getView().findViewById(R.id.equipment_view_pager);
    }

    /**
     * Writes the device straight into local storage before the page opens, so the page lists it
     * without a scan; the posture is left null.
     */
    private static void store(String mac) {
        BleDeviceUtils.addDevice(RuntimeEnvironment.getApplication(), new BleDevice(Equipments.MULTI_FIT_EQUIPMENT, "", mac, null));
    }

    private static String card(ViewPager pager, int i) {
        Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
        return ((TextView) f.getView().findViewById(R.id.tv_equipment_name)).getText().toString();
    }

    /**
     * One stored device gives two pages, its card and the add card, and the start button's label
     * follows the current page.
     */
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
        // Position 0 is the only type the scan tests use, and the tap runs synchronously.
        RecyclerView rv = page(SelectEquipmentFragment.class).getView().findViewById(R.id.rv_equipments);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Robolectric only records startActivityForResult, so the scan screen is built here from
        // the recorded intent; null means the page started nothing, as with Bluetooth off.
        scanFor = shadowOf(activity).getNextStartedActivityForResult();
        return scanFor == null ? null : Robolectric.buildActivity(EquipmentConnectionActivityNew.class, scanFor.intent).setup().get();
    }

    /**
     * Kept between pickType and deliver because receiveResult must be given the same intent that
     * was requested.
     */
    private ShadowActivity.IntentForResult scanFor;

    /** Hands the finished scan screen's result back to the selection page. */
    private void deliver(Activity scan) {
        // The scan screen must have finished itself; its result is then delivered by hand as the
        // system would.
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
        // The simulated device is found at 500 ms and connected at 800 ms, so one second lets the
        // scan end with RESULT_OK.
        later(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        deliver(scan);
        waitFor("device card", () -> pager.getAdapter().getCount() == 2);
        // The new device card is placed first and the pager stays on it.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("多功能训练器", card(pager, 0));
        assertEquals(SimulatedFitnessDevice.MAC, BleDeviceUtils.getDevices(activity).get(0).getMAC());
        assertNull(page(SelectEquipmentFragment.class));

        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().performClick();
        waitFor("select page", () -> page(SelectEquipmentFragment.class) != null);
        scan = pickType();
        later(1000);
        deliver(scan);
        // Adding the same MAC again is refused with a toast and the stored list keeps one entry.
        waitForToast("设备已存在");
        assertEquals(1, BleDeviceUtils.getDevices(activity).size());
    }

    @Test
    public void addEquipmentWithBluetoothOffNoDeviceAroundOrAFailedConnection() {
        equipmentPage();
        click(R.id.btn_equipment_start);
        waitFor("select page", () -> page(SelectEquipmentFragment.class) != null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off no scan screen is started at all, only the toast.
        assertNull(pickType());
        waitForToast("请先打开蓝牙");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedFitnessDevice.setAdvertising(false);
        Activity scan = pickType();
        TextView status = scan.findViewById(R.id.checkDevice);
        assertEquals("正在扫描……", status.getText().toString());
        assertNotNull(scan.findViewById(R.id.radarScan).getAnimation());
        // Eleven seconds passes the scan's time limit; the radar animation is cleared and the
        // screen stays open for a retry.
        later(11000);
        assertEquals("未搜索到设备，点击重新扫描", status.getText().toString());
        assertNull(scan.findViewById(R.id.radarScan).getAnimation());
        assertFalse(scan.isFinishing());

        SimulatedFitnessDevice.setAdvertising(true);
        // Bluetooth goes off between finding the device (500 ms) and connecting to it (800 ms)
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false), 600);
        status.performClick();
        later(1000);
        // Tapping the status text rescans; the disable posted at 600 ms makes that attempt fail at
        // connection.
        assertEquals("连接失败，点击重新扫描", status.getText().toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on the same screen retries and ends with a result.
        status.performClick();
        later(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    private static View cardView(ViewPager pager, int i) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    @Test
    public void tapCardOpensInstructionsLongPressDeletesAfterConfirmation() throws Exception {
        store(SimulatedFitnessDevice.MAC);
        ViewPager pager = equipmentPage();
        View card = cardView(pager, 0);
        card.performClick();
        waitFor("instructions", () -> page(WebFragmentImpl.class) != null && page(WebFragmentImpl.class).getView() != null);
        idle();
        String url = shadowOf((WebView) page(WebFragmentImpl.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The instructions page URL carries equipmentType 1 for the multi-function trainer.
        assertEquals(StubServer.BASE + "app/instructions.html?equipmentType=1", url);
        assertEquals("使用介绍", text(R.id.tv_toolbar_article_title));
        // Fetches the same URL over HTTP to check the server actually serves the page the WebView
        // was told to load.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(r.body().string().contains("多功能训练器使用介绍"));
        }
        activity.getSupportFragmentManager().popBackStack();
        waitFor("equipment page again", () -> page(WebFragmentImpl.class) == null);

        // Deletion needs two dialogs; after the first one's positive button the device is still
        // stored.
        assertTrue(card.performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(1, BleDeviceUtils.getDevices(activity).size());
        card.performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only this second dialog's answer removes the device, leaving the pager with the add card
        // alone.
        assertEquals("确定删除该设备吗？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        waitForToast("删除成功！");
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(BleDeviceUtils.getDevices(activity).isEmpty());
    }

    /**
     * A screen a test built by hand; while set, the view helpers read it instead of the main
     * activity, and null switches them back.
     */
    private Activity current;

    @Override
    protected Activity top() {
        return current != null ? current : activity;
    }

    @Test
    public void workoutCountsFramesSetsTheBuzzerAndHandsTheResultOn() {
        store(SimulatedFitnessDevice.MAC);
        equipmentPage();
        click(R.id.btn_equipment_start);
        // Tapping start with a stored device opens a posture popup with three choices rather than
        // starting at once.
        GridLayout postures = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gl_postures);
        assertEquals(3, postures.getChildCount());
        // The second posture is the one the upload bean later reports as 坐姿.
        postures.getChildAt(1).performClick();
        // The workout screen is built from the intent the popup's tap recorded, since Robolectric
        // does not start it.
        current = Robolectric.buildActivity(FitnessActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("多功能训练器", text(R.id.tx_use_equipment));
        // By 400 ms the simulated device is connected, so the status, stop label and battery are
        // in their connected state.
        later(400);
        assertEquals("已连接", text(R.id.txt_device_status));
        assertEquals("停止运动", text(R.id.btn_equipment_stop));
        assertTrue(shown(R.id.horizontalBattery));
        later(3000);
        waitFor("three frames", () -> Integer.parseInt(text(R.id.crpv_tick_left)) >= 3);
        // Freezes the counts so the pair read next cannot change between reads.
        SimulatedFitnessDevice.get().stopNotifying();
        // the device sends left 1 each frame, right 1 every other frame: both rise in every other frame
        int left = Integer.parseInt(text(R.id.crpv_tick_left)), right = Integer.parseInt(text(R.id.crpv_tick_right));
        // Right rises on odd frames only, so after five frames left is 5 and right is (5 + 1) / 2
        // = 3.
        assertEquals((left + 1) / 2, right);
        // Each frame with both arms adds 0.1 and each left-only frame 0.05: left 5, right 3 gives
        // 0.3 + 0.1 = 0.40.
        assertEquals(String.format("%.2f", 0.1 * right + 0.05 * (left - right)), text(R.id.txt_kcal));
        // The simulated frames report a full battery, which the bar shows as 100.
        assertEquals(100, ((BatteryView) view(R.id.horizontalBattery)).getPower());

        click(R.id.imgBtnSetting);
        MaterialDialog buzzer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the third buzzer option; the positive button sends it and the device records the
        // bytes it received.
        buzzer.setSelectedIndex(2);
        buzzer.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("下发成功");
        // The exact frame written for that option, checksum byte included.
        assertArrayEquals(new byte[]{0x55, 0, 6, 1, 0, 0x3c, 0, 0, (byte) 0x98}, SimulatedFitnessDevice.get().getLastWrite());

        click(R.id.btn_equipment_stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stop finishes the workout and hands the collected figures to the upload
        // screen in a bundle under "extra".
        assertTrue(current.isFinishing());
        Intent upload = shadowOf(current).getNextStartedActivity();
        assertEquals(UploadResultActivity.class.getName(), upload.getComponent().getClassName());
        // Counts and kcal in the bean must match what the screen last showed, and keep time is at
        // least the three counted seconds.
        RequestUploadResult bean = upload.getBundleExtra("extra").getParcelable("uploadBean");
        assertEquals("1", bean.getEquipmentType());
        assertEquals("坐姿", bean.getUsePosture());
        assertTrue(bean.getExerciseResult().getKeepTime() >= 3);
        assertEquals(left, bean.getExerciseResult().getLeftCount());
        assertEquals(right, bean.getExerciseResult().getRightCount());
        assertEquals(text(R.id.txt_kcal), String.format("%.2f", bean.getExerciseResult().getKcal()));
    }

    /**
     * Starts a workout directly with a standing-posture device, without sign-in or the equipment
     * pages.
     */
    private FitnessActivity workout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessActivity.class).putExtra("extra",
                new BleDevice(Equipments.MULTI_FIT_EQUIPMENT, "", SimulatedFitnessDevice.MAC, Equipments.EquipmentUsePosture.STAND));
        current = Robolectric.buildActivity(FitnessActivity.class, intent).setup().get();
        return (FitnessActivity) current;
    }

    @Test
    public void workoutTimeStopsWhileDisconnectedAndCountsOnceAfterReconnecting() {
        // The test uses BleManager directly to disconnect, so it is initialised first.
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        workout();
        later(2400); // connected at 300 ms, counted at 1300 and 2300
        // Disconnecting from outside stops the clock until a reconnect.
        BleManager.getInstance().disconnectAllDevice();
        later(5000);
        assertEquals("请连接设备", text(R.id.txt_device_status));
        // Stop is pressed while disconnected; the second press after the reconnect delay brings
        // the stop dialog.
        click(R.id.btn_equipment_stop);
        later(2400);
        click(R.id.btn_equipment_stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RequestUploadResult bean = shadowOf(current).getNextStartedActivity().getBundleExtra("extra").getParcelable("uploadBean");
        // Against about ten seconds of elapsed time, only connected seconds count, so the five
        // disconnected ones add nothing.
        assertEquals(4, bean.getExerciseResult().getKeepTime());
    }

    @Test
    public void kcalGrowsByBothArmsOneArmOrNoneWithADecimalPointInAnyLanguage() {
        // Bluetooth stays off so only the frames fed below reach the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FitnessActivity f = workout();
        int[][] frames = {{2, 3, 90}, {0, 0, 80}, {1, 0, 70}, {0, 4, 60}};
        String[] kcal = {"0.10", "0.10", "0.15", "0.20"};
        Locale locale = Locale.getDefault();
        // German uses a comma decimal separator, so expected values with a point prove the kcal
        // text is formatted independently of the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (int i = 0; i < frames.length; i++) {
                // Frames are fed straight to the activity's handler; the arm bytes add to the
                // counts and the third value is the battery.
                f.realTimeData(new FrameBean((byte) 0x55, (byte) 0, new byte[]{6, 2},
                        new byte[]{(byte) frames[i][0], (byte) frames[i][1]}, (byte) frames[i][2], (byte) 0));
                // Both arms adds 0.10, none adds nothing, left only or right only adds 0.05: 0.10,
                // 0.10, 0.15, 0.20.
                assertEquals(kcal[i], text(R.id.txt_kcal));
            }
        } finally {
            Locale.setDefault(locale);
        }
        // The counts are sums of the arm bytes, left 2+0+1+0 = 3 and right 3+0+0+4 = 7, and the
        // battery shows the last frame's 60.
        assertEquals("3", text(R.id.crpv_tick_left));
        assertEquals("7", text(R.id.crpv_tick_right));
        assertEquals(60, ((BatteryView) view(R.id.horizontalBattery)).getPower());
    }

    @Test
    public void uploadNeedsALevelShowsFailuresThenStoresTheRecordWithSpokenDescription() throws Exception {
        // The server keeps records by user id, which is looked up from the signed-in user's name.
        String uid = (String) server.store().findUser(signedIn()).get("userId");
        RequestUploadResult result = new RequestUploadResult("1", "站姿");
        RequestUploadExerciseResult exercise = new RequestUploadExerciseResult();
        exercise.setKeepTime(95);
        exercise.setLeftCount(12);
        exercise.setRightCount(10);
        exercise.setKcal(0.85);
        result.setExerciseResult(exercise);
        Bundle bundle = new Bundle();
        bundle.putParcelable("uploadBean", result);
        // The upload screen is built directly with the same bundle shape the workout screen sends.
        current = Robolectric.buildActivity(UploadResultActivity.class,
                new Intent(activity, UploadResultActivity.class).putExtra("extra", bundle)).setup().get();
        Spinner levels = view(R.id.spinner_upload_result_level);
        waitFor("levels", () -> levels.getAdapter() != null && levels.getAdapter().getCount() == 5);
        idle();
        // Without a level the upload is refused by a 200 ms vibration and the screen stays open.
        click(R.id.uploadAction);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertFalse(current.isFinishing());

        levels.setSelection(2);
        idle();
        type(R.id.descInput, "手臂酸，");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicInteger frames = new AtomicInteger();
        // Replaces the microphone: the first 50 reads give non-zero samples and later ones
        // silence, so the spoken text appended after the typed part reports the loud stretch.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                boolean loud = frames.getAndIncrement() < 50;
                for (int i = offset; i < offset + size; i += 2) {
                    data[i] = 0;
                    data[i + 1] = (byte) (loud ? 0x10 : 0);
                }
                return size;
            }
        });
        try {
            click(R.id.mic);
            waitFor("spoken words", () -> text(R.id.descInput).startsWith("手臂酸，听到0.5秒的声音"));
        } finally {
            // The audio source is static, so it is cleared even when the wait fails, keeping it
            // out of later tests.
            ShadowAudioRecord.clearSource();
        }
        String save = "equipment-service/equipment/scientific-fitness/saveEquipmentUseData";
        Map<String, StubServer.Handler> routes = routes();
        // Kept so the real handler can be put back after the two failing answers.
        StubServer.Handler real = routes.get(save);
        try {
            // a server error, then an answer that is not JSON
            for (StubServer.Reply reply : new StubServer.Reply[]{new StubServer.Reply(500, "text/plain", new byte[0]), StubServer.Reply.html("<p>")}) {
                // Each failure must close the loading dialog, toast 上传失败 and keep the screen open
                // for another try.
                server.route(save, r -> reply);
                click(R.id.uploadAction);
                Dialog loading = ShadowDialog.getLatestDialog();
                waitFor("loading closed", () -> !loading.isShowing());
                assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
                assertFalse(current.isFinishing());
            }
        } finally {
            routes.put(save, real);
        }
        click(R.id.uploadAction);
        waitForToast("上传成功");
        assertTrue(current.isFinishing());
        Map<String, Object> rec = server.store().records(uid).get(0);
        assertEquals("2", rec.get("level"));
        assertEquals("站姿", rec.get("USE_POSTURE"));
        assertEquals(text(R.id.descInput), rec.get("body"));
        // The stored data map holds the four exercise figures, 95, 12, 10 and 0.85, under the
        // server's numeric keys.
        assertEquals("{101103=95, 101102=12, 101101=10, 101104=0.85}", rec.get("data").toString());

        // Back on the main activity to check the new record shows up in the health-records tab
        // after a pull.
        current = null;
        ((TabLayout) view(R.id.tl_main)).getTabAt(1).select();
        idle();
        // As on the contacts page, the refresh listener is private and is called through
        // reflection.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(view(R.id.srl_health_record))).onRefresh();
        RecyclerView records = view(R.id.rv_health_record);
        waitFor("the record in health records", () -> {
            RecyclerView.ViewHolder row = records.findViewHolderForAdapterPosition(2);
            return row != null && "多功能训练器".equals(((TextView) row.itemView
                    .findViewById(R.id.tv_item_health_record_content_machine)).getText().toString());
        });
    }

    @Test
    public void savingAListKeepsTheOtherListsOfItsFile() {
        // All three lists go to the same preferences file named "lists".
        SPUtils prefs = new SPUtils(RuntimeEnvironment.getApplication(), "lists");
        prefs.setDataList("a", Arrays.asList("x"));
        prefs.setDataList("b", Arrays.asList("y"));
        prefs.setDataList("c", new ArrayList<String>());
        // Saving b and c must not overwrite a, and an empty list is a valid value.
        assertEquals(Arrays.asList("x"), prefs.getDataList("a", String[].class));
    }

    @Test
    public void oldScanScreenRankingAndManualOpen() {
        // The older scan screen takes the device through the "device_type_info" extra.
        current = Robolectric.buildActivity(EquipmentConnectionActivity.class, new Intent().putExtra("device_type_info",
                new BleDevice(Equipments.MULTI_FIT_EQUIPMENT, "", "", null))).setup().get();
        assertEquals("搜索设备", text(R.id.tv_toolbar_user_title));
        click(R.id.tv_searchDevice);
        assertEquals("搜索中……", text(R.id.tv_searchDevice));
        // a listed device that is out of reach: the connection times out
        ((EquipmentConnectionActivity) current).addCommonDevice(Collections.singletonList(new Gson().fromJson(
                "{\"bluetoothName\":\"SN0001-02\",\"bluetoothAddress\":\"C8:FD:19:4A:21:08\"}", CommonDevice.class)));
        // Adding the row lays it out, so its view holder exists for the tap.
        idle();
        ((RecyclerView) view(R.id.rv_device)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_device_item).performClick();
        // Tapping a device row shows the searching indicator while the connection is attempted.
        assertTrue(shown(R.id.searching));
        // Just over five seconds lets the connection to the out-of-reach address time out and hide
        // the indicator.
        later(5100);
        assertFalse(shown(R.id.searching));
        current = null;
        equipmentPage();
        // Both fragments are started from the equipment fragment in turn, and each is waited on
        // until its view is shown.
        for (BaseFragment f : new BaseFragment[]{new RankingFrargment(), new EquipmentManualFrargment()}) {
            ((BaseFragment) page(EquipmentFragment.class)).start(f);
            waitFor(f.getClass().getSimpleName(), () -> f.getView() != null && f.getView().isShown());
        }
    }
}
