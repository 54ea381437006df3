/*
 * Clips every draw of the inherited image view to a circle centred in the view, its diameter the
 * shorter side; the loaded image itself is untouched.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn inside the largest circle that fits its bounds (avatars).
 */
public class CircleNetworkImageView extends NetworkImageView {

    /**
     * Reused and rebuilt on each draw, so size changes are followed without allocating during
     * drawing.
     */
    private final Path mClipPath = new Path();

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        mClipPath.reset();
        // Example: a 120 by 80 view gets a circle at (60, 40) with radius 40.
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
