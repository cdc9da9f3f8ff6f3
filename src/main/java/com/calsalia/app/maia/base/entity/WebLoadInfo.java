/*
 * Tracks the loading state of one web page (URL, app key, progress, start flag, error flag and
 * elapsed duration) and runs a countdown that reports it. startCountDown creates a CountDownTimer
 * once; each tick adds a second to duration and posts a timer PageMessage through the default
 * EventBus, and the finish posts one more marked slow. release resets the counters and cancels the
 * timer so a later startCountDown can create a new one.
 */
package com.calsalia.app.maia.base.entity;

import android.app.Activity;
import android.os.CountDownTimer;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IPageListener;

import org.greenrobot.eventbus.EventBus;

public class WebLoadInfo {
    public static final long COUNT_DOWN_INTERVAL = 1000L;
    public CountDownTimer mTimer;
    public boolean isPageStarted;
    public int progress;
    public String url;
    public String appkey;
    public long startCountDown;
    public long duration;
    public String paramExtend;
    public boolean isError;


    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public long getDuration() {
        return duration;
    }

    public String getParamExtend() {
        return paramExtend;
    }

    public void setParamExtend(String paramExtend) {
        this.paramExtend = paramExtend;
    }

    public String getAppkey() {
        return appkey;
    }

    public static WebLoadInfo create() {
        WebLoadInfo webLoadInfo = new WebLoadInfo();
        return webLoadInfo;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public long getStartCountDown() {
        return startCountDown;
    }

    public void setStartCountDown(long startCountDown) {
        this.startCountDown = startCountDown;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPageStarted() {
        return isPageStarted;
    }

    public void setPageStarted(boolean pageStarted) {
        isPageStarted = pageStarted;
    }


    public void release() {
        progress = 0;
        duration = 0;
        isPageStarted = false;
        isError = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            // The log runs only when a timer existed, and after the reset, so it always prints 0,
            // 0 and false.
            LogUtils.v("======release=====|" + progress + "|" + duration + "|" + isPageStarted);

        }
    }


    public void startCountDown(Activity act, long millisInFuture) {
        // A second call while a timer exists is ignored, even with a different duration; call
        // release first to restart.
        if (mTimer == null) {
            mTimer = new CountDownTimer(millisInFuture, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks while the activity is null or finishing are skipped and add no time,
                    // so duration can fall short of the real elapsed time.
                    if ((act != null && !act.isFinishing())) {
                        duration += 1000L;
                        LogUtils.v("======remainTime=====|" + duration);
                        doTimer(false);
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish adds its second and posts even if the activity has finished, since
                    // it has no activity check.
                    duration += 1000L;
                    LogUtils.v("======onFinish=====|" + duration);
                    doTimer(true);
                }

            };
            mTimer.start();
        }

    }


    private void doTimer(boolean isTimeOut) {
        // The page info is built fresh from the current fields on every post, passing null as the
        // third argument.
        IPageListener.PageInfo info = IPageListener.PageInfo.create(appkey, url, null, progress, paramExtend, duration);
        if (isTimeOut) {
            EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.timer,PageMessage.ErrorType.slow));
        } else {
            EventBus.getDefault().post(PageMessage.create(info, PageMessage.Type.timer));
        }
    }

}
