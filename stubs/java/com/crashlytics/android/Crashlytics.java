/* Stand-in for the crash reporter's Crashlytics class: only the members that N, d, m_2 and p call. */
package com.crashlytics.android;

import android.app.Activity;
import android.os.Looper;

import com.crashlytics.android.internal.aQ;

final class Crashlytics {

    /** Cleared once the user picks "always send". */
    private volatile boolean askBeforeSending = true;

    /** Whether the user is to be asked before a crash report is sent. */
    boolean j() {
        return askBeforeSending;
    }

    /**
     * Shows the crash-report prompt (p) on activity with the buttons options allows, waits for
     * the user's choice and returns whether to send.
     */
    static Boolean access$3900(Crashlytics crashlytics, Activity activity, aQ options) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The answer would arrive on this very thread, so it cannot be awaited here. As m_2
            // does when no dialog can be shown, sending proceeds.
            return Boolean.TRUE;
        }
        X texts = new X("Send Crash Report?",
                "The app stopped unexpectedly. Would you like to send a crash report?",
                "Send", "Always Send", "Don't Send");
        u_2 reporter = new u_2();
        activity.runOnUiThread(new p(crashlytics, activity, reporter, texts, options));
        boolean send = reporter.awaitSend();
        if (send && reporter.always()) {
            crashlytics.askBeforeSending = false;
        }
        return Boolean.valueOf(send);
    }

    /** Converts dp to whole pixels at the given screen density, rounding to nearest. */
    static int access$2800(Crashlytics crashlytics, float density, int dp) {
        return (int) (dp * density + 0.5f);
    }
}
