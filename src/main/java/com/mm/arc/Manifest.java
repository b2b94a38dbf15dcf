/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.mm.arc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mm.arc.permission.JPUSH_MESSAGE";
    }
}
