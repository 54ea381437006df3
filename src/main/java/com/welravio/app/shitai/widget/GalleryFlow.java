/*
 * Every constructor enables static transformations, so Gallery asks getChildStaticTransformation
 * for each child on each draw. There, each child's distance from the gallery centre is measured in
 * child widths and clamped to one. That distance sets how far the shared Camera pushes the child
 * back and how far it turns it about the vertical axis.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery shown as a cover flow: the centred picture faces the viewer, the ones beside it are
 * turned away and pushed back the further they are from the centre.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

    /** Turn of a picture one whole picture width away from the centre, in degrees. */
    private static final int MAX_ROTATION_ANGLE = 50;
    /** How far back a picture at that distance is pushed. */
    private static final int MAX_DEPTH = 120;

    private final Camera mCamera = new Camera();

    public GalleryFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    private int getCenterOfGallery() {
        // Centre of the area inside the padding, in this view's coordinates, like the children's
        // left edges.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childWidth = child.getWidth();
        if (childWidth == 0) {
            // Before layout the width is 0. Skipping avoids dividing by it and draws the child
            // untransformed.
            return false;
        }
        int childCenter = child.getLeft() + childWidth / 2;
        float offset = (float) (getCenterOfGallery() - childCenter) / childWidth;
        // Example: centre 540, child centre 340 and width 400 give 0.5, so a depth of 60 and a 25
        // degree turn. Children further out keep the full turn.
        offset = Math.max(-1f, Math.min(1f, offset));

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        // save and restore stop the one Camera from piling up transforms across children.
        mCamera.save();
        mCamera.translate(0f, 0f, MAX_DEPTH * Math.abs(offset));
        mCamera.rotateY(MAX_ROTATION_ANGLE * offset);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        int halfWidth = childWidth / 2;
        int halfHeight = child.getHeight() / 2;
        // Moving to the child's centre before the turn and back after makes it turn about its
        // centre rather than its top-left corner.
        matrix.preTranslate(-halfWidth, -halfHeight);
        matrix.postTranslate(halfWidth, halfHeight);
        return true;
    }
}
