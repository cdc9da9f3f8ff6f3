/*
 * Names the playback states start, completed and error.
 */
package com.calsalia.app.yiguan.voice;

/**
 * 播放状态
 */
public enum  PlayState {
    START,
    COMPLETED,
    ERROR

}
