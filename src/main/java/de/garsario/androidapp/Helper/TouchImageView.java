/*
 * Shows a drawable through an image matrix that first fits the image to the view; pinching then
 * scales it and a single finger moves it. Zoom is kept between 1 and 4, and every change passes
 * through fixTrans, which pulls the image back until it is centred or covers the view's edges. A
 * new drawable or a size change resets the matrix to the fitted, centred state.
 */
package de.garsario.androidapp.Helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Aufgabe: ImageView mit Zoom (zwei Finger) und Verschieben (ein Finger). Das Bild wird
 * eingepasst und zentriert; setZoom setzt den Zoom um die Mitte.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix mMatrix = new Matrix();
    /**
     * Holds the zoom relative to the fitted image, not the total scale in mMatrix; fitImage resets
     * it to 1.
     */
    private float mScale = 1f;
    private PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The incoming factor is clamped through the total zoom. At zoom 3.5, a factor of
                // 1.5 would give 5.25, which is clamped to 4, so only 4 / 3.5 ≈ 1.14 is applied
                // around the focus point between the fingers.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTrans();
                return true;
            }
        });
    }

    public void setZoom(float scale) {
        // Starts from the fitted state, so the given zoom is absolute and is not multiplied onto
        // the current one.
        fitImage();
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        mMatrix.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        fixTrans();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is running or more than one finger is down. The
                // last point is still updated, so the next single-finger move does not jump.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    fixTrans();
                }
                mLast.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    // Bild eingepasst und zentriert, Zoom 1
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Aufruf aus dem Konstruktor der ImageView, bevor die Felder gesetzt sind
        if (mMatrix == null)
            return;
        mScale = 1f;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            mMatrix.reset();
            setImageMatrix(mMatrix);
            return;
        }
        // The smaller of the two ratios fits the whole drawable inside the view. For example, a
        // 2000×1000 image in a 1000×1000 view gets scale 0.5 and is shifted down by (1000 − 500) /
        // 2 = 250.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2f,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2f);
        setImageMatrix(mMatrix);
    }

    // Bild nicht aus der Ansicht schieben: kleiner als die Ansicht zentriert, sonst bis zum Rand
    private void fixTrans() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(getFixTrans(rect.left, rect.right, getWidth()), getFixTrans(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private float getFixTrans(float start, float end, float viewSize) {
        // If the image is no larger than the view on this axis, the returned shift centres it;
        // otherwise any gap at the start or end is closed. For example, start −50 and end 1150 in
        // a 1000 view need no shift, while start 20 with a wide image returns −20.
        if (end - start <= viewSize)
            return (viewSize - (end - start)) / 2f - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }
}
