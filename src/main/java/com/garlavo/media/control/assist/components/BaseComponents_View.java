/*
 * Resolves each field named after an id resource to the matching descendant of the given view via
 * findViewById.
 */
package com.garlavo.media.control.assist.components;

import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_View extends BaseComponents<View> {

    @Override
    public void fill(View view) {
        fill("id", view.getContext().getPackageName(), view);
    }

    @Override
    protected void set(Field field, View data, int res) throws Exception {
        View view = data.findViewById(res);
        // Views absent from the hierarchy leave the field unchanged rather than nulling it.
        if (view != null) {
            field.set(this, view);
        }
    }
}
