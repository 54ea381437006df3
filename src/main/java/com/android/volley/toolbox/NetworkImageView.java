/**
 * Copyright (C) 2013 The Android Open Source Project
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
    /** The URL of the network image to load */
    private String mUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int mDefaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int mErrorImageId;

    /** Local copy of the ImageLoader. */
    private ImageLoader mImageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageContainer mImageContainer;

    /** Whether the image is drawn with rounded corners. */
    private boolean mRoundCorner;

    /** Radius of the rounded corners, in pixels. */
    private float mCornerRadius;

    /** Clip used to draw the rounded corners, rebuilt on each draw. */
    private final Path mCornerPath = new Path();
    /**
     * The path and rectangle are reused across draws so onDraw allocates nothing.
     */
    private final RectF mCornerRect = new RectF();

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here with null attributes and style 0; no custom
     * attributes are read.
     */
    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} and
     * {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // The loader is used only when the URL is non-empty; a null loader with a URL throws
        // NullPointerException at the first load that gets past the size check.
        mUrl = url;
        mImageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }
    
    /**
     * Gets the URL of the image that should be loaded into this view, or null if no URL has been set.
     * The image may or may not already be downloaded and set into the view.
     * @return the URL of the image to be set into the view, or null.
     */
    public String getImageURL()
    {
    	// May return a URL whose load was deferred because the view had no size yet.
    	return mUrl;
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        // Read when a callback or reset happens, so changing it after setImageUrl affects the next
        // callback, not the image already shown.
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Sets whether the image is drawn with rounded corners.
     * @param roundCorner True to round the corners.
     * @param radius The corner radius, in pixels.
     */
    public void setRoundConer(boolean roundCorner, float radius) {
        // Only drawing changes; the image request and its cache key stay the same.
        mRoundCorner = roundCorner;
        mCornerRadius = radius;
        // Forces onDraw to run again with the new clip.
        invalidate();
    }

    /**
     * Cancels and forgets the current image request, so the next {@link #setImageUrl} or layout
     * pass loads the image again even when the URL is unchanged.
     */
    public void cleanContains() {
        // Afterwards loadImageIfNecessary finds no matching container and fetches again; the
        // current image stays on screen until then.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        // Before the first layout both are 0, which is why a call from setImageUrl may do nothing
        // and onLayout retries.
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        // Without layout params neither dimension counts as wrap content.
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // A view with only one zero dimension still loads; that bound then reaches the loader as
        // 0.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            // Clearing the container means a later non-empty URL is always fetched, even if it
            // equals an earlier one.
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // The same URL returns without reloading, even after a failed load; cleanContains
            // forces a retry. A resize does not refetch either, since only URLs are compared.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // The placeholder shows right away; the immediate callback from get below may
                // replace it with a cached bitmap.
                setDefaultImageOrNull();
            }
        }

        // Calculate the max image width / height to use while ignoring WRAP_CONTENT dimens.
        int maxWidth = wrapWidth ? 0 : width;
        // Wrapped dimensions pass 0 so the measured size of a wrap-content view does not cap the
        // image; a wrap-content width measured at 300 still gives maxWidth 0.
        int maxHeight = wrapHeight ? 0 : height;

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageListener() {
                    // With no error image set, the view keeps showing the placeholder after a
                    // failure.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mErrorImageId != 0) {
                            setImageResource(mErrorImageId);
                        }
                    }

                    @Override
                    public void onResponse(final ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            // The posted runnable re-enters onResponse with isImmediate false, so
                            // the image is set on a later main-thread pass, outside layout.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        // A null bitmap comes from the immediate callback on a cache miss; the
                        // placeholder then shows until delivery, and with mDefaultImageId 0 the
                        // view keeps its current image.
                        if (response.getBitmap() != null) {
                            setImageBitmap(response.getBitmap());
                        } else if (mDefaultImageId != 0) {
                            setImageResource(mDefaultImageId);
                        }
                    }
                }, maxWidth, maxHeight, scaleType);

        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    /**
     * With no placeholder set, the image is cleared rather than left showing the previous URL's
     * bitmap.
     */
    private void setDefaultImageOrNull() {
        if(mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        }
        else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass retries the load, which is how a request held back for lack of size
        // gets sent; passes with an unchanged URL return early.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Canceling releases this view's interest only; if another container shares the request,
        // the fetch continues for it.
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without rounding, or with a zero or negative radius, the view draws exactly as a plain
        // ImageView.
        if (!mRoundCorner || mCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring around the clip keeps it from affecting anything drawn after this
        // view's content.
        int saveCount = canvas.save();
        // The clip spans the whole view, padding included, and is rebuilt on each draw so size
        // changes are picked up.
        mCornerRect.set(0, 0, getWidth(), getHeight());
        mCornerPath.reset();
        mCornerPath.addRoundRect(mCornerRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mCornerPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw whenever the drawable state changes, so the clipped image is drawn
        // again.
        invalidate();
    }
}
