/*
 * Singleton holding the DownFileType in effect, created on the first getInstance() call through
 * the holder class. It is DownFileType.local until setType replaces it.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.common.DownFileType;

public class DownFileTypeProvider {

    public DownFileType type = DownFileType.local;

    public static final class InstanceHolder {
        public static final DownFileTypeProvider INSTANCE = new DownFileTypeProvider();
    }

    private DownFileTypeProvider(){

    }

    public static DownFileTypeProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setType(DownFileType type) {
        this.type = type;
    }

    public DownFileType getType() {
        return type;
    }
}
