package app.rx.mapper;

import com.calsalia.app.maia.base.util.RxUtils;

import i.b.g0.g_2;

public final class StringResultConsumer implements g_2 {
    public final RxUtils.JsonCallBack callback;

    @Override
    public final void accept(Object obj) {
        RxUtils.JsonCallBack jsonCallBack = this.callback;
        String str = (String) obj;
        if (jsonCallBack != null) {
            jsonCallBack.onResult(str);
        }
    }

    public StringResultConsumer(RxUtils.JsonCallBack jsonCallBack) {
        this.callback = jsonCallBack;
    }
}
