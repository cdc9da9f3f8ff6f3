/*
 * Decides whether a path or URL names a video by its file extension.
 */
package com.calsalia.app.maia.core.common;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 媒体文件类型判断
 */
public class MediaFileProvider {

    public static boolean isVideoFile(String path) {
        if (path == null) return false;
        // Lower-cases and drops the query first: "Clip.MP4?t=1" becomes "clip.mp4", with extension
        // "mp4".
        String lower = path.toLowerCase(Locale.ROOT);
        int q = lower.indexOf('?');
        if (q >= 0) lower = lower.substring(0, q);
        String ext = MimeTypeMap.getFileExtensionFromUrl(lower);
        // When the URL-based extractor yields nothing, fall back to the text after the last dot.
        if (ext == null || ext.isEmpty()) {
            int dot = lower.lastIndexOf('.');
            ext = dot >= 0 ? lower.substring(dot + 1) : "";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // A known MIME type decides, e.g. "mp4" maps to "video/mp4" and returns true.
        if (mime != null) return mime.startsWith("video/");
        // Only for extensions the platform map does not know; the whole extension must equal one
        // entry.
        return ext.matches("mp4|3gp|3gpp|mkv|mov|avi|wmv|flv|webm|m4v|ts|mpeg|mpg");
    }
}
