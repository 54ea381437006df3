/*
 * Overlay that shows a progress indicator, an error image or a no-data image over a background, or
 * hides itself entirely, depending on a status code. setStatus stores the code but redraws only
 * once the view has been attached, and onAttachedToWindow applies whatever status was set before
 * that. Each redraw first hides every child and the view itself, then shows just the parts for the
 * current status. While visible it consumes press and move touches so they don't reach views
 * behind it.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welravio.app.shitai.R;

public class LoadingView extends LinearLayout {
    public final static int STATUS_NULL = 0;
    public final static int STATUS_LOADING = 1;
    public final static int STATUS_NODATA = 2;
    public final static int STATUS_ERROR = 3;
    private int mStatus = STATUS_NULL;
    private View mProgress;
    private View mIvError;
    private View mIvNodata;
    private View mLoadingBg;
    /**
     * Becomes true on first attach and is never reset here; until then setStatus only records the
     * value.
     */
    private boolean mActivityFlag = false;

    public LoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        init();
    }

    public void init() {
        mProgress = findViewById(R.id.id_loading_progress);
        mIvError = findViewById(R.id.id_loading_error);
        mIvNodata = findViewById(R.id.id_loading_nodata);
        mLoadingBg = findViewById(R.id.id_laoding_bg);
    }
    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mActivityFlag = true;
        update();
    }

    public void setStatus(int status) {
        mStatus = status;
        if (mActivityFlag) {
            update();
        }
    }

    /**
     * Colors the inner background child rather than this layout, so the color is seen only while a
     * status other than STATUS_NULL is shown.
     */
    @Override
    public void setBackgroundColor(int color) {
        mLoadingBg.setBackgroundColor(color);
    }
    
    public void update() {
        cleanAll();
        switch (mStatus) {
        case STATUS_LOADING:
            setVisibility(View.VISIBLE);
            mLoadingBg.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            break;
        case STATUS_ERROR:
            setVisibility(View.VISIBLE);
            mLoadingBg.setVisibility(View.VISIBLE);
            mIvError.setVisibility(View.VISIBLE);
            break;
        case STATUS_NODATA:
            setVisibility(View.VISIBLE);
            mLoadingBg.setVisibility(View.VISIBLE);
            mIvNodata.setVisibility(View.VISIBLE);
            break;
        // A code outside the four constants has no case, so it also ends with everything hidden by
        // the cleanAll call above.
        case STATUS_NULL:
            cleanAll();
            break;
        }
    }

    private void cleanAll() {
        mLoadingBg.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mIvError.setVisibility(View.GONE);
        mIvNodata.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = super.onInterceptTouchEvent(ev);
        if (flag) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            return true;
        }
        return false;
    }
}
