/*
 * Routes sideways drags and flings either to the selected zoomed picture or to the gallery itself.
 * Every touch goes first to the owner's detector and then to Gallery's own handling. onScroll and
 * onFling ask getZoomedView whether the selected MyImageView is zoomed. They read its displayed
 * rectangle and compare it with the visible size from setScreenWidthAndHeight. While the picture
 * still reaches past the side it is pulled toward, it is moved; otherwise Gallery scrolls, or a
 * simulated d-pad key steps one picture.
 */
package com.welravio.app.shitai.ui.galleryview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of MyImageView pictures that moves one picture per fling. A zoomed picture is moved
 * by a drag until its edge reaches the screen's; only then does the gallery scroll. The gesture
 * detector set by the owner sees every touch first (double tap to zoom).
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

    private GestureDetector mDetector;
    private int mScreenWidth;
    private int mScreenHeight;

    public PicGallery(Context context) {
        super(context);
    }

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDetector(GestureDetector detector) {
        mDetector = detector;
    }

    public void setScreenWidthAndHeight(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so Gallery still receives every event and its own
        // scrolling and fling handling stay active.
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /** The selected picture when it is zoomed in, else null. */
    private MyImageView getZoomedView() {
        View view = getSelectedView();
        if (view instanceof MyImageView) {
            MyImageView image = (MyImageView) view;
            // The test is strictly greater, so a picture at its minimum zoom counts as not zoomed
            // and lets the gallery scroll.
            if (image.getScale() > image.getMiniZoom()) {
                return image;
            }
        }
        return null;
    }

    private int visibleWidth() {
        // Falls back to the view's own size until setScreenWidthAndHeight has given a positive
        // value.
        return mScreenWidth > 0 ? mScreenWidth : getWidth();
    }

    private int visibleHeight() {
        return mScreenHeight > 0 ? mScreenHeight : getHeight();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MyImageView image = getZoomedView();
        if (image != null) {
            RectF rect = image.getDisplayRect();
            if (rect != null) {
                // distanceX is the last x minus the current x, so a negative value means the
                // finger moves right. Example: rect.left 0 with distanceX -20 means the left edge
                // is already on screen, so the gallery scrolls instead. With rect.left -50 the
                // picture itself moves 20 pixels right.
                boolean atLeftEdge = rect.left >= 0 && distanceX < 0;
                boolean atRightEdge = rect.right <= visibleWidth() && distanceX > 0;
                if (!atLeftEdge && !atRightEdge) {
                    // The picture pans vertically only when it is taller than the visible area;
                    // otherwise it stays put vertically.
                    float dy = rect.height() > visibleHeight() ? -distanceY : 0;
                    image.postTranslate(-distanceX, dy);
                    return true;
                }
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        MyImageView image = getZoomedView();
        if (image != null) {
            RectF rect = image.getDisplayRect();
            // Both edges lie off screen only while the picture is wider than the screen. Returning
            // false also skips Gallery's own fling. When either edge is already on screen, the
            // fling falls through and changes pictures.
            if (rect != null && rect.left < 0 && rect.right > visibleWidth()) {
                // The zoomed picture still has room to move: the fling does not change pictures.
                return false;
            }
        }
        // One picture per fling, whatever its speed.
        if (e2 != null && e1 != null && e2.getX() > e1.getX()) {
            // A finger moving right selects the previous picture, because Gallery moves its
            // selection on d-pad left and right. A missing start event always counts as a move to
            // the next picture.
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }
}
