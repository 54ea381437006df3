/*
 * A View that renders closed captions. postSample queues timestamped caption text under a lock so
 * it can be called from another thread. updatePosition drains, in queue order, every sample due at
 * the playback position, and renderCC parses each one into mContent. onDraw lays the parsed lines
 * on a 16-row grid, centered horizontally on the width of 32 reference characters. In roll-up mode
 * the lines are stacked from one top row with an optional scrolling line and a clip; otherwise
 * each line goes at its own row.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class CCRenderView extends View implements ClosedCaptionRender {

    private Paint mTextPaint = null;

    private Paint mBackPaint = null;

    private Rect mTextRect = new Rect();

    private CCContent mContent = new CCContent();

    private int mTextSize = 24;

    private Rect mClipRect = new Rect();

    private boolean mRollupMode = true;

    /**
     * This holds the pixel width of 32 reference characters at the current text size and is used
     * to center caption lines horizontally.
     */
    private int mChar32Width = 0;

    private double mFontRatio = 0.7;

    private LinkedList<CCSample> mCCSamples = new LinkedList<CCSample>();

    public CCRenderView(Context context) {
        super(context);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        // Adding 0.9 before truncating rounds most fractional widths up.
        mChar32Width = (int) (mTextPaint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456") + 0.9);

        mBackPaint = new Paint();
        mBackPaint.setColor(0xFF000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The text size follows the view width so 32 characters span 70% of it, e.g. width 1280
        // gives 1280 × 0.7 / 32 = 28.
        mTextSize = (int) (w * mFontRatio / 32);
        mTextPaint.setTextSize(mTextSize);
        mChar32Width = (int) (mTextPaint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456") + 0.9);
    }

    public void enableRollup(boolean enabled) {
        mRollupMode = enabled;
    }

    @Override
    public void reset() {
        synchronized (mCCSamples) {
            mCCSamples.clear();
        }
        mContent.reset();
        // Rendering null clears the shown captions and redraws.
        renderCC(null);
    }

    private CCText obtainCCText(int row, int col, String text) {
        return new CCText(row, col, text);
    }

    private CCSample obtainCCSample(long dts, String ccText) {
        return new CCSample(dts, ccText);
    }

    @Override
    public void postSample(long dts, String ccText) {
        synchronized (mCCSamples) {
            mCCSamples.add(obtainCCSample(dts, ccText));
        }
    }

    @Override
    public void updatePosition(long positionMs) {
        String ccText = null;
        // Each loop pass removes one sample whose dts is at or before the position and renders it,
        // so several due samples are rendered in turn and the last one stays shown; rendering
        // happens outside the lock.
        while (true) {
            synchronized (mCCSamples) {
                if (mCCSamples.size() > 0) {
                    CCSample sample = mCCSamples.get(0);
                    // The queue is checked only at its head, so a later sample queued ahead of an
                    // earlier one holds back everything behind it.
                    if (sample.dts > positionMs) {
                        break;
                    } else {
                        ccText = sample.ccTexts;
                        mCCSamples.remove(0);
                    }
                } else {
                    break;
                }
            }
            renderCC(ccText);
        }
    }

    private void renderCC(String ccText) {
        mContent.reset();
        if (ccText != null && ccText.length() > 0) {
            // Each line is "f0,f1,f2,f3,f4|text": f0 is "*" for the roll-up line or "." for a
            // normal line, f1 is keepLines, f2 is the roll-up count, f3 is the row and f4 is the
            // column. For example ".,2,0,13,4|HI" adds "HI" at row 13 with keepLines 2.
            String lines[] = ccText.split("\n");
            boolean hasError = false;
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    String s = lines[i];
                    s = s.trim();
                    if (s.length() <= 0) {
                        continue;
                    }

                    int pos = s.indexOf("|");
                    // This skips lines with no "|" and lines whose prefix is empty.
                    if (pos <= 0) {
                        continue;
                    }

                    String prefix = s.substring(0, pos);
                    String flags[] = prefix.split(",");
                    if (flags.length < 5) {
                        continue;
                    }
                    // keepLines is taken from every parsed line, so the last line's value wins.
                    mContent.keepLines = Util.String2int(flags[1]);
                    int row = Util.String2int(flags[3]);
                    int col = Util.String2int(flags[4]);
                    String text = s.substring(pos + 1);
                    CCText line = obtainCCText(row, col, text);
                    // A row or column of -1 stops parsing and, through the check below, discards
                    // the whole sample.
                    if (line.row == -1 || line.col == -1) {
                        hasError = true;
                        break;
                    }
                    if (flags[0].equalsIgnoreCase("*")) {
                        mContent.isRollup = true;
                        mContent.ruTimes = Util.String2int(flags[2]);
                        mContent.ruLine = line;
                    } else if (flags[0].equalsIgnoreCase(".")) {
                        mContent.ccLines.add(line);
                    }
                }
            }
            // A missing keepLines, or a roll-up line without a valid count, also empties the
            // content so nothing partial is drawn.
            if (hasError || mContent.keepLines == -1 || (mContent.isRollup && mContent.ruTimes == -1)) {
                mContent.reset();
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 32-character width is centered in the view.
        int left = (getWidth() - mChar32Width) / 2;
        // Line pitch is the text size plus 1/12 of it, and each background box is 1/3 taller than
        // the text.
        int lineHeight = mTextSize + mTextSize / 12;
        int lineBackHeight = mTextSize + mTextSize / 3;
        // The height is split into 16 rows and a 15-row band is centered in it, e.g. height 720
        // gives charHeight 45 and blankHeight (720 − 675) / 2 = 22.
        int charHeight = (int) (getHeight() / 16.0);
        int blankHeight = (getHeight() - charHeight * 15) / 2;

        if (mRollupMode) {
            int top = 0;
            int x = 0;
            int y = 0;
            int textWidth = 0;

            if (!mContent.ccLines.isEmpty()) {
                top = mContent.ccLines.get(0).row;
            }

            // A roll-up line with a count below 16 sets the top row; otherwise the first normal
            // line's row is used.
            if (mContent.isRollup && mContent.ruTimes < 16) {
                top = mContent.ruLine.row;
            }

            if (mContent.isRollup) {
                // In roll-up, the clip height counts the normal lines instead of the parsed
                // keepLines.
                mContent.keepLines = mContent.ccLines.size();
            }

            top = top * charHeight + blankHeight;
            if (mContent.keepLines > 0) {
                mClipRect.set(0, 0, getWidth(), mContent.keepLines * lineBackHeight);
                mClipRect.offsetTo(0, top);
                canvas.clipRect(mClipRect);
            }

            y = top;
            if (mContent.isRollup && mContent.ruTimes < 10) {
                // The roll-up line is shifted up by count tenths of a line, e.g. lineHeight 30 and
                // count 5 moves it up 15 px; the normal lines then follow below it.
                y -= mContent.ruTimes * lineHeight / 10;

                textWidth = (int) mTextPaint.measureText(mContent.ruLine.text);
                x = left;
                mTextRect.set(0, 0, textWidth, lineBackHeight);
                mTextRect.offsetTo(x, y);

                y += lineHeight;
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(mContent.ruLine.text, x, y, mTextPaint);
            }


            for (int i = 0; i < mContent.ccLines.size(); i++) {
                CCText line = mContent.ccLines.get(i);
                textWidth = (int) mTextPaint.measureText(line.text);
                x = left;
                mTextRect.set(0, 0, textWidth, lineBackHeight);
                mTextRect.offsetTo(x, y);
                y += lineHeight;
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(line.text, x, y, mTextPaint);
            }
        } else {
            int top = 0;
            int x = 0;
            int y = 0;
            int textWidth = 0;

            // Outside roll-up mode each line is placed at its own row with no clipping.
            for (int i = 0; i < mContent.ccLines.size(); i++) {
                CCText line = mContent.ccLines.get(i);
                top = line.row * charHeight + blankHeight;
                y = top;
                textWidth = (int) mTextPaint.measureText(line.text);
                x = left;
                mTextRect.set(0, 0, textWidth, lineBackHeight);
                mTextRect.offsetTo(x, y);

                y += lineHeight;
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(line.text, x, y, mTextPaint);
            }
        }
    }

    /**
     * CCContent holds the parsed state of one sample; -1 marks an unset count.
     */
    private class CCContent {
        public boolean isRollup = false;
        public int ruTimes = -1;
        public int keepLines = -1;
        public CCText ruLine = null;
        public LinkedList<CCText> ccLines = new LinkedList<CCText>();

        public void reset() {
            this.isRollup = false;
            this.ruTimes = -1;
            this.ruLine = null;
            this.keepLines = -1;
            this.ccLines.clear();
        }
    }

    /**
     * CCSample pairs a decode timestamp with raw caption text as queued by postSample.
     */
    private class CCSample {
        public long dts = 0;
        public String ccTexts = "";

        public CCSample(long dts, String ccTexts) {
            set(dts, ccTexts);
        }

        public void set(long dts, String ccTexts) {
            this.dts = dts;
            this.ccTexts = ccTexts;
        }
    }

    /**
     * CCText is one caption line with its grid row, column and text.
     */
    private class CCText {
        public int row = 0;
        public int col = 0;
        public String text = "";

        public CCText(int row, int col, String text) {
            set(row, col, text);
        }

        public void set(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }
}
