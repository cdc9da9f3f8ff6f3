/*
 * Shows a clickable tip strip that, ten seconds after inflation, slides right by animating its
 * content's left margin from 0 to the screen width minus twice the margin and 60dp. A ViewHandler
 * holds the view weakly and starts the animation when its delayed message arrives. A click, or
 * detaching from the window, removes that pending message. As a DxcFloatingWatcher, the strip lets
 * DxcFloatingLayer.show set its text and url, and a click hands that url to the Callback.
 */
package com.calsalia.app.maia.dxc.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.dxc.R;
import com.calsalia.app.maia.dxc.listener.DxcFloatingWatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;

public class DxcFloatingLongStripView extends FrameLayout implements DxcFloatingWatcher {

    /**
     * The one message code for the delayed slide, used when posting, removing and matching in
     * ViewHandler.
     */
    public static final int MESSAGE_WHAT = 1001;

    public ViewGroup mContentView;
    public TextView mTextView;

    public Callback mCallback;

    public int mScreenWidth;

    /**
     * Created in onFinishInflate. The no-argument Handler binds to the calling thread's looper, so
     * the delayed slide runs on the thread that inflated the view.
     */
    public ViewHandler mViewHandler;

    // 右边距，单位DP
    public int mMarginRightPx;

    // 动画是否在执行
    public boolean mIsAniming;
    // 是否要停止动画事件
    public boolean mCancelAnim;
    /**
     * Set through setUrl and passed unchanged to Callback.onClick.
     */
    public String mUrl;

    public static DxcFloatingLongStripView newInstance(Context context, int marginRightPx) {
        DxcFloatingLongStripView view = (DxcFloatingLongStripView) ViewUtils.newInstance(context, R.layout.maia_dxc_floating_long_strip_view);
        view.setMarginRightPx(marginRightPx);
        return view;
    }

    private void setMarginRightPx(int marginRightPx) {
        mMarginRightPx = marginRightPx;
    }

    public DxcFloatingLongStripView(Context context) {
        super(context);
    }

    public DxcFloatingLongStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mIsAniming and mCancelAnim change only through setAniming and setCancelAnim, and this class
     * itself never reads them.
     */
    public boolean isAniming() {
        return mIsAniming;
    }

    public boolean isCancelAnim() {
        return mCancelAnim;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending 10 s message so the slide does not start after the view has left the
        // window.
        mViewHandler.removeMessages(MESSAGE_WHAT);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mContentView = (ViewGroup) findViewById(R.id.ll_floating_content);
        mTextView = (TextView) findViewById(R.id.tv_floating_text);
        mScreenWidth = ScreenUtils.getScreenWidth();

        // The handler has to exist before the click listener and the delayed post below, since
        // both use it.
        mViewHandler = new ViewHandler(this);

        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (mCallback != null) {
                    mCallback.onClick(v, mUrl);
                }

                // After a click, the pending slide is cancelled, so a tapped strip does not slide
                // on its own.
                mViewHandler.removeMessages(MESSAGE_WHAT);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 10秒后开始收起动画
        mViewHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, 10 * 1000);
    }

    public void setAniming(boolean animing) {
        mIsAniming = animing;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setCancelAnim(boolean cancelAnim){
        mCancelAnim = cancelAnim;
    }

    /**
     * setText and setTips both write the same TextView, and setTips is the entry point that
     * DxcFloatingWatcher callers use.
     */
    public void setText(String location) {
        mTextView.setText(location);
    }

    @Override
    public void setTips(String tips) {
        mTextView.setText(tips);
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    public void startAnimator(){

        // With a 1080 px screen, a 48 px margin and density 3, the margin ends at 1080 - 96 - 180
        // = 804.
        ValueAnimator animator = ValueAnimator.ofInt(0, mScreenWidth - mMarginRightPx * 2 - ScreenUtils.dpToPxInt(60));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
                // 最终左边距
                layoutParams.leftMargin = (int) animation.getAnimatedValue();
                mContentView.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                if (mCallback != null) {
                    mCallback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallback != null) {
                    mCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public interface Callback {

        // 开始
        void onAnimationStart();

        // 结束
        void onAnimationEnd();

        /**
         * Receives the clicked view and the current mUrl, which is null if setUrl was never
         * called.
         */
        void onClick(View v, String url);

    }

    public static class ViewHandler extends Handler {

        /**
         * The weak reference keeps a pending message from holding the view in memory. Once the
         * view is collected, the message does nothing.
         */
        public WeakReference<DxcFloatingLongStripView> reference;

        public ViewHandler(DxcFloatingLongStripView view) {
            reference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            DxcFloatingLongStripView longStripView = reference.get();
            if (longStripView == null) {
                return;
            }
            // Only MESSAGE_WHAT starts the slide, and other message codes are ignored.
            if (msg.what == MESSAGE_WHAT) {
                longStripView.startAnimator();
            }
        }
    }
}
