/*
 * Contract for a sticker's selection state and bounds. show, dismiss and remove change that state
 * and return a boolean result. getFrame and the max frame describe where the sticker sits and how
 * far it may move, onSticker draws extra content, and registered Callback objects are told when a
 * sticker is dismissed, shown or removed.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * 贴片的显示状态与边界
 */
public interface IMGStickerPortrait {

    boolean show();

    boolean remove();

    boolean dismiss();

    boolean isShowing();

    RectF getFrame();

    RectF getMaxFrame();

    void setMaxFrame(RectF maxFrame);

    void onSticker(Canvas canvas);

    void onStickerStrokeShowing();

    void onStickerStrokeDismiss();

    void registerCallback(IMGStickerPortrait.Callback callback);

    void unregisterCallback(IMGStickerPortrait.Callback callback);

    /**
     * The methods are generic over a View that is also an IMGSticker, so listeners receive the
     * sticker as a view they can remove or lay out; onRemove returns whether the removal was
     * handled.
     */
    interface Callback {

        <V extends View & IMGSticker> void onDismiss(V stickerView);

        <V extends View & IMGSticker> void onShowing(V stickerView);

        <V extends View & IMGSticker> boolean onRemove(V stickerView);
    }
}
