package com.calsalia.app.maia.scancode.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 华为默认扫码页：与自定义扫码页使用同一套 RemoteView 界面与回调
 */
@Route(path = "/maia_scancode/page/capturehw")
public class HWCaptureActivity extends HWCustomCaptureActivity {

    public static void closePage() {
        HWCustomCaptureActivity.closePage();
    }
}
