/*
 * Holds the push service permission name as one constant string.
 */
package com.example.zbclient;

public final class Manifest {
    public static final class permission {
        public static final String zbclient = "getui.permission.GetuiService.com.example.zbclient";
    }
}
