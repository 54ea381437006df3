/*
 * Holds at most one current subtitle sample and draws it over the video. postSample turns incoming
 * bytes into a bitmap for type 20005 or into text for types 20003, 20006 and 20007, and clears the
 * sample for any other type. It stores the result under the view's lock and then posts a redraw.
 * onDraw reads the sample and the video size under the same lock. It scales bitmaps from video to
 * view coordinates and lays out text as centered HTML near the bottom.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Subtitle Render View drawing text and picture subtitles on a canvas.
 */

public class SubtitleRenderView extends View implements SubtitleRender {
    /**
     * Bound to the looper of the thread that built the view, so redraws posted from postSample run
     * there rather than on the caller's thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced as a whole by postSample and reset and read by onDraw, always under this object's
     * lock.
     */
    private SubtitleSample mCurrentSample = null;
    /**
     * Reusable pixel buffer for picture subtitles; it grows when a larger picture arrives and is
     * never shrunk.
     */
    private int[] mColors = null;

    /**
     * Zero means unknown, in which case onDraw uses the view size as the video size.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private TextPaint mTextPaint = null;

    public SubtitleRenderView(Context context) {
        super(context);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(24);

        BlurMaskFilter blurFilter = new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID);
        mTextPaint.setMaskFilter(blurFilter);
        mTextPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Text size follows view width; a 960-pixel view gives 960 / 48 = 20, and the integer cast
        // truncates.
        int TextSize = (int) ((float) w / 48.0);
        mTextPaint.setTextSize(TextSize);
    }

    @Override
    public void videoSizeChanged(int width, int height) {
        synchronized (this) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            mCurrentSample = null;
        }
        // Invalidates directly instead of through the handler, unlike postSample.
        render();
    }

    @Override
    public void postSample(int subType, int x, int y, int width, int height, byte[] subData, int subDataLen) {
        if (subType == 20005) {
            // sub is a picture.
            Bitmap bmp = null;
            // The product is computed in long so a large width times height cannot overflow past
            // the check; a 100x50 picture needs subDataLen of at least 20000. If any guard fails,
            // a sample with a null bitmap is still stored, which replaces the previous subtitle
            // but draws nothing.
            if (subData != null && subDataLen > 0 && subDataLen <= subData.length
                    && width > 0 && height > 0
                    && (long) width * height * 4 <= subDataLen) {
                final int len = width * height;

                if (mColors == null || mColors.length < len) {
                    mColors = new int[len];
                }

                if (mColors != null) {
                    Util.convertRGBA2ARGB(width, height, subData, mColors);
                }

                bmp = Bitmap.createBitmap(mColors, width, height, Bitmap.Config.ARGB_8888);
            }

            synchronized (this) {
                mCurrentSample = new SubtitleSample(subType, bmp, x, y, width, height);
            }
        } else if (subType == 20007
                || subType == 20006
                || subType == 20003) {
            // sub is text.
            synchronized (this) {
                // An empty payload still stores a text sample with null text, so the shown text
                // disappears on the next draw.
                if (subData != null && subDataLen > 0) {
                    mCurrentSample = new SubtitleSample(subType, Util.byteArray2String(subData, subDataLen));
                } else {
                    mCurrentSample = new SubtitleSample(subType, (String) null);
                }
            }
        } else {
            // clean sub.
            synchronized (this) {
                mCurrentSample = null;
            }
        }

        // Defers invalidate to the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    private void render() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // Skips drawing until layout has given the view a real size.
        if (viewWidth <= 1 || viewHeight <= 1) {
            return;
        }

        int videoWidth = viewWidth;
        int videoHeight = viewHeight;

        SubtitleSample sample = null;

        // Snapshot the sample reference and video size together so drawing stays consistent while
        // postSample replaces the sample.
        synchronized (this) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                videoWidth = mVideoWidth;
                videoHeight = mVideoHeight;
            }

            sample = mCurrentSample;
        }

        if (sample != null) {
            if (sample.codec == 20005) {
                if (sample.bitmap != null) {
                    // Video 1920x1080 in a 960x540 view gives ratios of 0.5, so a 400x100 picture
                    // at (100,900) lands at (50,450)-(250,500).
                    float ratioX = (float) viewWidth / (float) videoWidth;
                    float ratioY = (float) viewHeight / (float) videoHeight;

                    Rect rectSample = new Rect(
                            (int) (sample.x * ratioX),
                            (int) (sample.y * ratioY),
                            (int) ((sample.x + sample.width) * ratioX),
                            (int) ((sample.y + sample.height) * ratioY));
                    // A null source rectangle stretches the whole bitmap into the destination.
                    canvas.drawBitmap(sample.bitmap, null, rectSample, null);
                }
            } else if (sample.codec == 20007
                    || sample.codec == 20006
                    || sample.codec == 20003) {
                if (sample.text != null) {

                    // Html.fromHtml treats raw newlines as whitespace, so they become explicit
                    // breaks; carriage returns are dropped so CRLF yields one break.
                    sample.text = sample.text.replace("\n", "<br>");
                    sample.text = sample.text.replace("\r", "");

                    Spanned htmlText = Html.fromHtml(sample.text);

                    // Wraps to the canvas width with each line centered, normal line spacing and
                    // font padding included.
                    StaticLayout layout = new StaticLayout(
                            htmlText, mTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

                    float textHeight = layout.getHeight();

                    // The text block ends one twentieth of the view height above the bottom; a
                    // 1000-pixel view with 80-pixel text gives 1000 - 80 - 50 = 870.
                    float textY = viewHeight - textHeight - (viewHeight / 20.0F);

                    canvas.save();
                    canvas.translate(0, textY);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Either a bitmap with its position and size in video coordinates or a text string; codec
     * keeps the type given to postSample and tells onDraw which of the two to draw.
     */
    private class SubtitleSample {
        public int codec = 0;
        public Bitmap bitmap = null;
        public String text = null;
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;

        public SubtitleSample(int type, Bitmap bmp, int x, int y, int width, int height) {
            this.codec = type;
            this.bitmap = bmp;
            this.text = null;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public SubtitleSample(int type, String text) {
            this.codec = type;
            this.bitmap = null;
            this.text = text;
            this.x = 0;
            this.y = 0;
            this.width = 0;
            this.height = 0;
        }
    }
}
