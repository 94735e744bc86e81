// Stand-in for com.scwang.wave.MultiWaveHeader (not served): a view filled with moving waves under a gradient.
// setWaves takes space-separated "offsetX,offsetY,scaleX,scaleY,velocity" specs (offsets in dp, velocity in dp/s).
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiWaveHeader extends View {

    /**
     * The colors are fixed here, while the library lets the start and close colors be set.
     */
    private static final int START_COLOR = 0xFF1E88E5;
    private static final int END_COLOR = 0xFF26C6DA;
    private static final float WAVE_HEIGHT_DP = 50;

    private final List<float[]> mWaves = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private int mGradientAngle = 45;
    private final long mStart = SystemClock.uptimeMillis();

    public MultiWaveHeader(Context context) {
        this(context, null);
    }

    /**
     * XML attributes are ignored in this stub, whereas the library reads its wave and color
     * settings from the layout.
     */
    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        setWaves("0,0,1,1,25");
    }

    public void setWaves(String waves) {
        mWaves.clear();
        for (String spec : waves.trim().split("\\s+")) {
            String[] parts = spec.split(",");
            if (parts.length == 5) {
                float[] wave = new float[5];
                for (int i = 0; i < 5; i++) {
                    wave[i] = Float.parseFloat(parts[i]);
                }
                mWaves.add(wave);
            }
        }
        invalidate();
    }

    public void setGradientAngle(int angle) {
        mGradientAngle = angle;
        updateShader(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w, h);
    }

    private void updateShader(int w, int h) {
        if (w == 0 || h == 0) {
            return;
        }
        double rad = Math.toRadians(mGradientAngle);
        float dx = (float) Math.cos(rad) * w / 2, dy = (float) Math.sin(rad) * h / 2;
        mPaint.setShader(new LinearGradient(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy,
                START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || mWaves.isEmpty()) {
            return;
        }
        float seconds = (SystemClock.uptimeMillis() - mStart) / 1000f;
        mPaint.setAlpha(255 / Math.max(1, mWaves.size()) + 40);
        for (float[] wave : mWaves) {
            float length = w * wave[2];
            float amplitude = WAVE_HEIGHT_DP * mDensity * wave[3] / 2;
            float shift = (wave[0] + wave[4] * seconds) * mDensity;
            float base = wave[1] * mDensity + amplitude;
            mPath.reset();
            mPath.moveTo(0, h);
            for (int x = 0; x <= w; x += 4) {
                mPath.lineTo(x, base + amplitude * (float) Math.sin(2 * Math.PI * (x + shift) / length));
            }
            mPath.lineTo(w, h);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
        postInvalidateDelayed(40);
    }
}
