/*
 * Records the chain of views from the outermost ancestor down to a given view. Each view gets one
 * map holding its class name, its text and its 1-based position in its parent. Subclasses read
 * nodes to build paths and signatures.
 */
package com.alnonia.tracker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class ViewPath
{
    ArrayList<HashMap> nodes;

    ViewPath(final View element) {
        nodes = new ArrayList<HashMap>();
        if (element != null) {
            ArrayList<View> viewNodes = null;
            final View lastNode = element;
            viewNodes = new ArrayList<View>();
            viewNodes.add(lastNode);
            View current = lastNode;
            // Climbs parents for as long as they are views, then reverses the list so that index 0
            // is the root and the last entry is the starting view.
            while (current.getParent() instanceof View) {
                current = (View)current.getParent();
                viewNodes.add(current);
            }
            Collections.reverse(viewNodes);
            for (final View p : viewNodes) {
                nodes.add(buildNodeProps(p));
            }
        }
    }

    /**
     * Text is left empty for views that are not TextViews.
     */
    private static HashMap buildNodeProps(final View v) {
        final HashMap<String, String> props = new HashMap<String, String>();
        props.put("tag_name", v.getClass().getSimpleName());
        if (v instanceof TextView) {
            props.put("attr__text", ((TextView)v).getText() + "");
        }
        else {
            props.put("attr__text", "");
        }
        int idx = 1;
        int baseIdx = 0;
        if (v.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup)v.getParent();
            // Lists and spinners recycle their child views, so the adapter position of the first
            // visible row is added; the child at zero-based slot 2, with a first visible position
            // of 10, gets index 13.
            if (parent instanceof ListView) {
                baseIdx = ((ListView)parent).getFirstVisiblePosition();
            }
            if (parent instanceof Spinner) {
                baseIdx = ((Spinner)parent).getFirstVisiblePosition();
            }
            for (int i = 0; i < parent.getChildCount(); ++i) {
                final View child = parent.getChildAt(i);
                if (child == v) {
                    idx = i + 1 + baseIdx;
                }
            }
        }
        // A view with no ViewGroup parent, or one not found among its parent's children, keeps
        // index 1.
        props.put("index", String.valueOf(idx));
        return props;
    }

    /**
     * A non-tail node becomes Tag{index}; the tail node is just its tag name.
     */
    static String formatNode(final HashMap props, final boolean isTail) {
        return isTail ? props.get("tag_name").toString() : (props.get("tag_name").toString() + "{" + props.get("index").toString() + "}");
    }
}
