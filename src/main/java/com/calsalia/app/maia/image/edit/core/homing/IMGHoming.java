/*
 * Mutable holder for a translation (x, y), a scale and a rotation; set overwrites all four
 * together, so one instance can be reused.
 */
package com.calsalia.app.maia.image.edit.core.homing;

/**
 * 图片归位状态：平移、缩放、旋转
 */
public class IMGHoming {

    public float x, y;

    public float scale;

    public float rotate;

    public IMGHoming(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public void set(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }
}
