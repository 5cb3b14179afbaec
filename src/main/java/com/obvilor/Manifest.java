/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.obvilor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obvilor.permission.JPUSH_MESSAGE";
    }
}
