/*
 * Drives a pull-up "load more" footer that sits below the content view tagged
 * RefreshLayout.CONTENT_TAG in a CoordinatorLayout. layoutDependsOn caches the content and footer
 * geometry, and the scroll callbacks depend on that cache. When a vertical touch scroll
 * overscrolls past the end of the content, onPushOffset grows the content's bottom padding with
 * damping. It also lifts the footer by the same amount. Once the pull reaches the footer's height,
 * a load is armed and then fired from onStopNestedScroll. Two ObjectAnimators spring the padding
 * back to full footer height or to zero, and their listeners set the flags that gate further
 * pulling.
 */
package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

public class FootScrollBehavior extends CoordinatorLayout.Behavior {
    private final static String TAG = "FootScrollBehavior";
    /**
     * Bottom edge of the content view, cached in layoutDependsOn; this is the footer's resting y,
     * and setPaddingBottom subtracts the pull from it.
     */
    private int mChildY = 0;
    /**
     * Damping ceiling for the pull, four footer heights; a 100 px footer gives 400.
     */
    private double mMaxHeight = 0;
    private int mChildHeight = 0;
    /**
     * Current pull distance, always written into the content's bottom padding; the animators drive
     * it through the paddingBottom property pair below.
     */
    private int mPaddingBottom = 0;
    private boolean mFirstLoad = true;
    /**
     * Set once the pull passes one footer height, so releasing the gesture springs the footer back
     * to exactly its height.
     */
    private boolean mPushing = false;
    /**
     * Set near the ceiling; it freezes further pulling until a reverse scroll runs
     * onReleaseOffset.
     */
    private boolean mPushToMax = false;
    private boolean mResetting = false;
    private boolean mLoading = false;
    private boolean mHidding = false;
    private boolean mPublished = false;
    /**
     * True when the content's list has no children or does not fill its height; pulling is blocked
     * then.
     */
    private boolean mLessMessage = false;
    private boolean mEnable = true;
    /**
     * Armed mid-drag and consumed in onStopNestedScroll, so onLoadMore fires once per gesture, at
     * release.
     */
    private boolean mNeedLoadMore = false;

    private View mTarget = null;
    private View mChild = null;
    private View mContent = null;

    private ObjectAnimator mFootViewObjectAnimator = null;

    private RefreshLayout.OnLoadMoreListener mOnLoadMoreListener = null;

