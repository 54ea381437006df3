/*
 * Exposes one custom permission name as a constant for code.
 */
package com.welravio.app.shitai;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.welravio.app.digitalcity.ly.permission.JPUSH_MESSAGE";
    }
}
