/*
 * Video SurfaceView that takes focus on creation, sizes itself through an optional VideoMeasure
 * and logs size changes. When scrolling support is on and the view is attached, it listens for
 * scroll changes and asks its parent to recompute the transparent region. Attach, detach and
 * setSupportScrolling cooperate through two flags so the listener is registered at most once and
 * removed on detach.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

/**
 * The surface view used by the video view.
 */
final class VideoSurfaceView extends SurfaceView {
    static final String TAG = "VideoSurfaceView";
    /**
     * Does nothing unless attached with scrolling enabled. Otherwise it asks the parent to
     * recompute the transparent region for this surface after a scroll.
     */
    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener =
        new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mAttached && mSupportScrolling) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestTransparentRegion(VideoSurfaceView.this);
                    }
                }
            }
        };
    private VideoView.VideoMeasure mVideoMeasure;
    private StringBuffer mStringBuffer;
    /**
     * Guards against adding or removing the listener twice.
     */
    private boolean mOnScrollChangedListenerAdded;
    private boolean mAttached;
    private boolean mSupportScrolling;

    public VideoSurfaceView(final Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(final Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added only if scrolling was enabled before attaching; later changes are
        // handled by setSupportScrolling.
        if (mSupportScrolling) {
            addOnScrollChangedListener();
        }
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared first so a scroll callback arriving during teardown does nothing.
        mAttached = false;
        removeOnScrollChangedListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        // With a VideoMeasure the surface takes the video's measured size; otherwise default
        // measuring applies.
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(videoMeasure.getMeasuredWidth(),
                videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer sb = getStringBuffer();
            sb.append("Surface view size changed: ");
            sb.append(w);
            sb.append(" * ");
            sb.append(h);
            MediaLog.d(TAG, sb);
        }
    }

    /**
     * When detached, only the flag is stored, and onAttachedToWindow registers the listener later.
     */
    void setSupportScrolling(final boolean supportScrolling) {
        if (mSupportScrolling != supportScrolling) {
            mSupportScrolling = supportScrolling;

            if (mAttached) {
                if (supportScrolling) {
                    addOnScrollChangedListener();
                } else {
                    removeOnScrollChangedListener();
                }
            }
        }
    }

    void setVideoMeasure(final VideoView.VideoMeasure videoMeasure) {
        mVideoMeasure = videoMeasure;
    }

    /**
     * One buffer is reused for logging and cleared before each use.
     */
    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    private void addOnScrollChangedListener() {
        if (!mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = true;
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeOnScrollChangedListener() {
        if (mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = false;
            getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

}
