/*
 * Tells the system media scanner about files and removes image rows from MediaStore. An instance
 * connects when it is built, scans its one file as image/jpeg once connected, and disconnects when
 * that scan completes. The static refreshGallery overloads use MediaScannerConnection.scanFile
 * instead, with File varargs and lists reduced to a String array. The delete methods remove image
 * rows whose DATA path equals a file, or all rows under a folder after that folder is deleted from
 * disk.
 */
package com.calsalia.app.maia.webkit.common;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection mMs;
    public File mFile;

    /**
     * connect() comes after mFile is assigned because onMediaScannerConnected reads mFile.
     */
    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null file means no scan is started.
        if (mFile != null) {
            mMs.scanFile(mFile.getAbsolutePath(), "image/jpeg");
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects after the single scan, so each instance handles one file once.
        mMs.disconnect();
    }

    /**
     * A null MIME array lets the scanner infer types from file extensions, and the empty listener
     * ignores the results.
     */
    public static void refreshGallery(String... mPaths) {
        MediaScannerConnection.scanFile(GlobalConfig.getApplication(), mPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Null entries are dropped. Empty or all-null varargs reach the list overload as an empty
     * list, which returns without scanning.
     */
    public static void refreshGallery(File... files) {
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            list.add(file);
        }
        refreshGallery(list);
    }

    /**
     * A null or empty list returns early, and null entries inside are skipped, so [a, null, b]
     * scans two paths.
     */
    public static void refreshGallery(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        List<String> path = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            path.add(file.getAbsolutePath());
        }
        // The paths are copied into a String array so that the call resolves to the String varargs
        // overload rather than to this one.
        String[] paths = new String[path.size()];
        for (int i = 0; i < path.size(); i++) {
            paths[i] = path.get(i);
        }
        refreshGallery(paths);
    }

    /**
     * 删除图片，并刷新系统图库
     */
    public static void deleteImageFromGallery(File filePath) {
        if (filePath == null) {
            return;
        }

        final ContentResolver resolver = GlobalConfig.getApplication().getContentResolver();
        String columName = MediaStore.Images.Media.DATA;       //图片文件的本地路径列名
        // Matches rows whose DATA equals filePath.getPath() exactly, so the path given must have
        // the same form as the stored one.
        final String selection = columName + " = ?";
        //图片文件的路径
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{filePath.getPath()});
    }

    /**
     * 删除文件夹下的图片,并刷新图库
     */
    public static void deleteImageDirectoryFromGallery(File mediaFile) {
        // mediaFile must be non-null, since it is dereferenced at once. The folder is removed from
        // disk before its MediaStore rows are deleted.
        if (FileUtils.isFolderExist(mediaFile.getAbsolutePath())) {
            FileUtils.deleteDir(mediaFile);
        }
        final ContentResolver resolver = GlobalConfig.getApplication().getContentResolver();
        String columName = MediaStore.Images.Media.DATA;       //图片文件的本地路径列名
        // LIKE with backslash as the escape character, so the backslash, % and _ escaped in the
        // path below match literally.
        final String selection = columName + " like ? escape '\\'";
        //图片文件的路径
        String dir = mediaFile.getAbsolutePath().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // For /sd/my_pics the pattern becomes /sd/my\_pics/%. The trailing % also matches further
        // separators, so rows for files at any depth under the folder are deleted, but not rows
        // for a sibling such as /sd/my_pics2.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{dir + File.separator + "%"});
    }
}
