// Stand-in for the Tingyun APM agent (not served): no-op instrumentation. Hands on to BitmapFactory.
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

public class NBSBitmapFactoryInstrumentation {
    public static Bitmap decodeFile(String path) { return BitmapFactory.decodeFile(path); }
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) { return BitmapFactory.decodeFile(path, opts); }
    public static Bitmap decodeStream(InputStream is) { return BitmapFactory.decodeStream(is); }
    public static Bitmap decodeStream(InputStream is, Rect padding, BitmapFactory.Options opts) { return BitmapFactory.decodeStream(is, padding, opts); }
    public static Bitmap decodeResource(Resources res, int id) { return BitmapFactory.decodeResource(res, id); }
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) { return BitmapFactory.decodeByteArray(data, offset, length); }
}
