/*
 * Non-sticky JsCallbakMessage; only its type differs, and method and parameter go straight to
 * super.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 回调网页js方法的消息
 */
public class JsCallbakNormalMessage extends JsCallbakMessage {
    public JsCallbakNormalMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }
}
