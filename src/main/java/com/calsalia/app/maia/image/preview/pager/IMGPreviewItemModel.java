/*
 * Serializable description of one preview page: the image path, a thumbnail path, watermark text
 * and color, and a cache flag, plus a checked flag and a string stored under mDownHide. The
 * presenter passes path, thumb, watermark, color and cache flag to the image loader; this class
 * only stores and returns the values.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.text.TextUtils;

import java.io.Serializable;

public class IMGPreviewItemModel implements Serializable {

    public String path;
    public String thumb;
    public String waterMark;
    public int waterMarkColor;
    public boolean isUseCache;
    public String mDownHide;
    public boolean isChecked;

    public String getDownHide() {
        return mDownHide;
    }

    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDownHide(String downHide) {
        mDownHide = downHide;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public void setWaterMarkColor(int waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
    }

    /**
     * Leaves isChecked false.
     */
    public IMGPreviewItemModel(String path, String thumb, String waterMark, int waterMarkColor, boolean isUseCache, String downHide) {
        this.path = path;
        this.waterMark = waterMark;
        this.isUseCache = isUseCache;
        mDownHide = downHide;
        this.thumb = thumb;
        this.waterMarkColor = waterMarkColor;
    }

    /**
     * Leaves thumb null and waterMarkColor 0, so a watermark from this constructor is painted with
     * color int 0, which is fully transparent.
     */
    public IMGPreviewItemModel(String path, String waterMark, boolean isUseCache, String downHide, boolean isChecked) {
        this.path = path;
        this.waterMark = waterMark;
        this.isUseCache = isUseCache;
        mDownHide = downHide;
        this.isChecked = isChecked;
    }

    public IMGPreviewItemModel() {}
}
