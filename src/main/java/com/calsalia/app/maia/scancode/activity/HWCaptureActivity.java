/*
 * Registers a second route to the shared capture screen by subclassing ZXCaptureActivity;
 * closePage only forwards to the parent's static close.
 */
package com.calsalia.app.maia.scancode.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 默认扫码页：读取默认路径传来的闪光灯、手动输入与提示文字，结果以 onSuccess(MaiaResult) 回调，与 ZXing 扫码页同一套界面
 */
@Route(path = "/maia_scancode/page/capturehw")
public class HWCaptureActivity extends ZXCaptureActivity {

    public static void closePage() {
        ZXCaptureActivity.closePage();
    }
}
