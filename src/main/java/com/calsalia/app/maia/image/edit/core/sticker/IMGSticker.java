/*
 * Extends the sticker state and frame contract with reading and changing a sticker's scale.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

/**
 * 可放在图片上的贴片（文字等），由 View 实现
 */
public interface IMGSticker extends IMGStickerPortrait {

    float getScale();

    void addScale(float scale);
}
