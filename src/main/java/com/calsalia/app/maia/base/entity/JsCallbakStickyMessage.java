/*
 * Sticky JsCallbakMessage; only its type differs, and method and parameter go straight to super.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 回调网页js方法的消息(粘性事件)
 */
public class JsCallbakStickyMessage extends JsCallbakMessage {
    public JsCallbakStickyMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }
}
