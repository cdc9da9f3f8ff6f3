// Stand-in for the Alipay SDK's context holder (not served): the application context, when one was set.
package pay.data;

import android.content.Context;

public final class ContextHolder {
    public static Context context;

    private ContextHolder() {
    }
}