    public void setOnLoadMoreListener(RefreshLayout.OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Disabling during a load animates the footer out but leaves mLoading unchanged.
     */
    public void setEnable(boolean enable) {
        if (mLoading && !enable) {
            hideFootView();
        }
        mEnable = enable;
    }

    /**
     * true springs the footer up to full height as a loading indicator; false animates the padding
     * back to zero.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (mLoading) {
            resetFootPosition();
        } else {
            hideFootView();
        }
    }

    /**
     * Inspects the content's first child; for a RecyclerView with a LinearLayoutManager or an
     * AbsListView, the list is short when its last attached item ends above the list's bottom.
     */
    private void generateLastItemPosition() {
        ViewGroup viewGroup = (ViewGroup) mTarget;
        View child = viewGroup.getChildAt(0);
        if (child instanceof ViewGroup) {
            if (((ViewGroup) child).getChildCount() == 0) {
                mLessMessage = true;
                return;
            }

            if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // Visible positions are adapter positions, but getChildAt takes an index among
                    // attached children; with first 3 and last 7 the last view is child 4.
                    View lastView = recyclerView.getChildAt(lastPosition - firstPosition);
                    if (lastView == null) {
                        return;
                    }

                    mLessMessage = lastView.getBottom() < recyclerView.getHeight();
                }
            } else if (child instanceof AbsListView) {
                AbsListView listView = (AbsListView) child;
                View lastView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
                mLessMessage = lastView.getBottom() < child.getHeight();
            }
        }
    }

    /**
     * Checks whether the view can scroll further toward its end; here it only feeds the log line
     * in onInterceptTouchEvent.
     */
    private static boolean canScrollDown(View view) {
        if (view == null) {
            return false;
        }

        return view.canScrollVertically(1);
    }

    private void generateStatsBarHeight(View view) {
        if (!(view.getContext() instanceof Activity)) {
            return;
        }

        Rect rectangle = new Rect();
        Window window = ((Activity) view.getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        boolean dependsOn = (dependency.getTag() != null && dependency.getTag().equals(RefreshLayout.CONTENT_TAG));

        // Zero-height layout passes are skipped, so the cached geometry only comes from a laid-out
        // content view.
        if (dependsOn && dependency.getHeight() != 0) {
            mTarget = dependency;
            mChild = child;
            mChildY = dependency.getBottom();
            mChildHeight = child.getHeight();
            mMaxHeight = mChildHeight * 4;
            // Only on the first pass, the footer is parked at the content's bottom edge and hidden
            // until a pull reveals it.
            if (mFirstLoad) {
                child.setY(mChildY);
                child.setVisibility(View.INVISIBLE);
                mFirstLoad = false;
            }
        }

        return dependsOn;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Animation flags are cleared at each gesture start, so a running reset or hide blocks
        // pulling only until the next touch.
        mResetting = false;
        mHidding = false;
        mPublished = false;

        if (mTarget instanceof ViewGroup && ((ViewGroup) mTarget).getChildCount() >= 0) {
            generateLastItemPosition();
        }
        generateStatsBarHeight(mTarget);
        // Only touch scrolls on the vertical axis alone are accepted, so flings never extend the
        // pull.
        return mEnable && axes == ViewCompat.SCROLL_AXIS_VERTICAL && type == ViewCompat.TYPE_TOUCH;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // During the hide animation, fling deltas are fully consumed so the content does not move
        // under the retreating footer.
        if (mHidding && type == ViewCompat.TYPE_NON_TOUCH) {
            consumed[1] = dy;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (mEnable && !mPushToMax && !mLessMessage && !mHidding && !mResetting) {
            // A pull counts only when the content cannot scroll any further in the scroll's
            // direction and the finger moves toward the end.
            if (!mTarget.canScrollVertically(dyUnconsumed) && (dyConsumed > 0 || dyUnconsumed > 0)) {
                this.onPushOffset(dyUnconsumed);

                if (Math.abs(mPaddingBottom) > mChildHeight) {
                    mPushing = true;
                }
            }
        }

        // Scrolling back toward the start shrinks an existing pull by the combined delta.
        if ((dyConsumed < 0 || dyUnconsumed < 0) && (mPaddingBottom != 0)) {
            onReleaseOffset(dyConsumed + dyUnconsumed);
            if (Math.abs(mPaddingBottom) < mChildHeight) {
                mPushing = false;
            }
        }

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        // A pull past the footer height that did not hit the ceiling snaps back to exactly the
        // footer height.
        if (mPushing && !mPushToMax && !mResetting) {
            mPushing = false;
            resetFootPosition();
        }

        // The load fires after the snap-back has started, and mLoading is set first, so the next
        // pull cannot arm another load.
        if (mNeedLoadMore && mOnLoadMoreListener != null) {
            mLoading = true;
            mOnLoadMoreListener.onLoadMore();
            mNeedLoadMore = false;
        }

        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    private void hideFootView() {
        if (mFootViewObjectAnimator != null && mFootViewObjectAnimator.isRunning()) {
            mFootViewObjectAnimator.cancel();
        }


        // Duration scales with the distance left; a 100 px pull with a 100 px footer hides in 150
        // ms.
        long time = (long) ((float) (Math.abs(mPaddingBottom) * 150) / mChildHeight);
        mFootViewObjectAnimator = ObjectAnimator.ofInt(this, "paddingBottom", mPaddingBottom, 0);
        mFootViewObjectAnimator.setDuration(time);

        mFootViewObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // mHidding blocks new pulls until the next gesture starts, and the list-fill check
                // is refreshed for the shrinking padding.
                mHidding = true;
                generateLastItemPosition();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mChild.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mFootViewObjectAnimator.start();
    }

    private void resetFootPosition() {
        if (mFootViewObjectAnimator != null && mFootViewObjectAnimator.isRunning()) {
            mFootViewObjectAnimator.cancel();
        }

        mFootViewObjectAnimator = ObjectAnimator.ofInt(this, "paddingBottom", mPaddingBottom, mChildHeight);
        // The duration is based on the current pull, not the distance to travel; a 50 px pull with
        // a 100 px footer takes 50 ms.
        long time = (long) ((float) (Math.abs(mPaddingBottom) * 100) / mChildHeight);
        mFootViewObjectAnimator.setDuration(time);

        mFootViewObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mChild.getVisibility() == View.INVISIBLE) {
                    mChild.setVisibility(View.VISIBLE);
                }
                // Prevents further pull and push handling while the footer settles, until
                // onStartNestedScroll clears it.
                mResetting = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mFootViewObjectAnimator.start();
    }

    protected void setPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;
        mTarget.setPadding(mTarget.getPaddingLeft(), mTarget.getPaddingTop(), mTarget.getPaddingRight(), mPaddingBottom);
        // The footer rides up by the padding; with the content bottom at 1000 and a 100 px pull,
        // the footer's y is 900.
        mChild.setY(mChildY - mPaddingBottom);
        if (mChild.getVisibility() == View.INVISIBLE) {
            mChild.setVisibility(View.VISIBLE);
        }
    }

    protected int getPaddingBottom() {
        return mPaddingBottom;
    }

    private void onPushOffset(int dy) {
        // Resistance grows as the pull nears the ceiling; with a ceiling of 400 and dy 20, the
        // step is 10 at zero pull and 5 at a 200 px pull, truncated to int on the add.
        double offset = (1 - ((float) mPaddingBottom / mMaxHeight)) * 0.5 * dy;
        if (mPaddingBottom + offset <= mMaxHeight) {
            mPaddingBottom += offset;
        }

        // Within a quarter of (ceiling minus footer height) of the ceiling counts as maxed out;
        // for 100/400 that is any pull above 325 px.
        if (Math.abs(mPaddingBottom - mMaxHeight) < (mMaxHeight - mChildHeight) / 4) {
            mPushToMax = true;
            mPushing = false;
        }

        if (!mPushToMax) {
            setPaddingBottom(mPaddingBottom);
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onPushPercent((float) mPaddingBottom / mChildHeight);
            }
        }

        // One footer height of pull arms a load, unless a load is already running.
        if (!mLoading && !mNeedLoadMore && mPaddingBottom >= mChildHeight && !mPublished) {
            mNeedLoadMore = true;
        }
    }

    private void onReleaseOffset(int dy) {
        mPushToMax = false;
        // Here dy is negative, so the pull shrinks; it is clamped so the padding never goes below
        // zero.
        mPaddingBottom += dy;
        if (mPaddingBottom < 0) {
            mPaddingBottom = 0;
            mChild.setVisibility(View.INVISIBLE);
        }
        setPaddingBottom(mPaddingBottom);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // Logging only; interception itself is left to the default behavior.
        Log.e(TAG, "can scroll down : " + canScrollDown(parent));
        return super.onInterceptTouchEvent(parent, child, event);
    }
}
