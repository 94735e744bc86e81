/*
 * Draws a horizontal battery icon scaled to the view's measured size: a gray outline, a fill whose
 * length follows the charge percentage and whose color follows its level, and a gray terminal on
 * the right. The charge comes from the batteryPower attribute or setPower, and each setter redraws
 * through invalidate.
 */
package cn.ac.ia.iot.sportshealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ac.ia.iot.sportshealth.R;

/**
 * 自定义电池控件
 */

public class BatteryView extends View {

    private int mColor;
    private int mPower = 100;
    private int width;
    private int height;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Battery);

        mColor = array.getColor(R.styleable.Battery_batteryColor, Color.WHITE);
        mPower = array.getInt(R.styleable.Battery_batteryPower, 100);

        // Before the first measure pass these are zero; onMeasure sets the sizes drawing uses.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawHorizontalBattery(canvas);
    }

    /**
     * 水平电池
     */
    private void drawHorizontalBattery(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mColor);
        // 设置 空心
        paint.setStyle(Paint.Style.STROKE);

        // Stroke is a twentieth of the width and the outline is inset by half a stroke so it stays
        // inside the view; for 200×100, stroke 10, offset 5, outline (5,5,185,95).
        float strokeWidth = width / 20f;
        float offset = strokeWidth / 2f;

        paint.setStrokeWidth(strokeWidth);
        RectF r = new RectF(offset, offset, width - strokeWidth - offset, height - offset);

        // 设置颜色 Color.GRAY
        paint.setColor(Color.GRAY);
        canvas.drawRect(r, paint);


        // 内体
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Fill width scales the space inside two strokes by the percentage: 200 wide at 50% gives
        // (200-20)*50/100 = 90, a rect (10,10,90,90).
        float fillRight = (width - 2 * strokeWidth) * mPower / 100.0f;
        RectF fillRect = new RectF(strokeWidth, strokeWidth, fillRight, height - strokeWidth);

        // Below 30 is red, 30 to 49 blue, 50 and above green.
        if (mPower < 30) {
            paint.setColor(Color.RED);
        }
        if (mPower >= 30 && mPower < 50) {
            paint.setColor(Color.BLUE);
        }
        if (mPower >= 50) {
            paint.setColor(Color.GREEN);
        }

        canvas.drawRect(fillRect, paint);

        // The terminal takes the last stroke-wide strip over the middle half of the height:
        // (190,25,200,75) for 200×100.
        RectF terminal = new RectF(width - strokeWidth, height * 0.25f, width, height * 0.75f);
        paint.setColor(Color.GRAY);
        canvas.drawRect(terminal, paint);
    }

    public void setPower(int power) {
        mPower = power;
        // Only negative values are replaced, by 100; other values are drawn as given.
        if (mPower < 0) {
            mPower = 100;
        }
        invalidate();
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
        invalidate();
    }

    public int getPower() {
        return mPower;
    }
}
