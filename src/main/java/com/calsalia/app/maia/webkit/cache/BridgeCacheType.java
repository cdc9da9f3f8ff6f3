/*
 * Lists the cache kinds a mini app can clear, each tied to the DirectoryType that locates its
 * folder; ZIP alone comes from the update directories, the rest from the bridge ones.
 */
package com.calsalia.app.maia.webkit.cache;

import com.calsalia.app.maia.webkit.directory.DirectoryType;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;

/**
 * 可清理的轻应用缓存类型，对应各自的缓存目录
 */
public enum BridgeCacheType {
    DOWNLOAD(DirectoryTypeOfBridge.DOWNLOAD),
    PHOTO(DirectoryTypeOfBridge.PHOTO),
    ZIP(DirectoryTypeOfUpdate.ZIP),
    AUDIO(DirectoryTypeOfBridge.AUDIO),
    VIDEO(DirectoryTypeOfBridge.VIDEO);

    public final DirectoryType directory;

    BridgeCacheType(DirectoryType directory) {
        this.directory = directory;
    }
}
