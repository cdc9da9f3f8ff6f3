// Stand-in for an outside SDK's core (not served): holds the context and package it was made for.
package sdk.core;

import android.content.Context;

public class SdkCore {
    public static SdkCore instance;
    public final Context context;
    public final String packageName;

    public SdkCore(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
