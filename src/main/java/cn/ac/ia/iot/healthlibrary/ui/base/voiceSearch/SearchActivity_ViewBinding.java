/*
 * Binds the three SearchActivity views and routes clicks on the search, voice and back areas to
 * its onClick, following the ButterKnife binding pattern. The constructor looks up each view in
 * the given root, and unbind reverses every step and can run only once.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.voiceSearch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ac.ia.iot.healthlibrary.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Kept only so that unbind can remove the listeners it set.
   */
  private View view2131492898;

  private View view2131493014;

  private View view2131493090;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // When no root is given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or has another type, so the layout must
    // contain all three views.
    target.stateMessage = Utils.findRequiredViewAsType(source, R.id.stateMessage, "field 'stateMessage'", TextView.class);
    target.voiceIcon = Utils.findRequiredViewAsType(source, R.id.voiceIcon, "field 'voiceIcon'", ImageView.class);
    target.volumeShow = Utils.findRequiredViewAsType(source, R.id.volumeShow, "field 'volumeShow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.searchArea, "method 'onClick'");
    view2131493014 = view;
    // The debouncing listener ignores repeat clicks until the main thread's next loop pass, so
    // rapid taps within one pass reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voiceArea, "method 'onClick'");
    view2131493090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backArea, "method 'onClick'");
    view2131492898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stateMessage = null;
    target.voiceIcon = null;
    target.volumeShow = null;

    // Removing the listeners drops their references to the activity.
    view2131493014.setOnClickListener(null);
    view2131493014 = null;
    view2131493090.setOnClickListener(null);
    view2131493090 = null;
    view2131492898.setOnClickListener(null);
    view2131492898 = null;
  }
}
