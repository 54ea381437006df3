/*
 * Keeps three matrices: a base that fits the drawable into the view, a supplementary one holding
 * the zoom and pan, and a display matrix combining the two, which is what gets drawn. A new
 * picture resets the zoom and refits the base, while a change of layout refits only the base and
 * keeps the zoom. zoomTo and postTranslate change only the supplementary matrix, then call center,
 * which corrects the position and applies the result.
 */
package com.welravio.app.shitai.ui.galleryview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for a picture gallery that shows its picture fitted and centred, and can be zoomed
 * from that fit (scale 1, the minimum) up to MAX_ZOOM times and moved while zoomed.
 */
public class MyImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    /** Fits the picture into the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** Zoom and move on top of the fit. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];

    public MyImageView(Context context) {
        super(context);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets a picture given in a layout before the matrices exist.
        if (mSuppMatrix != null) {
            mSuppMatrix.reset();
            fitBase();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mSuppMatrix.reset();
        fitBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the fit is recomputed; the zoom and pan are kept.
        if (changed) {
            fitBase();
        }
    }

    private void fitBase() {
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mBaseMatrix.reset();
        // With no picture, an unmeasured view or no positive intrinsic size (a colour drawable
        // reports -1), the base stays the identity and the picture is drawn at its own size.
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER scales by the smaller ratio and centres: a 2000×1000 picture in a 1000×1000
            // view scales by 0.5 to 1000×500 and moves down 250.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(displayMatrix());
    }

    /** The fit followed by the zoom and move. */
    private Matrix displayMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies the zoom and pan after the fit, so they act in view coordinates.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** Zoom over the fitted picture: 1 when not zoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the x scale is read; the shown code always scales both axes alike, so it stands for
        // the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    public float getMiniZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Zooms about the centre of the view to the given scale (kept between the minimum and the
     * maximum), then keeps the picture from leaving gaps it need not leave.
     */
    public void zoomTo(float scale) {
        scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        // The step is relative to the present zoom: at 1.5, zoomTo(3) posts a scale of 2, and
        // zoomTo(5) is first clamped to 3.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
        center();
    }

    /**
     * Moves the zoomed picture by dx, dy, as far as its edges allow.
     */
    void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
    }

    /** The picture's bounds on screen, or null without a picture. */
    RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        displayMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Centres a side of the picture smaller than the view, and pulls a larger side back to the
     * view's edges.
     */
    private void center() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            applyMatrix();
            return;
        }
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // E.g. in a 1080-wide view a picture 800 wide at left 100 gives dx = 140 − 100 = 40, and a
        // picture 2000 wide at left 50 gives dx = −50, so its left edge meets the view's.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction is added to the supplementary matrix, so later zooms and moves start from
        // the corrected position.
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }
}
