/*
 * Wraps one recorder.mark call in a Runnable so that it can be posted to the UI thread, where view
 * backgrounds may be changed.
 */
package com.alnonia.tracker;

import android.view.View;

/** Marks, on the UI thread, a view that matches a configured codeless target. */
final class MarkViewTask implements Runnable {
    private final VisualRecorder recorder;
    private final View view;

    MarkViewTask(VisualRecorder recorder, View view) {
        this.recorder = recorder;
        this.view = view;
    }

    @Override
    public final void run() {
        recorder.mark(view);
    }
}
