/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.evdelor.android.boynevalley;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.evdelor.android.boynevalley.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.evdelor.android.boynevalley.permission.C2D_MESSAGE";
    }
}
