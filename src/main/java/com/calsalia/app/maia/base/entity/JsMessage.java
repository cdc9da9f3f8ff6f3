/*
 * Wrapper for one script string, exposed both as a public field and through a getter.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 发给网页执行的js
 */
public class JsMessage {
    public String js;

    public JsMessage(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }
}
