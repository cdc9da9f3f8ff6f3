/*
 * NFC card data with public fields, filled by factories.
 */
package com.calsalia.app.maia.base.entity;

/**
 * NFC卡片数据：卡号、内容、标识
 */
public class NfcBean {
    public String CardNo;
    public String Info;
    public String Identifier;

    /**
     * Shorter overloads pass null for the fields they omit; build("x", "id") yields CardNo null,
     * Info "x", Identifier "id".
     */
    public static NfcBean build(String info) {
        return build(null, info, null);
    }

    public static NfcBean build(String info, String identifier) {
        return build(null, info, identifier);
    }

    public static NfcBean build(String cardNo, String info, String identifier) {
        NfcBean bean = new NfcBean();
        bean.CardNo = cardNo;
        bean.Info = info;
        bean.Identifier = identifier;
        return bean;
    }
}
