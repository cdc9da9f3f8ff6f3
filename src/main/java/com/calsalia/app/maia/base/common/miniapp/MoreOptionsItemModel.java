/*
 * Serializable holder for one entry in a list of extra options. The title, image and js strings
 * are set through the constructor, while the index is assigned afterwards through setIndex.
 */
package com.calsalia.app.maia.base.common.miniapp;

import java.io.Serializable;

public class MoreOptionsItemModel implements Serializable {
    public MoreOptionsItemModel() {
    }

    public MoreOptionsItemModel(String title, String image, String js) {
        this.title = title;
        this.image = image;
        this.js = js;
    }

    /**
     * Starts at 0 with either constructor and changes only through setIndex or direct field
     * access.
     */
    public int index;

    public String title;

    public String image;

    public String js;

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public String getJs() {
        return js;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
