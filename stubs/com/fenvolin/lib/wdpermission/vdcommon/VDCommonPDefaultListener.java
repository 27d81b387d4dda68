/*
 * Stand-in for the maker's permission library (not served): the listener base that WDPermission
 * reports to. Refusals are logged by default.
 */
package com.fenvolin.lib.wdpermission.vdcommon;

import android.util.Log;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;

import java.util.List;

public abstract class VDCommonPDefaultListener {
    public abstract void onPermissionGranted();

    public void onPermissionDenied(WDPermission wdPermission, List<Permission> permissions) {
        log("denied", permissions);
    }

    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> permissions) {
        log("never ask again", permissions);
    }

    private static void log(String what, List<Permission> permissions) {
        for (Permission permission : permissions) Log.w("WDPermission", permission.name + " " + what);
    }
}
