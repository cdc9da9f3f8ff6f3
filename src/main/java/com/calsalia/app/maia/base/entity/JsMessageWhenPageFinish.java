/*
 * Same shape as JsMessage, but a separate type, so a subscriber can receive this event apart from
 * plain script messages.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 页面关闭前回调给上一页的js
 */
public class JsMessageWhenPageFinish {
    public String js;

    public JsMessageWhenPageFinish(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }
}
