/*
 * Pairs a method name with its parameter string, both set by the constructor and replaceable
 * through setters.
 */
package com.calsalia.app.maia.base.entity;

public class JsCallbakMessage {
    public String strMethod;
    public String strParam;

    /**
     * Neither argument is checked, so null method or parameter values are stored as given.
     */
    public JsCallbakMessage(String strMethod, String strParam){
        this.strMethod = strMethod;
        this.strParam = strParam;
    }

    public String getStrMethod() {
        return strMethod;
    }

    public void setStrMethod(String strMethod) {
        this.strMethod = strMethod;
    }

    public String getStrParam() {
        return strParam;
    }

    public void setStrParam(String strParam) {
        this.strParam = strParam;
    }
}
