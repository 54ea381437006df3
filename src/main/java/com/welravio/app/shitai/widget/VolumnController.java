/*
 * Shows the volume in a short, centred toast that holds a progress bar and a percentage label. The
 * toast and its two views are inflated on the first call and kept. Each later call only updates
 * the bar and the label and shows the same toast again.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.shitai.R;

/**
 * Shows the volume as a short-lived bar with its percentage over the player, for each change made
 * by a swipe or a volume key.
 */
public class VolumnController {

    private final Context mContext;
    private Toast mToast;
    private ProgressBar mProgress;
    private TextView mPercent;

    public VolumnController(Context context) {
        mContext = context;
    }

    /**
     * @param percent volume from 0 to 100; values outside are shown as the nearest end
     */
    public void show(float percent) {
        // This is the only place that sets mProgress and mPercent, so they are non-null whenever
        // mToast is.
        if (mToast == null) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.volumn_controller, null);
            mProgress = (ProgressBar) layout.findViewById(R.id.volumn_controller_progress);
            mPercent = (TextView) layout.findViewById(R.id.volumn_controller_percent);
            mToast = new Toast(mContext);
            mToast.setView(layout);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Clamps first and then rounds, so the bar and the text always agree. For example, 57.6
        // gives 58, -3 gives 0 and 140 gives 100.
        int value = Math.round(Math.max(0f, Math.min(100f, percent)));
        mProgress.setProgress(value);
        mPercent.setText(value + "%");
        mToast.show();
    }
}
