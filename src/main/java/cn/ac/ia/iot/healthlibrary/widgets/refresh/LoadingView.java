/*
 * ProgressBar that is always indeterminate, whether built in code or inflated from XML, since the
 * one-argument constructor delegates to the two-argument one.
 */
package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的转圈动画
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
