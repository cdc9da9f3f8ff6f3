/*
 * Gzips request bodies as UTF-8 and turns response bytes or streams back into UTF-8 text. Data is
 * decompressed only when it starts with the gzip magic bytes. The byte helpers report failure as
 * null, while the stream reader throws IOException.
 */
package com.calsalia.app.maia.sharp.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 上报数据的 gzip 压缩与解压
 */
public class SharpGZIPUtils {

    /**
     * 压缩请求体，失败返回 null
     */
    public static byte[] compressRequestBody(String content) {
        if (content == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes the trailer, before toByteArray
        // runs; reading out inside the block would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * 解压为字符串，失败返回 null
     */
    public static String uncompressToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return uncompressResponseBody(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 读取响应体：gzip 数据先解压，否则按原文读取
     */
    public static String uncompressResponseBody(InputStream inputStream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(inputStream);
        // mark/reset lets two bytes be peeked and then rewound, so a plain body is still read from
        // its first byte.
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        // 0x1f 0x8b is the gzip header. A body shorter than two bytes reads -1 and is treated as
        // plain.
        InputStream source = (b1 == 0x1f && b2 == 0x8b) ? new GZIPInputStream(in) : in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing source also closes the caller's stream it wraps.
            source.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
