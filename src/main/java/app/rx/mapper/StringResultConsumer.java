/*
 * RxJava Consumer that casts each emitted value to String before passing it to the JsonCallBack.
 * The cast runs before the null check, so a non-String value throws ClassCastException even when
 * the callback is null.
 */
package app.rx.mapper;

import com.calsalia.app.maia.base.util.RxUtils;

import io.reactivex.functions.Consumer;

public final class StringResultConsumer implements Consumer<Object> {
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
