/*
 * Overrides both sizing and drawing. getSize widens the line's font metrics so the image fits
 * centred on the middle of the text. draw shifts the image to that same middle, measured from the
 * baseline y with the paint's own metrics.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text of its line rather than sitting on the baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Grows the line only when the image is taller than the text.
            int half = Math.max(rect.height(), fontHeight) / 2;
            // Example: ascent -28 and descent 8 give fontHeight 36 and center -10. A 50 pixel
            // image gives half 25, so the line runs from -35 to 15.
            int center = pfm.ascent + fontHeight / 2;
            fm.ascent = center - half;
            fm.top = fm.ascent;
            fm.descent = center + half;
            fm.bottom = fm.descent;
        }
        // The width advance is the drawable's right bound, which equals its width when its bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: baseline 100, ascent -28 and descent 8 give textCenter 90, so a 50 pixel image
        // is drawn from 65.
        int textCenter = y + (fm.descent + fm.ascent) / 2;
        int transY = textCenter - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
