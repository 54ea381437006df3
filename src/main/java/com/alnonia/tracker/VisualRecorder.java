/*
 * Marks matching views by layering a translucent colour over their backgrounds and remembers each
 * original background so that reset can put it back; collectViews supplies the views to test.
 */
package com.alnonia.tracker;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of a screen and marks those that match a codeless target while the overlay
 * circle is held down; reset() gives the marked views their own backgrounds back.
 */
final class VisualRecorder {
    /** Translucent blue laid over a marked view's own background. */
    private static final int MARK_COLOR = 0x400000FF;

    /**
     * Each marked view with its background from before marking, which may be null; a view appears
     * here at most once. The list has no lock, so mark and reset must run on one thread.
     */
    private final List<Pair<View, Drawable>> marked = new ArrayList<Pair<View, Drawable>>();

    /**
     * Holder class: the instance is built when Singleton is first used, and the JVM's class
     * initialization makes that thread-safe.
     */
    static final class Singleton {
        static final VisualRecorder instance = new VisualRecorder();
    }

    /** The root and every view below it, parents before their children. */
    List<View> collectViews(View root) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        return views;
    }

    /**
     * Depth-first, parent before children: a root holding A (which holds B) and C gives [root, A,
     * B, C].
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    void mark(View view) {
        // A second mark of the same view returns here, so the saved background is never the marked
        // one and reset restores the real original.
        for (Pair<View, Drawable> m : marked) {
            if (m.first == view) {
                return;
            }
        }
        Drawable background = view.getBackground();
        marked.add(new Pair<View, Drawable>(view, background));
        Drawable mark = new ColorDrawable(MARK_COLOR);
        // When the view has a background, both are stacked so the original still shows through the
        // mark.
        view.setBackground(background == null ? mark : new LayerDrawable(new Drawable[]{background, mark}));
    }

    /**
     * Setting the saved value also restores a null background, and clearing the list lets the same
     * views be marked again.
     */
    void reset() {
        for (Pair<View, Drawable> m : marked) {
            m.first.setBackground(m.second);
        }
        marked.clear();
    }
}
