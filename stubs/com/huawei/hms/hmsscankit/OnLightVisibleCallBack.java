/*
 * Stand-in for Huawei scan kit's OnLightVisibleCallBack (not served): told when the torch
 * control should show.
 */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
