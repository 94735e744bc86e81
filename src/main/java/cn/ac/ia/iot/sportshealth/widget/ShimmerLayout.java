/*
 * Frame layout that, once started, paints a moving white gradient band over its children. A
 * repeating ValueAnimator drives progress from 0 to 1, and each update invalidates the view.
 * dispatchDraw then paints the band after the children, and detaching cancels the animator so it
 * can be started again.
 */
package cn.ac.ia.iot.sportshealth.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Placeholder frame with a light band sweeping over its children while loading.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long SWEEP_DURATION = 1500;
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the ViewGroup no-draw flag so this view's own drawing is not skipped.
        setWillNotDraw(false);
    }

    public void startShimmerAnimation() {
        // A second call while the animator runs does nothing; once onDetachedFromWindow nulls the
        // animator, the animation can start again.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animator == null || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        // The band starts and ends fully outside the view: with width 300 the band is 100 wide. At
        // progress 0, x is -100, so the band spans -150 to -50. At progress 1, x is -100 + 500 =
        // 400, past the right edge.
        float x = -band + progress * (getWidth() + 2 * band);
        paint.setShader(new LinearGradient(x - band / 2, 0, x + band / 2, 0,
                new int[]{0x00ffffff, 0x99ffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
