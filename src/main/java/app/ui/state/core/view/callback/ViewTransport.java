/*
 * Transport whose order callback receives the status view after it is created, so the caller can
 * change its content.
 */
package app.ui.state.core.view.callback;

import android.content.Context;
import android.view.View;

import com.calsalia.library.widget.status.callback.Transport;

/**
 * 状态页视图创建后, 由调用方修改其中的内容
 */
public interface ViewTransport extends Transport {
    @Override
    void order(Context context, View view);
}
