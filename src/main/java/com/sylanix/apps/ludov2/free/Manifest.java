/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.sylanix.apps.ludov2.free;

public final class Manifest {

    public final static class permission {

        public static final String C2D_MESSAGE = "com.sylanix.apps.ludov2.free.permission.C2D_MESSAGE";
    }
}
