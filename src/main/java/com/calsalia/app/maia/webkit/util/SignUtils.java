/*
 * Builds a request signature. The parameters are joined as key=value pairs with & in the given
 * map's iteration order, secretKey is added last, and the result is hashed with DigestUtils.md5
 * and upper-cased.
 */
package com.calsalia.app.maia.webkit.util;

import com.calsalia.app.maia.core.util.DigestUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignUtils {

    private static final String SIGN_KEY = "YOUR_SECRET_KEY";

    /**
     * 生成签名
     */
    public static String createSign(Map<String, Object> datas) {
        Map<String, Object> map = new LinkedHashMap<>(datas);
        // If datas already holds secretKey, put replaces its value but keeps its original
        // position.
        map.put("secretKey", SIGN_KEY);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        // For {a=1, b=x} the content is a=1&b=x&secretKey=<key>, and a null value appears as the
        // text null. The map is never empty after the put, so cutting off the last & always works.
        String content = sb.substring(0, sb.length() - 1);
        return DigestUtils.md5(content).toUpperCase();
    }
}
