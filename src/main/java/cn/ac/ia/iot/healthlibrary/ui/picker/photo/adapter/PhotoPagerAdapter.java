/*
 * Pages a ViewPager through a list of image paths, inflating one preview view per position and
 * loading its image with the supplied Glide manager. Tapping an image triggers the host activity's
 * back action. Because every page reports itself as changed, a data-set change makes the pager
 * rebuild all pages from the current list.
 */
package cn.ac.ia.iot.healthlibrary.ui.picker.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ac.ia.iot.healthlibrary.ui.picker.photo.utils.AndroidLifecycleUtils;
import cn.ac.ia.iot.sportshealth.R;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private RequestManager mGlide;
    /**
     * The constructor replaces this list with the caller's own list, which getCount() and
     * instantiateItem() then read directly.
     */
    private List<String> paths = new ArrayList<>();

    public PhotoPagerAdapter(RequestManager glide, List<String> paths) {
        this.paths = paths;
        this.mGlide = glide;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Context context = container.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo_pager, container, false);
        ImageView imageView = itemView.findViewById(R.id.preview_image_view);
        String path = paths.get(position);
        // Strings starting with "http" (https included) are parsed as URLs; anything else, such as
        // "/sdcard/a.jpg", is treated as a local file path.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        // When this check fails no load starts, and the image view keeps what the layout gives it.
        if (AndroidLifecycleUtils.canLoadImage(context)) {
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .dontTransform()
                    .override(800, 800)
                    .placeholder(R.drawable.photo_placeholder)
                    .error(R.drawable.photo_error);

            // The options become this manager's defaults for its later requests; a thumbnail at
            // one tenth of the full request size shows first.
            mGlide.setDefaultRequestOptions(options)
                    .load(uri)
                    .thumbnail(0.1f)
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an activity that is not finishing receives the back press, so taps while it
                // closes do nothing.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mGlide.clear(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
