/*
 * retryWhen handler. A connection refusal, a timeout or an unknown host causes a resubscription
 * after a one-second timer, until retryCount reaches the config's maxConnectRetryNum. Any other
 * error, or any error once the count is used up, is passed downstream and ends the stream.
 */
package com.calsalia.app.maia.network.biz.func;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.HttpManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 连接失败或超时时按HttpConfig.maxConnectRetryNum重试，每次间隔1秒；其他错误直接抛出
 */
public class MapRetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    /**
     * The count lives in the instance and is never reset, so an instance reused across requests
     * shares one retry budget.
     */
    public int retryCount = 0;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(throwable -> {
            boolean connectError = throwable instanceof ConnectException
                    || throwable instanceof SocketTimeoutException
                    || throwable instanceof UnknownHostException;
            // The limit is read on every error. Example: with a max of 2, the first two connection
            // errors are retried and the third is emitted.
            if (connectError && retryCount < HttpManager.getInstance().getConfig().maxConnectRetryNum) {
                retryCount++;
                LogUtils.d("retry " + retryCount + "|" + throwable.getMessage());
                // The timer's single emission is what makes retryWhen resubscribe to the request.
                return Observable.timer(1, TimeUnit.SECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
