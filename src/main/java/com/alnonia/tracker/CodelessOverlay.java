/*
 * Puts a draggable floating circle over the current activity, and the circle works as a switch for
 * picking views on screen. The constructor adds the overlay window straight away, using the
 * activity held in AlnoniaCodeless.activity. Every touch on the circle then goes through a gesture
 * detector and through the constructor's own drag handling. A single tap flips the shared
 * AlnoniaCodeless.isCircle flag that CircleView reads when it draws. A long press compares the
 * activity's views with ConfigManager2's targets and marks the ones that match. All gestures stay
 * blocked until ConfigManager2 holds a session token.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

final class CodelessOverlay
{
    /**
     * Static, so every overlay shares one toast; repeated touches without a session replace its
     * text instead of stacking new toasts.
     */
    static Toast toast;
    WindowManager windowManager;
    Activity activity;
    LinearLayout container;
    WindowManager.LayoutParams layoutParams;
    GestureDetector gestureDetector;

    /**
     * Needs AlnoniaCodeless.activity to be set beforehand and must run on that activity's UI
     * thread, since it adds a window and creates views.
     */
    CodelessOverlay() {
        activity = AlnoniaCodeless.activity;
        final WindowManager tmpWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = tmpWindowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = activity.getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The horizontal offset is the display width measured above, and every drag sets it to the
        // same value again, so the circle only ever moves up and down.
        layoutParams.x = size.x;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        container = new LinearLayout(activity.getApplicationContext());
        final CircleView circleView = new CircleView(activity.getApplicationContext());
        // The 125-pixel box leaves room for the circle CircleView draws: a 60-pixel radius makes
        // it 120 pixels across, centred.
        circleView.setLayoutParams(new LinearLayout.LayoutParams(125, 125));
        container.addView(circleView);
        windowManager.addView(container, layoutParams);
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity.getApplication(), new GestureDetector.SimpleOnGestureListener() {
                // Acts only once a session token exists; flipping the flag and invalidating makes
                // CircleView repaint in the other colour.
                @Override
                public final boolean onSingleTapUp(final MotionEvent e) {
                    if (ConfigManager2.Singleton.instance.sessionToken != null) {
                        AlnoniaCodeless.isCircle = !AlnoniaCodeless.isCircle;
                        circleView.invalidate();
                    }
                    return false;
                }

                // Rebuilds the recorder's view list from the decor view, then compares each
                // collected view's signature with every configured target; a view that matches
                // several targets gets one MarkViewTask per match, each posted to the UI thread.
                @Override
                public final void onLongPress(final MotionEvent e) {
                    final VisualRecorder visualRecord = VisualRecorder.Singleton.instance;
                    visualRecord.reset();
                    final List<View> rootViews = visualRecord.collectViews(AlnoniaCodeless.activity.getWindow().getDecorView());
                    // With no targets loaded the views are still collected, but nothing is marked.
                    if (ConfigManager2.Singleton.instance.targets == null || ConfigManager2.Singleton.instance.targets.length == 0) {
                        return;
                    }
                    for (final View root : rootViews) {
                        final ViewElement rootEl = new ViewElement(root);
                        for (final ConfigManager2.Target tg : ConfigManager2.Singleton.instance.targets) {
                            if (rootEl.getSignature().equals(tg.getSignature())) {
                                AlnoniaCodeless.activity.runOnUiThread(new MarkViewTask(visualRecord, root));
                            }
                        }
                    }
                }
            });
        }
        // One-element arrays act as mutable holders, because the anonymous listener below can only
        // capture effectively final locals.
        final int[] lastX = { 0 };
        final int[] lastY = { 0 };
        final int[] curX = { 0 };
        final int[] curY = { 0 };

        circleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                // Without a session token the touch only shows a toast; the gesture detector and
                // the dragging are both skipped.
                if (ConfigManager2.Singleton.instance.sessionToken == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            final Context context = activity.getApplicationContext();
                            try {
                                // The toast is created on first use and only has its text replaced
                                // after that; any failure while showing it is ignored.
                                if (toast == null) {
                                    toast = Toast.makeText(context, "权限验证未通过或会话已过期，请重新扫码进入。", 0);
                                }
                                else {
                                    toast.setText("权限验证未通过或会话已过期，请重新扫码进入。");
                                }
                                toast.show();
                            }
                            catch (Exception ex) {}
                        }
                    });
                }
                else {
                    // Every event goes to the detector first, so taps and long presses are
                    // recognised alongside the drag logic below.
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            lastX[0] = (int)event.getRawX();
                            lastY[0] = (int)event.getRawY();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            curX[0] = (int)event.getRawX();
                            curY[0] = (int)event.getRawY();
                            // Moves within 2 pixels of the down point on both axes are ignored, so
                            // a tap with slight jitter does not shift the window.
                            if (Math.abs(curX[0] - lastX[0]) < 2 && Math.abs(curY[0] - lastY[0]) < 2) {
                                break;
                            }
                            layoutParams.x = size.x;
                            // Centres the circle vertically under the finger and lifts it a
                            // further 40 pixels; for example, a raw y of 500 and a container
                            // height of 125 give 500 - 62 - 40 = 398.
                            layoutParams.y = (int)event.getRawY() - CodelessOverlay.this.container.getHeight() / 2 - 40;
                            windowManager.updateViewLayout(CodelessOverlay.this.container, layoutParams);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            curX[0] = (int)event.getRawX();
                            curY[0] = (int)event.getRawY();
                            // Lifting the finger clears the recorder's state.
                            VisualRecorder.Singleton.instance.reset();
                            break;
                        }
                    }
                }
                // Consuming every event, ACTION_DOWN included, keeps the later move and up events
                // of the same gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * Draws the toggle circle, whose colour shows the current value of AlnoniaCodeless.isCircle.
     */
    public final class CircleView extends View
    {
        private Paint paint;

        public CircleView(final Context context) {
            super(context);
            paint = new Paint();
        }

        /**
         * Clears the canvas, then draws a 60-pixel radius circle at the centre of the view in one
         * of two colours, chosen by the shared flag.
         */
        @Override
        protected final void onDraw(final Canvas canvas) {
            if (AlnoniaCodeless.isCircle) {
                paint.setColor(-16776961);
            }
            else {
                paint.setColor(-65536);
            }
            final float centerX = canvas.getWidth();
            final float centerY = canvas.getHeight();
            canvas.drawColor(0);
            canvas.drawCircle(centerX / 2.0f, centerY / 2.0f, 60.0f, paint);
            super.onDraw(canvas);
        }
    }
}
