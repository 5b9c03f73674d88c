/*
 * Declares one constant naming this package's C2D_MESSAGE permission.
 */
package com.velmedex.ml;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velmedex.ml.permission.C2D_MESSAGE";
    }
}
