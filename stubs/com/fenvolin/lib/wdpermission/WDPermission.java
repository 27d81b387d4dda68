/*
 * Stand-in for the maker's permission library (not served). request() reports at once when every
 * permission is granted; otherwise it asks the system through a headless fragment and reports
 * granted, denied, or never-ask-again (refused with no rationale to show).
 */
package com.fenvolin.lib.wdpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Process;

import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;

import java.util.ArrayList;
import java.util.List;

public class WDPermission {
    private static final int REQUEST_CODE = 0x5744;
    private final Activity activity;

    public WDPermission(Activity activity) {
        this.activity = activity;
    }

    public void request(VDCommonPDefaultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "WDPermission").commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        WDPermission owner;
        VDCommonPDefaultListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<Permission> refused = new ArrayList<>();
            boolean neverAskAgain = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(new Permission(permissions[i]));
                    neverAskAgain |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (refused.isEmpty()) listener.onPermissionGranted();
            else if (neverAskAgain) listener.onNeverAskAgain(owner, refused);
            else listener.onPermissionDenied(owner, refused);
        }
    }
}
