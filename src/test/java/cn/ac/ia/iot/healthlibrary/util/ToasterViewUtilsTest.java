/*
 * Checks two small helpers under Robolectric: a Toaster's short message as the toast shadow
 * records it, and ViewUtils' app-bar state tests at both edges of their thresholds. The closed
 * test runs against a real AppBarLayout that is measured and laid out, so its scroll range is a
 * known 200 px.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ac.ia.iot.sportshealth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Toaster's short toast; ViewUtils' open (offset >= -50) and closed (within 10 px of the scroll range) tests. */
@RunWith(RobolectricTestRunner.class)
public class ToasterViewUtilsTest {

    @Test
    public void toastsShort() {
        Toaster toaster = new Toaster(RuntimeEnvironment.getApplication());
        toaster.shortShow("删除成功！");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void appBarOpenAndClosedByOffset() {
        // The design-library bar is built on the app's theme rather than on the bare application
        // context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AppBarLayout bar = new AppBarLayout(context);
        AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        // Only a child with the scroll flag counts toward the total scroll range; without it
        // getTotalScrollRange would stay 0 and the closed checks would mean nothing.
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        bar.addView(new View(context), lp);
        // Width is fixed at 320 and height left unspecified, so the bar takes its single child's
        // 200 px.
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 320, bar.getMeasuredHeight());
        assertEquals(200, bar.getTotalScrollRange());

        // Each pair sits on a boundary: -50 is open and -51 not; with a range of 200, -190 is 10
        // px from it and counts as closed, while -189 is 11 px away and does not.
        assertTrue(ViewUtils.isAppBarLayoutOpen(-50));
        assertFalse(ViewUtils.isAppBarLayoutOpen(-51));
        assertTrue(ViewUtils.isAppBarLayoutClose(bar, -190));
        assertFalse(ViewUtils.isAppBarLayoutClose(bar, -189));
    }
}
