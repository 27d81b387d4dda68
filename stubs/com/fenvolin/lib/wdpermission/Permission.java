/*
 * Stand-in for the maker's permission library (not served): one permission's name.
 */
package com.fenvolin.lib.wdpermission;

public class Permission {
    public final String name;

    public Permission(String name) {
        this.name = name;
    }
}
