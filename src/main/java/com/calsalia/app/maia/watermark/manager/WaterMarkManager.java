/*
 * Keeps one 16-character watermark key, tiles it faintly over a view's background and records each
 * drawing through a WaterMarkStack. update makes a fresh key and passes it, with its creation
 * time, to the stack. setWaterMark makes a key on first use, so it can be called before update.
 * push and addExtendValue pass straight through to the same stack instance.
 */
package com.calsalia.app.maia.watermark.manager;

import android.graphics.Color;
import android.view.View;

import com.calsalia.app.maia.watermark.drawables.WMColorDrawable;
import com.calsalia.app.maia.watermark.stack.WaterMarkStack;

import java.util.Map;
import java.util.UUID;

/**
 * description: 水印key的生成、绘制与上报
 */
public class WaterMarkManager {

    /** 暗水印文字颜色，肉眼几乎不可见 */
    public static final int WATER_MARK_COLOR = 0x08000000;

    /**
     * Shared by every call on this manager; it receives each new key and each pushed mark.
     */
    public WaterMarkStack mWaterMarkStack = new WaterMarkStack();
    public String mWMKey;

    /**
     * 生成新的水印key
     *
     * @param createTime 水印key创建时间
     */
    public void update(String createTime) {
        // Removing the four dashes from a UUID string leaves 32 hex digits, and the first 16 are
        // uppercased: 1b4e28ba-2fa1-11d2-883f-0016d3cca427 gives 1B4E28BA2FA111D2.
        mWMKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        mWaterMarkStack.update(mWMKey, createTime);
    }

    public void push(int markType, boolean isNow) {
        mWaterMarkStack.push(markType, isNow);
    }

    public void addExtendValue(Map<String, Object> extendValue) {
        mWaterMarkStack.addExtendValue(extendValue);
    }

    /**
     * 在view上平铺绘制水印key，并上报
     */
    public void setWaterMark(View view) {
        if (view == null) {
            return;
        }
        if (mWMKey == null) {
            update(String.valueOf(System.currentTimeMillis()));
        }
        // Before layout a view reports 0 for width or height, so the screen size in pixels is used
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        view.setBackground(new WMColorDrawable(mWMKey, Color.TRANSPARENT, WATER_MARK_COLOR, width, height));
        // Records a type-0 mark with isNow false each time the key is drawn, including the first
        // draw that created the key.
        push(0, false);
    }
}
