/*
 * Holds one permission name string as a constant that other code can refer to.
 */
package com.lanleno.salati;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanleno.salati.permission.MAPS_RECEIVE";
    }
}
