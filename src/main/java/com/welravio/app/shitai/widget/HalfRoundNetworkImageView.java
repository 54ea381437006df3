/*
 * Builds its corner radii once from the resource at construction. On every draw it clips the
 * canvas to a rounded rectangle the size of the view before NetworkImageView draws.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;

/**
 * NetworkImageView with only its two top corners rounded by round_image_radius, for the picture
 * on top of a card.
 */
public class HalfRoundNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Eight values, an x and a y radius per corner, as Path.addRoundRect takes them.
     */
    private float[] mRadii;

    public HalfRoundNetworkImageView(Context context) {
        super(context);
        init(context);
    }

    public HalfRoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HalfRoundNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float r = context.getResources().getDimension(R.dimen.round_image_radius);
        // top-left, top-right, bottom-right, bottom-left (x, y each)
        mRadii = new float[] { r, r, r, r, 0, 0, 0, 0 };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Bounds are read on each draw, so a resize is followed. The path and rect are reused to
        // avoid allocating while drawing.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring drops the clip so later drawing on the canvas is not cut.
        canvas.restoreToCount(saveCount);
    }
}
