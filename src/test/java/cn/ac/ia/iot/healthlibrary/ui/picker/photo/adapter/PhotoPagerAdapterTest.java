/*
 * Robolectric test of PhotoPagerAdapter with two pages: a local image file and a URL on the
 * loopback address. It waits for the local page to get a real image and the URL page to get the
 * error drawable. It then checks that a tap finishes the activity, that a page made after
 * finishing gets no image, and that destroying a page removes it from the pager.
 */
package cn.ac.ia.iot.healthlibrary.ui.picker.photo.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import cn.ac.ia.iot.sportshealth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages of a local file and of an unreachable URL, the pinned placeholder/error ids, tap = back, no load once finishing. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerAdapterTest {

    /**
     * Returns the resource id a drawable was created from, or 0 when there is no drawable, so
     * placeholder and error images can be told apart.
     */
    private static int resId(ImageView v) {
        Drawable d = v.getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between checks so Glide's callbacks can
     * run; it fails once time runs out.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pagesShowLocalAndWebImagesAndTapGoesBack() throws Exception {
        // Fails if the generated resource ids change from the pinned values.
        assertEquals(2131296269, R.drawable.photo_placeholder);
        assertEquals(2131296263, R.drawable.photo_error);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        String local = new File("src/main/res/mipmap/ic_launcher.png").getAbsolutePath();
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(Glide.with(activity),
                Arrays.asList(local, "http://127.0.0.1:1/photo.jpg"));
        assertEquals(2, adapter.getCount());

        View page0 = (View) adapter.instantiateItem(pager, 0);
        View page1 = (View) adapter.instantiateItem(pager, 1);
        ImageView image0 = page0.findViewById(R.id.preview_image_view);
        ImageView image1 = page1.findViewById(R.id.preview_image_view);
        waitFor(() -> resId(image1) == R.drawable.photo_error);
        waitFor(() -> image0.getDrawable() != null && resId(image0) != R.drawable.photo_placeholder);

        image0.performClick();
        assertTrue(activity.isFinishing());
        View late = (View) adapter.instantiateItem(pager, 1);
        assertNull(((ImageView) late.findViewById(R.id.preview_image_view)).getDrawable());
        adapter.destroyItem(pager, 1, late);
        assertEquals(-1, pager.indexOfChild(late));
    }
}
