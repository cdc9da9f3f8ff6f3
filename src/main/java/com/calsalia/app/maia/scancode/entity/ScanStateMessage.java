package com.calsalia.app.maia.scancode.entity;

/**
 * 扫码页生命周期控制消息（EventBus）
 */
public class ScanStateMessage {

    /** 0 恢复扫码，1 暂停扫码 */
    public int type;
}
