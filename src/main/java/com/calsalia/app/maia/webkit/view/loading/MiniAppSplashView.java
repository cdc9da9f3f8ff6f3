/*
 * Builds the splash screen shown while a mini app starts: the app's icon, its name, an optional
 * error message, the orbiting loading indicator, and close and more buttons. It is created by
 * inflating a layout whose root is this class; onFinishInflate then binds the child views and
 * wires the two buttons. Callers set the app key, icon, name and tips, and drive the indicator
 * through startAnimation and stopAnimation. Closing stops the indicator, moves the mini app's task
 * to the back and reports the close together with the start type stored for the key.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MiniAppSplashView extends FrameLayout {
    public ImageView mIconView;
    public TextView mNameView;
    public MiniAppStartLoadingView mAppStartLoadingView;
    public TextView mErrorTipsView;
    public ImageView mMiniMore; //里面的更多按钮
    public ImageView mCloseView;
    /**
     * Key of the mini app being shown; the close handler reads it, so it should be set through
     * setAppKey before the user can tap close.
     */
    public String mAppKey;
    public setMiniMoreListener miniMoreListener;

    public MiniAppSplashView(Context context) {
        super(context);
    }

    public MiniAppSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MiniAppSplashView newInstance(ViewGroup parent) {
        // The cast only succeeds when the layout's root element is this class; otherwise it throws
        // ClassCastException.
        return (MiniAppSplashView) ViewUtils.newInstance(parent, R.layout.maia_webkit_mini_app_splash_layout);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mAppStartLoadingView = (MiniAppStartLoadingView) findViewById(R.id.maia_webkit_mini_app_splash_loading);
        mIconView = (ImageView) findViewById(R.id.maia_webkit_mini_app_splash_icon);
        mNameView = (TextView) findViewById(R.id.maia_webkit_mini_app_splash_name);
        mErrorTipsView = (TextView) findViewById(R.id.maia_webkit_mini_app_error);
        mMiniMore = (ImageView)findViewById(R.id.iv_mini_more);
        mCloseView = (ImageView)findViewById(R.id.iv_mini_close);
        // The error line starts hidden; INVISIBLE rather than GONE keeps its space, so the layout
        // does not shift when a message appears.
        mErrorTipsView.setVisibility(INVISIBLE);
        //点击事件
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the handler body, enter first
                // and exit last.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                stopAnimation();
                MiniAppPageManager.getInstance().moveTaskToBack();
                //mini_app_close
                String res = (String) MiniAppPageManager.getInstance().getAppMiniStartType().get(mAppKey);
                MiniAppStatistics.miniAppClose(mAppKey,"",res);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mMiniMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Tapping more does nothing until a listener has been set.
                if (miniMoreListener != null){
                    miniMoreListener.miniMoreListener();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }


    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }


    public void setErrorTips(String msg) {
        // A null or empty message hides the line instead of showing blank text.
        if (TextUtils.isEmpty(msg)) {
            mErrorTipsView.setVisibility(INVISIBLE);
        } else {
            mErrorTipsView.setVisibility(VISIBLE);
            mErrorTipsView.setText(msg);
        }
    }

    public void setIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            // With no URL, Glide is handed the default icon's resource name instead; the
            // placeholder below shows the same icon while the request loads.
            iconUrl = getResources().getResourceName(R.mipmap.mini_app_default_icon);
        }
        mIconView.setVisibility(VISIBLE);
        try {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(getContext())
                    .load(iconUrl)
                    .apply(requestOptions)
                    .placeholder(R.mipmap.mini_app_default_icon)
                    .into(mIconView);
        } catch (Exception e) {
            // Any exception while building or starting the request is only logged; the icon view
            // stays visible with whatever it already showed.
            LogUtils.e(e.getLocalizedMessage());
        }
    }

    public void setMiniMoreListener(setMiniMoreListener miniMoreListener){
        this.miniMoreListener = miniMoreListener;
    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mNameView.setText(name);
        } else {
            // A null or empty name clears any previous name rather than keeping it.
            mNameView.setText("");
        }
    }

    public void startAnimation() {
        mAppStartLoadingView.start();
    }

    public void stopAnimation() {
        // Pauses rather than cancels, so the dot stays at its current angle.
        mAppStartLoadingView.pause();
    }

    public interface setMiniMoreListener{
        void miniMoreListener();
    }

}
