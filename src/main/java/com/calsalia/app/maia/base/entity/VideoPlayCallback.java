/*
 * Notifies the host when page video enters or leaves full screen.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 网页视频全屏切换回调
 */
public interface VideoPlayCallback {
    void onStartFullScreenVideo();

    void onExitFullScreenVideo();
}
