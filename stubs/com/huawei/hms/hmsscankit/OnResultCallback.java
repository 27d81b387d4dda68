/*
 * Stand-in for Huawei scan kit's OnResultCallback (not served): receives RemoteView's scans.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
