// Stand-in for com.scwang.smartrefresh.header.WaterDropHeader (SmartRefreshHeader, not served): a drop that
// stretches as the content is pulled and turns into a spinning ring while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Draws a circle of radius height/5 with a tail stretched 2r per unit of pull (capped at 1.5) that
 * narrows to half radius; while refreshing, a 270° arc repainted every 40 ms.
 */
public class WaterDropHeader extends View implements RefreshHeader {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;
    private boolean mRefreshing;

    public WaterDropHeader(Context context) {
        super(context);
        mPaint.setColor(Color.parseColor("#9E9E9E"));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    public void onRefreshing() {
        mRefreshing = true;
        invalidate();
    }

    @Override
    public void onFinish(boolean success) {
        mRefreshing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float r = getHeight() / 5f;
        if (mRefreshing) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r / 3);
            mRect.set(cx - r, getHeight() / 2f - r, cx + r, getHeight() / 2f + r);
            canvas.drawArc(mRect, (SystemClock.uptimeMillis() / 3) % 360, 270, false, mPaint);
            postInvalidateDelayed(40);
        } else if (mPercent > 0) {
            float p = Math.min(mPercent, 1.5f);
            float top = r * 1.2f;
            float tailY = top + r * 2 * p;
            float tailR = r * (1 - 0.5f * Math.min(p, 1f));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, top, r, mPaint);
            canvas.drawCircle(cx, tailY, tailR, mPaint);
            canvas.drawRect(cx - tailR, top, cx + tailR, tailY, mPaint);
        }
    }
}
