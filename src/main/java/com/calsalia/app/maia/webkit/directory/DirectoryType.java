/*
 * Resolves an absolute path and the files for an app's directory, and gives a file name, for one
 * kind of storage directory.
 */
package com.calsalia.app.maia.webkit.directory;

import java.io.File;
import java.util.List;

/**
 * 目录类型：dir为应用（appKey）目录名
 */
public interface DirectoryType {

    String getAbsolutePath(String dir);

    List<File> getFiles(String dir);

    String getFileName();
}
