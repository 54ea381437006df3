/*
 * Loads an Animation for each field named after an anim resource, using the given Context or a
 * View's context.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

public class BaseComponents_Anim extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("anim", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context data, int res) throws Exception {
        Animation anim = AnimationUtils.loadAnimation(data, res);
        // A null result leaves the field's current value unchanged.
        if (anim != null) {
            field.set(this, anim);
        }
    }
}
