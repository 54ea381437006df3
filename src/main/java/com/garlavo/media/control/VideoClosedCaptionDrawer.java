/*
 * Draws closed-caption rows over a video area. Timestamped caption samples are queued in CCRender;
 * updatePosition drains every sample due at or before the playback position, and only the last one
 * is parsed into a single CCContent. The content callback then sets visibility and invalidates the
 * view. onTextSizeInvalid derives the geometry from the view size and the CCConfigurator (row
 * height, margins, text size, baseline, strip height) and caches it in fields that onDraw reads
 * while it walks the canvas down row by row. Setters on CCConfigurator only store values, and
 * commit() pushes them into the paints and geometry.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.compat.CommonCompat;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.Util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * ClosedCaption renderer.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class VideoClosedCaptionDrawer extends View {
    // One extra row of height is split between the top and bottom margins, so the view height is
    // divided into MAX_ROW + BORDER_ROWS = 16 slots.
    private static final float BORDER_ROWS = 1.0f;
    // The 32-character sample is measured for text height and for the widest expected line, and
    // its length must stay equal to the 32 passed to getTextBounds.
    private static final String CHARS_32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456";
    private static final float MAX_COLUMN = 32.0f;
    private static final float MAX_ROW = 15.0f;
    // Static scratch rectangle shared by every instance; each user sets it before reading it.
    private static final Rect TEMP_RECT;
    // Radius 0.1, offset 2 px right and down, colour -16777216 (the same int as Color.BLACK).
    public static final ShadowLayer DROP_SHADOW = new ShadowLayer(0.1f, 2.0f, 2.0f, -16777216);
    // Zero offset with a 3 px radius blurs evenly on all sides, giving an outline instead of a
    // drop shadow.
    public static final ShadowLayer OUTLINE_SHADOW =
        new ShadowLayer(3.0f, 0.0f, 0.0f, -16777216);
    // The emboss filters are used for the raised and depressed edges, and onTextEdgeInvalid puts
    // the view on a software layer whenever one of them is set.
    public static final EmbossMaskFilter RAISED_FILTER;
    public static final EmbossMaskFilter DEPRESSED_FILTER;

    static {
        TEMP_RECT = new Rect();
        // Arguments are light direction, ambient light, specular strength and blur radius, in the
        // order EmbossMaskFilter takes them.
        RAISED_FILTER = new EmbossMaskFilter(new float[] {1.0f, 1.0f, 1.0f}, 0.4f, 6.0f, 3.5f);
        DEPRESSED_FILTER = new EmbossMaskFilter(new float[] {0.0f, -1.0f, 0.5f}, 0.8f, 15.0f, 1.0f);
    }

    // Bound to this view, so commit() on it calls back into onConfigurationChanged.
    private final CCConfigurator mConfigurator = new CCConfigurator(this);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();
    // Runs after every parse: the view becomes GONE while content.reset is set and otherwise takes
    // the visibility last requested by callers. super.setVisibility is used so that
    // mRequestedVisibility is not overwritten.
    private final CCRender mRender = new CCRender(new CCRender.Callback() {
        @Override
        public void onContentChanged(final CCContent content) {
            mReset = content.reset;
            final int visibility = !content.reset ? mRequestedVisibility : View.GONE;
            VideoClosedCaptionDrawer.super.setVisibility(visibility);
            invalidate();
        }
    });
    // True only while setHardwareAccelerated changes the layer, so setLayerType does not record
    // that internal change as the caller's request.
    private boolean mBlock;
    private boolean mReset;
    // Geometry written by onTextSizeInvalid and read by onDraw: the height of one of the 16 row
    // slots.
    private int mRowHeight;
    // Top margin, which is half of one border row.
    private int mRowTop;
    // Right edge, mirrored from mColumnLeft; it bounds the clip rectangle in roll-up mode.
    private int mColumnRight;
    // Left offset that centres the 32-character width in the view; it can be negative when the
    // text is wider than the view.
    private int mColumnLeft;
    private VideoView.VideoMeasure mVideoMeasure;
    private int mTextBaseline;
    // Layer type and paint the caller asked for; they are restored when the edge style no longer
    // needs software rendering.
    private int mRequestedLayerType;
    // Visibility last asked for through setVisibility, applied whenever the content is not reset.
    private int mRequestedVisibility;
    // Height of one drawn background strip: text height times backgroundRatio.
    private int mBackgroundHeight;
    private Paint mRequestedLayerPaint;

    public VideoClosedCaptionDrawer(final Context context) {
        super(context);
        initialize(context);
    }

    public VideoClosedCaptionDrawer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoClosedCaptionDrawer(final Context context, final AttributeSet attrs,
        final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // The current layer type is captured before any edge style can switch it. Applying the default
    // configuration sets up the paints, but the width and height are still 0 here, so the real
    // geometry comes from onSizeChanged.
    private void initialize(final Context context) {
        mRequestedLayerType = CommonCompat.getLayerType(this);
        mRequestedVisibility = View.VISIBLE;
        onConfigurationChanged(mConfigurator);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Text size and margins depend on both dimensions, so every resize recomputes them.
        onTextSizeInvalid(mConfigurator, w, h);
    }

    @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setLayerType(final int layerType, final Paint paint) {
        // Outside calls update the remembered request; internal switches pass through without
        // touching it.
        if (!mBlock) {
            mRequestedLayerType = layerType;
            mRequestedLayerPaint = paint;
        }
        super.setLayerType(layerType, paint);
    }

    @Override
    public void setVisibility(final int visibility) {
        mRequestedVisibility = visibility;
        // The caller's value is kept for later, but the view stays GONE while the content is
        // reset.
        super.setVisibility(mReset ? View.GONE : visibility);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With a VideoMeasure the caption view takes the same size as the video; without one it
        // falls back to default measuring.
        final VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(videoMeasure.getMeasuredWidth(),
                videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Translations accumulate and are never undone inside this method, so each step moves
        // relative to the one before.
        final Rect rect = TEMP_RECT;
        final CCContent content = mRender.getContent();
        final int rowHeight = mRowHeight;
        final int bgHeight = mBackgroundHeight;

        canvas.translate(mColumnLeft, mRowTop);

        boolean drawn = false;
        int oldRow = 0;
        // In roll-up mode the canvas is anchored to the roll-up line's row while ruTimes < 16,
        // otherwise to the first queued line. For ruTimes from 10 to 15 the anchor stays but the
        // roll-up line itself is not drawn.
        if (mConfigurator.rollup) {
            if (content.isRollup && content.ruTimes < 16) {
                drawn = true;
                oldRow = content.ruLine.row;
            } else if (!content.ccLines.isEmpty()) {
                drawn = true;
                oldRow = content.ccLines.peek().row;
            }
            translateRow(canvas, oldRow, rowHeight);

            // The clip is set from the anchored row, so only keepLines strips below it remain
            // visible; with keepLines 3 and bgHeight 40 that is 120 px.
            if (content.keepLines > 0) {
                rect.set(0, 0, mColumnRight, content.keepLines * bgHeight);
                canvas.clipRect(rect);
            }

            if (content.isRollup && content.ruTimes < 10) {
                // Shifts the roll-up line up by a tenth of a strip per step, e.g. ruTimes 4 with
                // bgHeight 40 moves it 16 px up. The strip below it is then reached with one
                // further bgHeight move.
                canvas.translate(0, -(content.ruTimes * bgHeight) / 10.0f);
                drawRow(canvas, rect, content.ruLine.text, bgHeight);
                translateRow(canvas, 1, bgHeight);
            }
        }

        // The first line drawn is placed at row * rowHeight, and each later line moves by its row
        // difference times bgHeight. With rowHeight 50 and bgHeight 40, rows 12 and 13 land at 600
        // and 640.
        for (final CCText ccText : content.ccLines) {
            final int newRow = ccText.row;
            if (!drawn) {
                drawn = true;
                translateRow(canvas, oldRow = newRow, rowHeight);
            }
            translateRow(canvas, newRow - oldRow, bgHeight);
            oldRow = newRow;
            drawRow(canvas, rect, ccText.text, bgHeight);
        }
    }

    // A row of 0 skips the translate; negative rows move up.
    private static void translateRow(final Canvas canvas, final int row, final int rowHeight) {
        if (row != 0) {
            canvas.translate(0, row * rowHeight);
        }
    }

    // The background strip is exactly as wide as the measured text and bgHeight tall, and the text
    // sits on the precomputed baseline inside it. The rectangle is overwritten here, which is fine
    // because clipRect has already consumed it.
    private void drawRow(final Canvas canvas, final Rect rect, final String text,
        final int bgHeight) {
        final int width = (int) mTextPaint.measureText(text);
        rect.set(0, 0, width, bgHeight);
        canvas.drawRect(rect, mBackgroundPaint);
        canvas.drawText(text, 0f, mTextBaseline, mTextPaint);
    }

    CCConfigurator getConfiguration() {
        return mConfigurator;
    }

    ClosedCaptionRender getRender() {
        return mRender;
    }

    void setVideoMeasure(final VideoView.VideoMeasure videoMeasure) {
        mVideoMeasure = videoMeasure;
    }

    // Colour and typeface are set before the size is recomputed, because the text metrics measured
    // there depend on the typeface.
    void onConfigurationChanged(final CCConfigurator configurator) {
        mTextPaint.setColor(configurator.textColor);
        mTextPaint.setTypeface(configurator.textTypeface);

        mBackgroundPaint.setColor(configurator.backgroundColor);

        onTextEdgeInvalid(configurator);
        onTextSizeInvalid(configurator, getWidth(), getHeight());
    }

    private void onTextEdgeInvalid(final CCConfigurator configurator) {
        final Paint textPaint = mTextPaint;
        // The first switch chooses the shadow and the second chooses the emboss filter and layer
        // type. The normal edge therefore ends with no shadow, no mask filter and the caller's
        // layer.
        switch (configurator.textEdge) {
            default:
                ShadowLayer.set(textPaint, null);
                break;
            case CCConfigurator.TEXT_EDGE_DROP_SHADOW:
                ShadowLayer.set(textPaint, DROP_SHADOW);
                break;
            case CCConfigurator.TEXT_EDGE_OUTLINE:
                ShadowLayer.set(textPaint, OUTLINE_SHADOW);
                break;
        }

        switch (configurator.textEdge) {
            default:
                setHardwareAccelerated(true);
                textPaint.setMaskFilter(null);
                break;
            case CCConfigurator.TEXT_EDGE_DEPRESSED:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(DEPRESSED_FILTER);
                break;
            case CCConfigurator.TEXT_EDGE_RAISED:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(RAISED_FILTER);
                break;
        }

        invalidate();
    }

    // Size modes: VIEW scales width * textRatio / 32 with no fitting. VIEW_LIMIT caps that at
    // rowHeight / bgRatio and then shrinks it. CELL starts at rowHeight / bgRatio, shrinks it,
    // then scales once by min(textRatio, 1). For example, height 800 gives rowHeight 50 and a
    // start of 40 at ratio 1.25; VIEW at width 1280 and ratio 0.7 gives 28.
    private void onTextSizeInvalid(final CCConfigurator configurator, final int width,
        final int height) {
        final Paint textPaint = mTextPaint;
        final boolean cellMode = configurator.textSizeMode == CCConfigurator.TEXT_SIZE_MODE_CELL;
        final boolean limitMode = configurator.textSizeMode != CCConfigurator.TEXT_SIZE_MODE_VIEW;
        final float textRatio = configurator.textRatio;
        final float bgRatio = configurator.backgroundRatio;
        final int rowHeight = computeRowHeight(height);

        int textSize = cellMode ? (int) (rowHeight / bgRatio) :
            (int) (width * textRatio / MAX_COLUMN);

        if (limitMode) {
            textSize = (int) Math.min(textSize, rowHeight / bgRatio);
        }

        boolean needAgain = true;
        int textHeight;
        int bgHeight;
        int textWidth;
        // Each pass sets the size and remeasures. In limit modes the size drops by 1 until 32
        // characters fit the width and the strip fits the row, stopping at 0.
        while (true) {
            textPaint.setTextSize(textSize);
            textHeight = computeTextHeight(textPaint);
            bgHeight = computeBackgroundHeight(textHeight, bgRatio);
            textWidth = computeMaxTextsWidth(textPaint);
            if (!needAgain) {
                break;
            } else if (limitMode && textSize > 0 && (textWidth > width || bgHeight > rowHeight)) {
                textSize -= 1;
            } else if (!cellMode) {
                break;
            } else {
                // After the cell-mode scale (40 to 28 at ratio 0.7) needAgain is cleared, so one
                // more pass only remeasures at the new size. If scaling leaves the size unchanged,
                // the loop ends at once.
                final int oldTextSize = textSize;
                final int newTextSize = textSize = (int) (textSize * Math.min(textRatio, 1.0f));
                if (newTextSize == oldTextSize) {
                    break;
                }
                needAgain = false;
            }
        }

        final int columnLeft = computeColumnLeft(width, textWidth);

        mRowTop = computeRowTop(rowHeight);
        mRowHeight = rowHeight;
        mColumnLeft = columnLeft;
        mColumnRight = computeColumnRight(width, columnLeft);
        mTextBaseline = computeTextBaseline(bgHeight, textPaint);
        mBackgroundHeight = bgHeight;

        invalidate();
    }

    // Only the two choices "software" or "what the caller asked for" are possible. mBlock is
    // raised around the call and cleared in finally, so it cannot stay set if setLayerType throws.
    private void setHardwareAccelerated(final boolean accelerated) {
        int type = accelerated ? mRequestedLayerType : View.LAYER_TYPE_SOFTWARE;
        if (type != CommonCompat.getLayerType(this)) {
            mBlock = true;
            try {
                CommonCompat.setLayerType(this, type, mRequestedLayerPaint);
            } finally {
                mBlock = false;
            }
        }
    }

    // Example: height 800 / 16 = 50 px per row slot.
    private static int computeRowHeight(final int height) {
        return (int) (height / (MAX_ROW + BORDER_ROWS));
    }

    // Half of one border row, e.g. 50 * 1 / 2 = 25 px.
    private static int computeRowTop(final int rowHeight) {
        return (int) (rowHeight * BORDER_ROWS / 2f);
    }

    private static int computeColumnLeft(final int width, final int textWidth) {
        return (width - textWidth) / 2;
    }

    private static int computeColumnRight(final int width, final int columnLeft) {
        return width - columnLeft;
    }

    private static int computeTextHeight(final Paint paint) {
        paint.getTextBounds(CHARS_32, 0, 32, TEMP_RECT);
        return TEMP_RECT.height();
    }

    // FontMetrics.top is negative, so this centres the top-to-bottom span in the strip. For
    // example, bgHeight 40, top -30 and bottom 8 give round((40 - 8 + 30) / 2) = 31.
    private static int computeTextBaseline(final int bgHeight, final Paint paint) {
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.round((bgHeight - fontMetrics.bottom - fontMetrics.top) / 2.0f);
    }

    // The ratio is always above 1 through the setter (default 1.25), so the strip is taller than
    // the text, e.g. 30 * 1.25 = 37.
    private static int computeBackgroundHeight(final int textHeight, final float ratio) {
        return (int) (textHeight * ratio);
    }

    /**
     * Width of 32 characters, with a little extra added before truncating to an int.
     */
    private static int computeMaxTextsWidth(final Paint paint) {
        final float width = paint.measureText(CHARS_32) + 0.9f;
        return (int) width;
    }

    // Plain holder for shadow arguments, applied to a Paint or a TextView; passing null removes
    // the shadow.
    public static final class ShadowLayer {
        public int color;
        public float dx;
        public float dy;
        public float radius;

        public ShadowLayer() {
        }

        public ShadowLayer(final float radius, final float dx, final float dy, final int color) {
            this.color = color;
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
        }

        public static void set(final Paint paint, final ShadowLayer shadowLayer) {
            if (shadowLayer != null) {
                paint.setShadowLayer(shadowLayer.radius, shadowLayer.dx, shadowLayer.dy,
                    shadowLayer.color);
            } else {
                paint.clearShadowLayer();
            }
        }

        public static void set(final TextView text, final ShadowLayer shadowLayer) {
            if (shadowLayer != null) {
                text.setShadowLayer(shadowLayer.radius, shadowLayer.dx, shadowLayer.dy,
                    shadowLayer.color);
            } else {
                // A zero radius and zero colour are passed as the TextView form of "no shadow".
                text.setShadowLayer(0f, 0f, 0f, 0);
            }
        }
    }

    // Fields are package-private and read directly by the drawer. Setters can be chained and have
    // no effect on drawing until commit(). A configurator made with the public constructor has no
    // drawer, so its commit() does nothing.
    public static final class CCConfigurator {
        public static final int TEXT_EDGE_NORMAL = 0;
        public static final int TEXT_EDGE_DROP_SHADOW = 1;
        public static final int TEXT_EDGE_OUTLINE = 2;
        public static final int TEXT_EDGE_DEPRESSED = 3;
        public static final int TEXT_EDGE_RAISED = 4;
        public static final int TEXT_SIZE_MODE_VIEW = 0;
        public static final int TEXT_SIZE_MODE_VIEW_LIMIT = 1;
        public static final int TEXT_SIZE_MODE_CELL = 2;
        /**
         * Text ratios scale width / 32 in the view modes. In cell mode they scale the fitted cell
         * size, capped at 1.
         */
        public static final float TEXT_RATIO_ORIGINAL = 1.0f;
        public static final float TEXT_RATIO_EXTRA_LARGE = 0.9f;
        public static final float TEXT_RATIO_LARGE = 0.7f;
        public static final float TEXT_RATIO_MEDIUM = 0.5f;
        public static final float TEXT_RATIO_SMALL = 0.3f;
        boolean rollup;
        int textEdge = TEXT_EDGE_NORMAL;
        int textColor = Color.WHITE;
        int textSizeMode = TEXT_SIZE_MODE_VIEW;
        float textRatio = TEXT_RATIO_LARGE;
        Typeface textTypeface = Typeface.DEFAULT;
        float backgroundRatio = 1.25f;
        int backgroundColor = Color.BLACK;
        private final VideoClosedCaptionDrawer mRender;

        CCConfigurator(final VideoClosedCaptionDrawer render) {
            mRender = render;
        }

        public CCConfigurator() {
            this(null);
        }

        public void commit() {
            if (mRender != null) {
                mRender.onConfigurationChanged(this);
            }
        }

        public CCConfigurator setTextEdge(final int value) {
            textEdge = value;
            return this;
        }

        public CCConfigurator setTextColor(final int value) {
            textColor = value;
            return this;
        }

        public CCConfigurator setTextSizeMode(final int value) {
            textSizeMode = value;
            return this;
        }

        public CCConfigurator setTextRatio(final float value) {
            // Zero is rejected as well as negatives.
            if (value <= 0) {
                throw new IllegalArgumentException("Ratio cannot be negative.");
            }
            textRatio = value;
            return this;
        }

        public CCConfigurator setTextTypeface(final Typeface value) {
            if (value == null) {
                throw new IllegalArgumentException("Typeface cannot be null.");
            }
            textTypeface = value;
            return this;
        }

        public CCConfigurator setBackgroundRatio(final float value) {
            // The value must be strictly above 1 so the background strip is taller than the text.
            if (value <= 1) {
                throw new IllegalArgumentException("Ratio -> [1, no limit).");
            }
            backgroundRatio = value;
            return this;
        }

        public CCConfigurator setBackgroundColor(final int value) {
            backgroundColor = value;
            return this;
        }

        public CCConfigurator setRollup(final boolean value) {
            rollup = value;
            return this;
        }
    }

    // Parsed state of one caption sample. A single instance is refilled by CCRender and read by
    // onDraw.
    public static final class CCContent {
        public final LinkedList<CCText> ccLines = new LinkedList<CCText>();
        public boolean isRollup;
        public int keepLines;
        public boolean reset;
        public CCText ruLine;
        public int ruTimes;

        private CCContent() {
        }

        static CCContent obtain() {
            return new CCContent().reset();
        }

        /**
         * The -1 values mark "not seen" for keepLines and ruTimes, and the parse validity check
         * relies on them.
         */
        CCContent reset() {
            reset = false;
            isRollup = false;
            ruTimes = -1;
            ruLine = null;
            keepLines = -1;
            ccLines.clear();
            return this;
        }

        /**
         * Each line has the form "attrs|text" with five comma-separated attributes. Flag "*" makes
         * that line the roll-up line (a later one replaces an earlier one), "." appends a regular
         * line, and other flags are ignored. keepLines comes from the last line accepted.
         */
        public void parse(final String texts) {
            reset();

            if (texts == null || texts.length() == 0) {
                return;
            }

            boolean valid = true;
            for (final String string : texts.split("\n")) {
                final String oneLine = string.trim();

                if (oneLine.length() <= 0) {
                    continue;
                }

                // A '|' at index 0 or no '|' at all means there are no attributes, so the line is
                // skipped rather than failing the sample.
                final int idx = oneLine.indexOf("|");
                if (idx <= 0) {
                    continue;
                }

                final String attrString = oneLine.substring(0, idx);
                final String[] attrs = attrString.split(",");
                if (attrs.length < 5) {
                    continue;
                }

                // flag, keep lines, roll-up times, row, column
                this.keepLines = Util.String2int(attrs[1]);
                final int row = Util.String2int(attrs[3]);
                final int col = Util.String2int(attrs[4]);
                // A row or column of -1 discards the whole sample, not just this line.
                if (row == -1 || col == -1) {
                    valid = false;
                    break;
                }

                final String text = oneLine.substring(idx + 1);
                if (attrs[0].equalsIgnoreCase("*")) {
                    this.isRollup = true;
                    this.ruTimes = Util.String2int(attrs[2]);
                    this.ruLine = CCText.obtain(row, col, text);
                } else if (attrs[0].equalsIgnoreCase(".")) {
                    this.ccLines.add(CCText.obtain(row, col, text));
                }
            }
            // A sample with no keepLines, or a roll-up line without ruTimes, also ends up empty,
            // so onDraw never sees a half-filled state.
            if (!valid || keepLines == -1 || (isRollup && ruTimes == -1)) {
                reset();
                return;
            }

            this.reset = false;
        }
    }

    // One caption line with the row and column from its attributes.
    public static final class CCText {
        public int col;
        public int row;
        public String text;

        private CCText() {
        }

        static CCText obtain(final int row, final int col, final String text) {
            return new CCText().set(row, col, text);
        }

        private CCText set(final int row, final int col, final String text) {
            this.row = row;
            this.col = col;
            this.text = text;
            return this;
        }
    }

    // Samples are drained from the head only while their dts is at or before the position, so they
    // must be posted in dts order. With samples at 100, 200 and 300 and position 250, the first
    // two are removed, only 200 is rendered, and 300 waits.
    public static final class CCRender implements ClosedCaptionRender {
        private final CCContent mContent = CCContent.obtain();
        private final Queue<CCSample> mSamples = new LinkedList<CCSample>();
        private final Callback mCallback;

        public CCRender(final Callback callback) {
            mCallback = callback;
        }

        @Override
        public void postSample(final long dts, final String ccTexts) {
            final Queue<CCSample> samples = mSamples;
            // All queue access holds the queue's lock, so posting and draining can run on
            // different threads.
            synchronized (samples) {
                samples.add(CCSample.obtain(dts, ccTexts));
            }
        }

        @Override
        public void updatePosition(final long position) {
            final Queue<CCSample> samples = mSamples;
            CCSample selectedSample = null;
            synchronized (samples) {
                CCSample sample;
                while ((sample = samples.peek()) != null) {
                    if (sample.dts <= position) {
                        selectedSample = samples.poll();
                    } else {
                        break;
                    }
                }
            }
            // Parsing and the callback run outside the lock, and nothing happens when no sample
            // was due.
            if (selectedSample != null) {
                render(selectedSample.ccTexts);
            }
        }

        @Override
        public void reset() {
            final Queue<CCSample> samples = mSamples;
            synchronized (samples) {
                samples.clear();
            }
            render(null);
        }

        public CCContent getContent() {
            return mContent;
        }

        /**
         * Every update refills the same CCContent instance before notifying.
         */
        private void render(final String ccTexts) {
            final CCContent content = mContent;
            content.parse(ccTexts);

            if (mCallback != null) {
                mCallback.onContentChanged(content);
            }
        }

        public interface Callback {
            void onContentChanged(final CCContent content);
        }

        /**
         * Raw caption text together with its decode timestamp.
         */
        private static final class CCSample {
            String ccTexts;
            long dts;

            static CCSample obtain(final long dts, final String ccTexts) {
                return new CCSample().set(dts, ccTexts);
            }

            private CCSample set(final long dts, final String ccTexts) {
                this.dts = dts;
                this.ccTexts = ccTexts;
                return this;
            }
        }
    }
}
