package com.calsalia.app.maia.base.common.provider;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host has no APK dex files: ARouter.init (ClassUtils.getFileNameByPackageName) reads the app's "dex" through
 * this shadow, which lists the route tables (com.alibaba.android.arouter.routes.*) on the class path, as a dex lists them.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> names = new ArrayList<>();
        for (URL dir : Collections.list(ShadowDexFile.class.getClassLoader().getResources(ROUTES))) {
            File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
            for (File f : files == null ? new File[0] : files) {
                names.add((ROUTES + "/" + f.getName()).replace('/', '.').replaceAll("\\.class$", ""));
            }
        }
        return Collections.enumeration(names);
    }
}
