/*
 * Holds the package-scoped permission name as a compile-time string constant.
 */
package com.valvovik.Sealitaire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valvovik.Sealitaire.permission.C2D_MESSAGE";
    }
}
