/*
 * Drives the picture screens under Robolectric by moving the shadow clock and running a few
 * main-looper tasks per step, so reposted scrolls and animations advance the way they would on a
 * device. The touch helpers build MotionEvent sequences that share one down time, then run frames
 * so the gallery's gesture handling can settle a tap, double tap or fling. The wait helpers wrap
 * StubServerRule.await so that every poll first runs a frame. The feed helper asks the server
 * directly, so tests can check what a screen's action stored.
 */
package com.welravio.app.shitai.activity.diagram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.StubServerRule;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/** Helpers of the picture screens' tests. */
final class PictureTesting {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private PictureTesting() {
    }

    /**
     * One 16 ms frame of the main looper. The gallery's scroll reposts itself until its time is
     * up, so the clock moves on between runs and a frame runs a few tasks only.
     */
    static void frame() {
        // The clock moves before any task runs, so a task posted with a delay of up to 16 ms
        // becomes due in this frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // The cap of five keeps a task that reposts itself from looping forever while time stands
        // still. Stopping at idle avoids running an empty queue.
        for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Each frame is 16 ms, so frames(30) moves the clock 480 ms and frames(60) moves it 960 ms.
     */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Runs frames until the condition holds, failing after ten seconds. */
    static void await(final StubServerRule.Condition condition) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                // The frame runs before the check, so the condition can only turn true through app
                // work done here.
                frame();
                return condition.met();
            }
        });
    }

    static void awaitText(final TextView view, final String text) {
        await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                // The comparison is exact on the whole text, so a partial match such as a counter
                // still showing an earlier value never passes.
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Waits for one of the app's toasts (utils.ToastUtil) with this text. */
    static void awaitToast(final String text) {
        await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                // This matches only custom toasts whose R.id.toast_tv view shows exactly this
                // text.
                return ShadowToast.showedCustomToast(text, R.id.toast_tv);
            }
        });
    }

    /** A finger moved across the view from fromX to toX in 60 ms. */
    static void swipe(View view, float fromX, float toX) {
        // The clock is not advanced during the swipe, so speed comes only from the event times: t
        // up to t+50 for the moves and t+60 for the up.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps, so a swipe from 280 to 40 moves through x = 232, 184, 136, 88 and
            // 40.
            float x = fromX + (toX - fromX) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // This is 960 ms of frames, so a fling that the swipe starts can finish and the selection
        // can change.
        frames(60);
    }

    /** A short touch in the middle of the view, then the time a tap needs to be told apart. */
    static void tap(View view) {
        touch(view);
        // This is 480 ms after the up.
        frames(30);
    }

    /** Two taps 150 ms apart. */
    static void doubleTap(View view) {
        touch(view);
        // The 50 ms press plus six 16 ms frames puts the second down 146 ms after the first.
        frames(6);
        touch(view);
        frames(30);
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock is moved between down and up, so the up's event time matches the clock and the
        // press lasts 50 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** What the feed server answers to this request, as text. */
    static String feed(String json, String token) throws Exception {
        // The base URL comes from ConfigManager's "feed.pre.api.url" entry. The request JSON goes
        // URL-encoded in the json query parameter.
        URL url = new URL(ConfigManager.instance().getUrlById("feed.pre.api.url") + "?json="
                + URLEncoder.encode(json, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // A null token sends no Authorization header, which is how the comment check reads the
        // list without signing in.
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        // The whole body is read and decoded as UTF-8, so callers can search it for ids or comment
        // text.
        return new String(Community.read(c.getInputStream()), "UTF-8");
    }
}
