/*
 * Recursive file lookup under a root directory, run on one shared instance whose fields hold the
 * latest result. getFiles walks every subdirectory and collects plain files into mTempFiles.
 * getTargetFilePath walks depth-first until a file path ends with the requested name and stores
 * that path in mTempFilePath. Each public call resets its field before walking, so getFiles hands
 * back the same list object every time, and its contents change on the next call.
 */
package com.calsalia.app.maia.webkit.common;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BridgeFileSearcher {
    public List<File> mTempFiles = new ArrayList<>();
    public String mTempFilePath;

    public static BridgeFileSearcher getInstance(){
        return Holder.sSearcher;
    }

    public static class Holder{
        public static BridgeFileSearcher sSearcher = new BridgeFileSearcher();
    }

    private BridgeFileSearcher(){

    }

    public static List<File> getFiles(String mCurFileRoot) {
        return getInstance().getTempFiles(mCurFileRoot);
    }

    public static String getTargetFilePath(String mCurFileRoot, String targetFileName){
        return getInstance().getTempFilePath(mCurFileRoot, targetFileName);
    }

    /**
     * 根据文件名称，返回文件地址
     * @param fileName
     */
    private String getTempFilePath(String mCurFileRoot, String fileName) {
        // Yields null when the root is empty, does not exist or has no entries, or when no file
        // matches.
        searchTargetFile(mCurFileRoot, fileName,true);
        return mTempFilePath;
    }

    /**
     * 返回目录下所有文件列表
     * @param mCurFileRoot
     * @return
     */
    private List<File> getTempFiles(String mCurFileRoot) {
        // An empty root returns a fresh empty list and leaves mTempFiles holding the previous
        // result.
        if(TextUtils.isEmpty(mCurFileRoot)){
            return new ArrayList<>();
        }
        scanFile(mCurFileRoot, true);
        return mTempFiles;
    }

    /**
     * 根据文件夹名称获取该文件夹下的所有文件
     * @param filePath
     */
    private void scanFile(String filePath, boolean reset) {
        // Only the top-level call clears the list; recursive calls pass false, so files found in
        // subdirectories accumulate in the same list.
        if(reset){
            mTempFiles.clear();
        }
        if(TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            return;
        }
        // listFiles returns null for a path that is not a directory or cannot be read, so a root
        // that is a plain file yields nothing.
        File[] files = file.listFiles();
        if(files == null || files.length <= 0) {
            return;
        }
        for (File file1:files){
            if(file1 == null || !file1.exists()){
                return;
            }
            if(file1.isDirectory()) {
                scanFile(file1.getAbsolutePath(),false);
            }else if(file1.isFile()){
                mTempFiles.add(file1);
            }
        }
    }

    /**
     * 根据文件名称，搜索到文件地址
     * @param filePath 文件目录
     * @param targetFileName 包含文件名
     * @param reset
     */
    private void searchTargetFile(String filePath, String targetFileName, boolean reset) {
        if(reset) {
            mTempFilePath = null;
        }
        if(TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if(!file.exists()){
            return;
        }
        File[] files = file.listFiles();
        if(files == null || files.length <= 0) {
            return;
        }
        // A trailing slash is trimmed, so "docs/" is compared as "docs".
        if(targetFileName.endsWith("/")){
            targetFileName = targetFileName.substring(0,targetFileName.length() - 1);
        }
        for (File file1:files){
            if(file1 == null || !file1.exists()){
                return;
            }
            if(file1.isDirectory()) {
                searchTargetFile(file1.getAbsolutePath(),targetFileName, false);
                // Once a nested call sets mTempFilePath, this return unwinds every level, so the
                // first hit in listFiles order wins.
                if(mTempFilePath != null) {
                    return;
                }
            }else if(file1.getAbsolutePath().endsWith(targetFileName)
                    && (targetFileName.startsWith("/")
                    || file1.getAbsolutePath().endsWith("/" + targetFileName))){
                // A match needs the path to end with the name, and either the name starts with "/"
                // or a "/" comes right before it. For example, "a.txt" matches "/r/a.txt" and
                // "sub/a.txt" matches "/r/sub/a.txt", but "a.txt" does not match "/r/ba.txt".
                mTempFilePath = file1.getAbsolutePath();
                return;
            }
        }
    }

}
