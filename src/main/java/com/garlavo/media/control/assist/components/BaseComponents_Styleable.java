/*
 * Copies styleable constants into fields: int[] entries for attribute arrays, and int entries for
 * attribute indexes into those arrays.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Styleable extends BaseComponents<Context> {
    public void fill(View data) {
        fill(data.getContext());
    }

    @Override
    public void fill(Context data) {
        fill("styleable", data.getPackageName(), data);
    }

    @Override
    protected void set(Field field, Context data, int res) throws Exception {
        field.set(this, res);
    }

    @Override
    protected void set(Field field, Context data, int[] res) throws Exception {
        // A null array never reaches here because the base fill skips it.
        field.set(this, res);
    }
}
