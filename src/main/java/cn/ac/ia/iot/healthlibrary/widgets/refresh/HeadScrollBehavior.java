/*
 * Positions a header view above the content view tagged RefreshLayout.CONTENT_TAG in a
 * CoordinatorLayout, in one of two modes. In STILLNESS_HEAD, the content's top padding equals the
 * header height, so the header stays fixed above it. In AUTO_HIDE, the content keeps its own top
 * padding and the header overlaps it. The header slides in at y 0 and is hidden after mDelayTime
 * through a Handler message, and every nested scroll slides it back in. A single mRunningAnimation
 * flag serializes the show and hide animations.
 */
package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class HeadScrollBehavior extends CoordinatorLayout.Behavior {
    private final static String TAG = "HeadScrollBehavior";

    /**
     * Message code for the delayed hide, posted to mAutoHideHandler.
     */
    private final static int HIDE_HEAD = 0;

    public final static int STILLNESS_HEAD = 0;
    public final static int AUTO_HIDE = 1;

    private int mHeadMode = STILLNESS_HEAD;
    private boolean mRunningAnimation = false;
    /**
     * Milliseconds the header stays shown after its latest show.
     */
    private long mDelayTime = 2000;
    private View mHead = null;
    private View mTarget = null;
    private AutoHideHandler mAutoHideHandler = new AutoHideHandler();

    private int mPaddingTop = 0;

    public void setHeadMode(int mode) {
        mHeadMode = mode;
        refresh();
    }

    private void refresh() {
        if (mHead == null || mTarget == null) {
            return;
        }

        switch (mHeadMode) {
            case STILLNESS_HEAD:
                // Header height as top padding keeps the first content row from being covered.
                mTarget.setPadding(mTarget.getPaddingLeft(), mHead.getHeight(), mTarget.getPaddingRight(), mTarget.getPaddingBottom());
                break;
            case AUTO_HIDE:
                mTarget.setPadding(mTarget.getPaddingLeft(), mPaddingTop, mTarget.getPaddingRight(), mTarget.getPaddingBottom());
                showHead(mHead);
                // An earlier queued hide is dropped, so the header stays a full delay after the
                // latest show.
                mAutoHideHandler.removeMessages(HIDE_HEAD);
                mAutoHideHandler.sendEmptyMessageDelayed(HIDE_HEAD, mDelayTime);
                break;
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        boolean dependsOn = (dependency.getTag() != null && dependency.getTag().equals(RefreshLayout.CONTENT_TAG));
        if (dependsOn) {
            mHead = child;
            // Saved once per content view, before STILLNESS_HEAD applies the header height, so
            // AUTO_HIDE can restore the content's own top padding.
            if (mTarget != dependency)
                mPaddingTop = dependency.getPaddingTop();
            mTarget = dependency;
            refresh();
        }
        return dependsOn;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Any vertical scroll, whichever direction, reveals the header; if it is already shown,
        // the finished animation still pushes the hide back by another full delay.
        if (mHeadMode == AUTO_HIDE) {
            showHead(child);
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    public void showHead(View view) {
        // A show or hide requested while either animation runs is dropped, not queued.
        if (mRunningAnimation) {
            return;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "y", 0F);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRunningAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The hide timer restarts only when a show completes, so the header gets a full
                // delay after it is fully in view.
                mAutoHideHandler.removeMessages(HIDE_HEAD);
                mAutoHideHandler.sendEmptyMessageDelayed(HIDE_HEAD, mDelayTime);
                mRunningAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    public void hideHead(View view) {
        if (mRunningAnimation) {
            return;
        }
        // Slides the header up by exactly its own height, so its bottom edge sits at the top of
        // the parent.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "y", -view.getHeight());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRunningAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mRunningAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Touch and fling scrolls are both accepted.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    /**
     * Runs the delayed hide on the Looper of the thread that created the behavior.
     */
    private class AutoHideHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_HEAD:
                    // A hide queued in AUTO_HIDE is dropped once the mode is back to STILLNESS_HEAD.
                    if (mHeadMode == AUTO_HIDE)
                        hideHead(mHead);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
