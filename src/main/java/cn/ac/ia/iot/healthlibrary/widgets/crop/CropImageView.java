/*
 * Keeps one Matrix that maps the drawable into view coordinates: resetMatrix fits it to the crop
 * frame, drag and pinch gestures post translations and scales onto it, and fitCropRect pulls it
 * back so the image still covers the frame. The frame is recomputed from the view size and
 * mWHRatio in updateCropRect, which also resets the matrix. getCroppedImage replays the same
 * matrix on an offscreen canvas shifted by the frame's corner, so the output matches what the
 * frame shows. onDraw shades the area outside the frame and strokes its edge.
 */
package cn.ac.ia.iot.healthlibrary.widgets.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 裁剪图片：图片可拖动、双指缩放，始终铺满中间宽高比为WHRatio的裁剪框；getCroppedImage返回框内的部分
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Drawable-to-view transform shared by drawing, gestures and cropping; it is handed to the
     * view with setImageMatrix after each change.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Crop frame in view pixels; it stays empty until the view has a size, and resetMatrix does
     * nothing while it is empty.
     */
    private final RectF mCropRect = new RectF();
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Frame width divided by frame height; 1 gives a square.
     */
    private float mWHRatio = 1f;
    /**
     * Last pointer position, used to turn ACTION_MOVE events into drag offsets.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw the image through the matrix as set instead of
        // fitting it itself.
        setScaleType(ScaleType.MATRIX);
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, then fitCropRect undoes any zoom-out or
                // shift that would leave part of the frame uncovered.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fitCropRect();
                return true;
            }
        });
    }

    /**
     * Changes the frame shape and refits the image at once; a ratio of 2 makes the frame twice as
     * wide as tall.
     */
    public void setWHRatio(float ratio) {
        mWHRatio = ratio;
        updateCropRect();
    }

    public Bitmap getCroppedImage() {
        // Needs a drawable. The output size is the frame size in view pixels, rounded, not the
        // source resolution, so a 900×450 frame gives a 900×450 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(mCropRect.width()), Math.round(mCropRect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame corner and then applying mMatrix puts the frame's top-left at the
        // bitmap origin, so only the framed part lands inside the bitmap.
        canvas.translate(-mCropRect.left, -mCropRect.top);
        canvas.concat(mMatrix);
        getDrawable().draw(canvas);
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the fields exist.
        if (mCropRect != null) {
            // A new image is refitted to the frame, discarding earlier pans and zooms.
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, so it is rebuilt on every size change, which also
        // refits the image.
        updateCropRect();
    }

    /** 裁剪框：视图中间，宽高比为mWHRatio，占可用空间的90% */
    private void updateCropRect() {
        // Width is capped by the view width and by the width the full height allows at this ratio.
        // For a 1000×800 view with ratio 2: min(1000, 1600) × 0.9 is 900 wide and 450 tall, at
        // left 50 and top 175.
        float width = Math.min(getWidth(), getHeight() * mWHRatio) * 0.9f;
        float height = width / mWHRatio;
        mCropRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        resetMatrix();
    }

    /** 图片缩放到刚好铺满裁剪框并居中 */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty() || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger of the two scales makes the image cover the frame on both axes: a 900×450
        // frame over a 600×600 image gives max(1.5, 0.75) = 1.5, so the image becomes 900×900 and
        // overhangs vertically.
        float scale = Math.max(mCropRect.width() / drawable.getIntrinsicWidth(), mCropRect.height() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        // Moves the scaled image so that its centre sits on the frame centre.
        mMatrix.postTranslate(mCropRect.centerX() - drawable.getIntrinsicWidth() * scale / 2,
                mCropRect.centerY() - drawable.getIntrinsicHeight() * scale / 2);
        setImageMatrix(mMatrix);
    }

    /** 缩放或平移后保证图片仍铺满裁剪框 */
    private void fitCropRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds through the matrix to find where the image now sits in the
        // view.
        mMatrix.mapRect(image);
        float scale = Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height());
        // A factor above 1 means the image is smaller than the frame on some axis; scaling up
        // about the frame centre restores cover, and the bounds are then mapped again for the
        // shift check.
        if (scale > 1f) {
            mMatrix.postScale(scale, scale, mCropRect.centerX(), mCropRect.centerY());
            image.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(image);
        }
        // Once the image covers the frame, each axis has at most one gap: a gap at the left or top
        // is closed first, otherwise one at the right or bottom. With frame left 50 and image left
        // 80, dx is -30.
        float dx = image.left > mCropRect.left ? mCropRect.left - image.left
                : image.right < mCropRect.right ? mCropRect.right - image.right : 0;
        float dy = image.top > mCropRect.top ? mCropRect.top - image.top
                : image.bottom < mCropRect.bottom ? mCropRect.bottom - image.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so pinches are tracked alongside drags.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves drag; during a pinch the detector's scaling handles the
                // motion.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fitCropRect();
                }
                // Updated even when not dragging, so the next single-finger move starts from the
                // current point.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two pointers down, the other index is the finger still down, and it becomes
                // the drag reference.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four rectangles shade the areas above, below, left and right of the frame without
        // drawing over it; the frame outline is stroked last.
        canvas.drawRect(0, 0, getWidth(), mCropRect.top, mShadePaint);
        canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect, mFramePaint);
    }
}
