/*
 * Stores into each field the raw integer identifier of the same-named id resource, not the view
 * itself.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Id extends BaseComponents<Context> {

    public void fill(View view) {
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("id", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context data, int res) throws Exception {
        // Boxes res and writes it into this object, so matching fields are expected to be int.
        field.set(this, res);
    }
}
