/*
 * Pairs one picker Item with its selection state and a hasFloat flag, all readable and writable
 * through plain accessors.
 */
package com.calsalia.app.maia.image.preview.model;

import com.zhihu.matisse.internal.entity.Item;

public class ImagePreviewModel {

    public boolean isSelect;
    public Item item;
    /**
     * Stays false unless the three-argument constructor or setHasFloat sets it, because the
     * two-argument constructor never assigns it.
     */
    public boolean hasFloat;

    public ImagePreviewModel(boolean isSelect, Item item) {
        this.isSelect = isSelect;
        this.item = item;
    }

    public ImagePreviewModel(boolean isSelect, Item item, boolean hasFloat) {
        this.isSelect = isSelect;
        this.item = item;
        this.hasFloat = hasFloat;
    }

    public Item getItem() {
        return item;
    }

    public boolean isHasFloat() {
        return hasFloat;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setHasFloat(boolean hasFloat) {
        this.hasFloat = hasFloat;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
