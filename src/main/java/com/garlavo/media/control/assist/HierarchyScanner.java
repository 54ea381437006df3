/*
 * Once set as a root's hierarchy listener, this reports each view that enters or leaves the tree
 * beneath it at any depth to the subclass. When a child is added, it is reported first. If the
 * child is a ViewGroup, the scanner then installs itself on it and replays its current children as
 * additions, so nesting is walked top-down. Removal runs the other way: descendants are reported
 * and unhooked before the child itself.
 */
package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class HierarchyScanner implements ViewGroup.OnHierarchyChangeListener
{

    @Override
    public final void onChildViewAdded(View parent, View child)
    {
        onDescendantViewAdded(child);
        // Reporting before scanning means a parent's addition always comes before its descendants'
        // additions.
        scan(child, this);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child)
    {
        scan(child, null);
        onDescendantViewRemoved(child);
    }

    private void scan(View view, ViewGroup.OnHierarchyChangeListener listener)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup container = (ViewGroup) view;
            // A ViewGroup holds a single hierarchy listener, so this replaces any other one set on
            // it, and null clears it on removal.
            container.setOnHierarchyChangeListener(listener);
            // An AdapterView still gets the listener, but its current children are not replayed.
            if (!(container instanceof AdapterView))
            {
                boolean add = listener != null;
                int count = container.getChildCount();
                for (int index = 0; index < count; index++)
                {
                    View child = container.getChildAt(index);
                    if (add)
                    {
                        onChildViewAdded(container, child);
                    }
                    else
                    {
                        onChildViewRemoved(container, child);
                    }
                }
            }
        }
    }

    /**
     * A descendant view is added to the hierarchy.
     */
    public abstract void onDescendantViewAdded(View child);

    /**
     * A descendant view is removed from the hierarchy.
     */
    public abstract void onDescendantViewRemoved(View child);
}
