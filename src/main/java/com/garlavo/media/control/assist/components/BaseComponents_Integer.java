/*
 * Fills each field with the value of the same-named integer resource, read through the context's
 * Resources.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Integer extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("integer", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context data, int res) throws Exception {
        // The identifier is resolved to its configured value; a field named max receives the value
        // of integer resource max, not its id.
        int value = data.getResources().getInteger(res);
        field.set(this, value);
    }
}
