/*
 * Robolectric test that builds a tip dialog with a title, a tip and a positive button but no
 * negative text. It checks which views show, what they read, and that a positive tap closes the
 * dialog and runs only the positive callback. It then shows a Loader with a tip and checks that
 * Loader.hide dismisses it.
 */
package cn.ac.ia.iot.healthlibrary.ui.dialog.tip;

import android.app.Activity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.ui.dialog.loading.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tip dialog shows only the parts whose texts are set and calls the tapped button's callback; the loader shows its tip. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogCreatorTest {

    @Test
    public void showsSetPartsAndCallsTheTappedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Tap counters are kept in an array so the lambdas can change them: index 0 counts
        // positive taps, index 1 negative taps.
        int[] taps = new int[2];
        AppCompatDialog dialog = TipDialogCreator.create(activity)
                .setTitle("提示")
                .setTip("确定删除该设备吗？")
                .setPositiveText("确定")
                .setPositiveCallback(() -> taps[0]++)
                .setNegativeCallback(() -> taps[1]++)
                .newDialog();
        dialog.show();
        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView tip = dialog.findViewById(R.id.dialog_tip);
        TextView positive = dialog.findViewById(R.id.dialog_positive);
        assertTrue(title.isShown() && tip.isShown() && positive.isShown());
        assertEquals("提示", title.getText().toString());
        assertEquals("确定删除该设备吗？", tip.getText().toString());
        assertEquals("确定", positive.getText().toString());
        // No negative text was set, so that button is GONE even though a negative callback was
        // given.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());

        positive.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, taps[0]);
        assertEquals(0, taps[1]);

        // Loader.hide is called statically, so it closes the shown loader without being handed the
        // dialog.
        AppCompatDialog loading = Loader.create(activity).setTip("正在上传").build();
        loading.show();
        assertEquals("正在上传", ((TextView) loading.findViewById(R.id.dialog_tip)).getText().toString());
        Loader.hide();
        assertFalse(loading.isShowing());
    }
}
