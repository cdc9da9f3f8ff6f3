/*
 * Behaves exactly like ResultConsumer: each emitted value goes unchanged to the callback given at
 * construction, and a null callback ignores emissions.
 */
package app.rx.mapper;

import com.calsalia.app.maia.base.util.RxUtils;

import io.reactivex.functions.Consumer;

public final class ResultConsumerCopy implements Consumer<Object> {
    public final RxUtils.JsonCallBack callback;

    @Override
    public final void accept(Object obj) {
        RxUtils.JsonCallBack jsonCallBack = this.callback;
        if (jsonCallBack != null) {
            jsonCallBack.onResult(obj);
        }
    }

    public ResultConsumerCopy(RxUtils.JsonCallBack jsonCallBack) {
        this.callback = jsonCallBack;
    }
}
