// Stand-in for Huawei Scan Kit (not served): whether the flashlight button should show.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
