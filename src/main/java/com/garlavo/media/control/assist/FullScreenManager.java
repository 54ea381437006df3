/*
 * Makes a target view fill the window. It walks up from the target to the root, setting each
 * level's size to MATCH_PARENT, clearing margins and ancestor padding, and hiding siblings with
 * GONE. A FullscreenToken records every change so exitFullScreen can undo it. It also hides the
 * system UI, through SystemUiCompat when supported or the window's FLAG_FULLSCREEN otherwise, can
 * force an orientation, and tells sibling FullScreenObserver views of the change. Subclasses get
 * four protected hooks, and the host forwards onWindowFocusChanged.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.Iterator;
import java.util.LinkedList;

public class FullScreenManager {

    /**
     * The message id for a delayed re-hide of the system UI.
     */
    private static final int MESSAGE_HIDE_SYSTEM_UI = 1;

    /**
     * The time in milliseconds, counted from when the system UI appeared, before a hide is applied
     * again.
     */
    private static final long MIN_HIDE_SYSTEM_UI_INTERVAL = 1000;

    private final View mTarget;

    /**
     * Where the upward walk stops. When null, target.getRootView() is used.
     */
    private final View mRoot;

    /**
     * Non-null exactly while in full screen. isFullScreen depends on this.
     */
    private FullscreenToken mFullscreenToken;

    /**
     * UNSPECIFIED leaves the activity's orientation alone.
     */
    private int mFullScreenOrientation;

    /**
     * "Supported" is the caller's setting combined with platform support. "Enabled" is supported
     * and currently in full screen.
     */
    private boolean mFullScreenSystemUiSupported;
    private boolean mFullScreenSystemUiEnabled;

    /**
     * The last seen shown state, the animation-clock time it became shown, and a handler created
     * on first need for re-hides.
     */
    private boolean mFullScreenSystemUiShown;
    private long mFullScreenSystemUiShownTimeMillis;
    private Handler mFullScreenSystemUiHandler;

    public FullScreenManager(View target) throws NullPointerException {
        this(target, null);
    }

    public FullScreenManager(View target, View root) throws NullPointerException {
        if (target == null) throw new NullPointerException("Target cannot be null.");

        mTarget = target;
        mRoot = root;
        mFullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // The listener passes broadcast true, so the hooks and re-hides apply only to real
        // visibility changes.
        SystemUiCompat.setOnSystemUiVisibilityChangeListener(
                target, new SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat() {
                    @Override public void onSystemUiVisibilityChange(int visibility) {
                        FullScreenManager.this.onSystemUiVisibilityChange(visibility, true);
                    }
                });
    }

    /**
     * hasFocus is not used. The target's current visibility chooses the hook, whether or not the
     * state changed and whether or not system UI is enabled.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        int vis = SystemUiCompat.getSystemUiVisibility(mTarget);

        boolean shown = SystemUiCompat.isSystemUIShown(vis);
        if (shown) {
            onFullScreenSystemUiShown();
        } else {
            onFullScreenSystemUiHidden();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        // A call with the current state does nothing. Enabled is updated after the layout change,
        // so its hooks see the new state.
        if (fullScreen != isFullScreen()) {
            if (fullScreen) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }

            setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, fullScreen);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        supported = supported && SystemUiCompat.isSystemUiSupported();
        mFullScreenSystemUiSupported = supported;
        setFullScreenSystemUiEnabled(supported, isFullScreen());
        if (supported) {
            // Brings the cached shown state in line with the real visibility. broadcast is false,
            // so no hooks run.
            onSystemUiVisibilityChange(SystemUiCompat.getSystemUiVisibility(mTarget), false);
        }
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        // Does nothing unless system UI is enabled, which requires full screen.
        if (isFullScreenSystemUiEnabled()) {
            if (shown) {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN);
            } else {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            }
        }
    }

    public boolean isFullScreen() {
        return mFullscreenToken != null;
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenSystemUiEnabled;
    }

    protected void onFullScreenSystemUiEnabled() {}

    protected void onFullScreenSystemUiDisabled() {}

    protected void onFullScreenSystemUiShown() {}

    protected void onFullScreenSystemUiHidden() {}

    private void enterFullScreen() {
        if (!isFullScreen()) {
            if (mFullscreenToken != null) {
                mFullscreenToken.destroy();
            } else {
                mFullscreenToken = new FullscreenToken();
            }

            // Runs before the walk because it stores the previous system UI and orientation in the
            // new token.
            updateScreen(true);
            enterFullScreen(mTarget, mRoot != null ? mRoot : mTarget.getRootView(), false);
        }
    }

    /**
     * Handles this view, then recurses into its parent, until the parent is the root or not a
     * ViewGroup.
     */
    private void enterFullScreen(View view, View root, boolean fromParent) {
        if (view == null) return;

        FullscreenToken token = mFullscreenToken;

        // Parent and self.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            LayoutToken layoutToken = null;

            // Size and margins change at every level. Padding is stripped only from ancestors, so
            // the target keeps its own.
            layoutToken = processSize(view, layoutParams, layoutToken);
            layoutToken = processMargin(view, layoutParams, layoutToken);

            if (fromParent) {
                layoutToken = processPadding(view, layoutToken);
            }

            // A level is recorded only if something on it actually changed.
            if (layoutToken != null) {
                if (token.layoutTokens == null) {
                    token.layoutTokens = new LinkedList<>();
                }
                token.layoutTokens.add(layoutToken);
            }
        }

        // Update children.
        ViewParent parent = view.getParent();
        // For example, with target T inside F inside root R, T is handled and F's other children
        // are hidden, then F is handled and the walk stops. R itself is never modified.
        if (parent == root || !(parent instanceof ViewGroup)) {
            view.requestLayout();
        } else {
            ViewGroup viewGroup = (ViewGroup) parent;
            int childCount = viewGroup.getChildCount();
            View child;
            for (int index = 0; index < childCount; index++) {
                child = viewGroup.getChildAt(index);
                // The loop covers every child, including the view itself, so a view implementing
                // FullScreenObserver is notified as well.
                if (child instanceof FullScreenObserver) {
                    addFullScreenObserver(token, (FullScreenObserver) child);
                }

                if (child != view) {
                    // GONE children are left alone and not recorded, so they stay gone after exit.
                    switch (child.getVisibility()) {
                        case View.VISIBLE: {
                            child.setVisibility(View.GONE);
                            if (token.visibleTokens == null) {
                                token.visibleTokens = new LinkedList<>();
                            }
                            token.visibleTokens.add(child);
                        }
                        break;
                        case View.INVISIBLE: {
                            child.setVisibility(View.GONE);
                            if (token.invisibleTokens == null) {
                                token.invisibleTokens = new LinkedList<>();
                            }
                            token.invisibleTokens.add(child);
                        }
                        break;
                    }
                }
            }

            // Update parents.
            enterFullScreen(viewGroup, root, true);
        }
    }

    private void exitFullScreen() {
        if (isFullScreen()) {
            final FullscreenToken token = mFullscreenToken;
            if (token != null) {
                // System UI and orientation are restored before layout and visibility.
                updateScreen(false);

                // Layout.
                if (token.layoutTokens != null) {
                    ViewGroup.LayoutParams layoutParams;
                    for (LayoutToken layoutToken : token.layoutTokens) {
                        // Padding was only stripped from ancestors, so the target keeps its own;
                        // an ancestor token that only saved size or margins restores its 0.
                        if (layoutToken.view != mTarget) {
                            layoutToken.view.setPadding(
                                    layoutToken.leftPadding, layoutToken.topPadding,
                                    layoutToken.rightPadding, layoutToken.bottomPadding);
                        }

                        // Fields the token never saved keep its defaults, MATCH_PARENT and 0.
                        // These equal the old values, because the process methods save only values
                        // that differ from them.
                        layoutParams = layoutToken.view.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = layoutToken.width;
                            layoutParams.height = layoutToken.height;
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                ViewGroup.MarginLayoutParams params =
                                        (ViewGroup.MarginLayoutParams) layoutParams;
                                params.topMargin = layoutToken.topMargin;
                                params.leftMargin = layoutToken.leftMargin;
                                params.rightMargin = layoutToken.rightMargin;
                                params.bottomMargin = layoutToken.bottomMargin;
                            }
                        }
                    }
                }

                // Restore Visibility.
                if (token.visibleTokens != null) {
                    // Each child gets back its exact previous state, either VISIBLE or INVISIBLE.
                    for (View view : token.visibleTokens) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                if (token.invisibleTokens != null) {
                    for (View view : token.invisibleTokens) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                // Notify full screen observers.
                removeFullScreenObserver(token);

                // The token is dropped after this, so the next entry builds a fresh one.
                token.destroy();

                mFullscreenToken = null;
            }
        }
    }

    /**
     * On entry it saves the system UI visibility and hides the system UI when supported, and
     * otherwise sets the window to FLAG_FULLSCREEN. On exit, a saved systemUiToken shows which of
     * these two paths to undo.
     */
    private void updateScreen(boolean fullScreen) {
        Activity activity = getActivity(mTarget);

        if (fullScreen) {
            if (mFullScreenSystemUiSupported) {
                mFullscreenToken.systemUiToken = SystemUiCompat.getSystemUiVisibility(mTarget);
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            } else if (activity != null) {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (activity != null) {
                final int orientation = mFullScreenOrientation;
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    int requestedOrientation = activity.getRequestedOrientation();
                    // Saved even when already equal, so on exit the comparison leaves the
                    // orientation unchanged.
                    mFullscreenToken.screenOrientationToken = requestedOrientation;

                    if (requestedOrientation != orientation) {
                        activity.setRequestedOrientation(orientation);
                    }
                }
            }
        } else {
            if (mFullscreenToken.systemUiToken != null) {
                setSystemUiVisibility(mFullscreenToken.systemUiToken);
            } else if (activity != null) {
                // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag.
                activity.getWindow().setFlags(
                        0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (activity != null
                    && mFullscreenToken.screenOrientationToken != null
                    && mFullscreenToken.screenOrientationToken !=
                    activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(mFullscreenToken.screenOrientationToken);
            }
        }
    }

    private void addFullScreenObserver(FullscreenToken token, FullScreenObserver observer) {
        if (token.fullScreenObserverTokens == null) {
            token.fullScreenObserverTokens = new LinkedList<>();
        }
        token.fullScreenObserverTokens.add(observer);
        // Each observer is notified during the walk, as it is recorded.
        observer.onFullScreenChanged(true);
    }

    private void removeFullScreenObserver(FullscreenToken token) {
        if (token.fullScreenObserverTokens != null) {
            for (Iterator<FullScreenObserver> iterator = token.fullScreenObserverTokens.iterator(); iterator.hasNext();) {
                FullScreenObserver observable = iterator.next();
                observable.onFullScreenChanged(false);
                // The list is emptied while each observer is told false.
                iterator.remove();
            }
        }
    }

    private void setFullScreenSystemUiEnabled(boolean supported, boolean fullScreen) {
        // For example, supported but not in full screen gives disabled. The hooks run only when
        // the value changes.
        boolean enabled = supported && fullScreen;
        if (mFullScreenSystemUiEnabled != enabled) {
            mFullScreenSystemUiEnabled = enabled;

            if (enabled) {
                onFullScreenSystemUiEnabled();
            } else {
                onFullScreenSystemUiDisabled();
            }
        }
    }

    private void setSystemUiVisibility(int visibility) {
        Handler handler = mFullScreenSystemUiHandler;
        if (handler != null) {
            // An explicit visibility request cancels any pending re-hide.
            handler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
        }

        SystemUiCompat.setSystemUiVisibility(mTarget, visibility);
    }

    private void onSystemUiVisibilityChange(int vis, boolean broadcast) {
        boolean shown = SystemUiCompat.isSystemUIShown(vis);
        // Only real changes pass, so repeated identical events are ignored.
        if (mFullScreenSystemUiShown != shown) {
            mFullScreenSystemUiShown = shown;

            if (shown) {
                // Taken from the animation clock, the same clock used for the interval below.
                mFullScreenSystemUiShownTimeMillis =
                        AnimationUtils.currentAnimationTimeMillis();
            }

            Handler handler = mFullScreenSystemUiHandler;
            if (handler != null) {
                handler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
            }

            // For example, if the UI was shown at t=5000 and becomes hidden at t=5300, the
            // interval is 300. The hide is then applied again after 700 ms, one second after it
            // appeared.
            if (broadcast && isFullScreenSystemUiEnabled()) {
                if (!shown) {
                    long interval = AnimationUtils.currentAnimationTimeMillis()
                            - mFullScreenSystemUiShownTimeMillis;
                    if (interval < MIN_HIDE_SYSTEM_UI_INTERVAL) {
                        if (handler == null) {
                            // Handler(Callback) binds to the calling thread's Looper, so the
                            // re-hide runs on that thread.
                            handler = new Handler(new Handler.Callback() {
                                @Override public boolean handleMessage(Message msg) {
                                    boolean handled = false;
                                    if (msg.what == MESSAGE_HIDE_SYSTEM_UI) {
                                        setSystemUiVisibility(
                                                SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });
                            mFullScreenSystemUiHandler = handler;
                        }

                        handler.sendEmptyMessageDelayed(
                                MESSAGE_HIDE_SYSTEM_UI,
                                Math.max(MIN_HIDE_SYSTEM_UI_INTERVAL - interval, 0));
                    }
                }

                if (shown) {
                    onFullScreenSystemUiShown();
                } else {
                    onFullScreenSystemUiHidden();
                }
            }
        }
    }

    private LayoutToken processSize(
            View view, ViewGroup.LayoutParams layoutParams, LayoutToken layoutToken) {
        // For example, width 300 with height WRAP_CONTENT saves both and sets both to
        // MATCH_PARENT. Two MATCH_PARENT values save nothing.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT
                || layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.width = layoutParams.width;
            layoutToken.height = layoutParams.height;

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layoutToken;
    }

    private static LayoutToken processMargin(
            View view, ViewGroup.LayoutParams layoutParams, LayoutToken layoutToken) {
        // Layout params without margins skip this step.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            if (params.topMargin != 0
                    || params.leftMargin != 0
                    || params.rightMargin != 0
                    || params.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(view);
                }
                layoutToken.topMargin = params.topMargin;
                layoutToken.leftMargin = params.leftMargin;
                layoutToken.rightMargin = params.rightMargin;
                layoutToken.bottomMargin = params.bottomMargin;

                params.topMargin = 0;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
            }
        }

        return layoutToken;
    }

    private static LayoutToken processPadding(View view, LayoutToken layoutToken) {
        int top = view.getPaddingTop();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();

        // Padding that is zero on all sides is not recorded or changed.
        if (top != 0 || left != 0 || right != 0 || bottom != 0) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.topPadding = top;
            layoutToken.leftPadding = left;
            layoutToken.rightPadding = right;
            layoutToken.bottomPadding = bottom;

            view.setPadding(0, 0, 0, 0);
        }

        return layoutToken;
    }

    /**
     * Only a context that is an Activity itself counts. Otherwise null comes back, and the window
     * flag and orientation steps are skipped.
     */
    private static Activity getActivity(View view) {
        if (view != null) {
            Context context = view.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    private static final class FullscreenToken {

        /**
         * Boxed, so null means nothing was saved and there is nothing to restore.
         */
        private Integer screenOrientationToken;
        private Integer systemUiToken;

        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;
        private LinkedList<FullScreenObserver> fullScreenObserverTokens;

        private void destroy() {
            screenOrientationToken = null;
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            fullScreenObserverTokens = null;
        }

    }

    private static class LayoutToken {

        public final View view;

        public int topPadding;
        public int leftPadding;
        public int rightPadding;
        public int bottomPadding;

        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;

        public int width;
        public int height;

        public LayoutToken(View view) {
            this.view = view;
            // MATCH_PARENT here, together with the zero margins and padding, matches what the
            // process methods leave unsaved.
            this.width = this.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    /**
     * Only children of the parents met on the walk up from the target are found.
     */
    public interface FullScreenObserver {

        void onFullScreenChanged(boolean fullScreen);

    }

}
