/*
 * Fills fields of a subclass with values taken from the app's generated R$<type> resource class,
 * matching each field name to a resource name. fill(type, packageName, data) looks up each field's
 * same-named constant and passes int or int[] constants to the set hooks, which subclasses
 * override to store a value into this object.
 */
package com.garlavo.media.control.assist.components;

import java.lang.reflect.Field;

public abstract class BaseComponents<T> {

    /**
     * Sentinel for "no resource": int constants equal to it are skipped and never reach set.
     */
    public static final int RES_NONE = -1;

    public abstract void fill(T data);

    /**
     * The default hooks do nothing, so a subclass overrides only the shape (int or int[]) it
     * handles and the other shape is ignored.
     */
    protected void set(Field field, T data, int res) throws Exception{

    }

    protected void set(Field field, T data, int[] res) throws Exception{

    }

    protected final void fill(String type, String packageName, T data) {
        // getDeclaredFields returns only the fields declared on the concrete runtime class, not
        // inherited ones.
        Field[] fields = getClass().getDeclaredFields();
        Class<?> resIdCls = null;
        try {
            // If the package has no R class for this type, resIdCls stays null and no field is
            // filled.
            resIdCls = Class.forName(packageName + ".R$" + type);
        } catch (ClassNotFoundException ignored) {
        }

        if (resIdCls != null) {
            for (Field field : fields) {
                try {
                    Field resField = resIdCls.getField(field.getName());
                    Class<?> resType = resField.getType();
                    field.setAccessible(true);

                    if (resType == int.class) {
                        int res = resField.getInt(null);
                        if (res != RES_NONE) {
                            set(field, data, res);
                        }
                    } else if (resType == int[].class) {
                        int[] res = (int[]) resField.get(null);
                        if (res != null) {
                            set(field, data, res);
                        }
                    }
                } catch (Exception e) {
                    // A field with no same-named resource fails in getField; it is logged and the
                    // loop continues with the next field.
                    e.printStackTrace();
                }
            }
        }
    }
}
