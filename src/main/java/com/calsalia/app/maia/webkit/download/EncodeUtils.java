/*
 * URL-encodes and decodes strings as UTF-8. null becomes an empty string, and a failure returns
 * the input unchanged.
 */
package com.calsalia.app.maia.webkit.download;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL 编解码（UTF-8），失败时返回原文
 */
public class EncodeUtils {

    public static String urlEncode(String input) {
        if (input == null) return "";
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    public static String urlDecode(String input) {
        if (input == null) return "";
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (Exception e) {
            return input;
        }
    }
}
