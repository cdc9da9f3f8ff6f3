/*
 * Shows an empty or failed-load state with an optional image and a text, and calls a refresh
 * listener when tapped. It must be inflated from its layout, as newInstance does, because
 * onFinishInflate looks up the child views. The setters only store values, and show() applies
 * them.
 */
package com.calsalia.app.maia.webkit.view.tipsview.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 对应 TipsType.EMPTY
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
@NBSInstrumented
public class CommonEmptyView extends LinearLayout {

    public ImageView mEmptyImageView;
    public TextView mEmptyTextView;
    /**
     * 0 means no image; show() then hides the image view.
     */
    public int mImageResid;
    public String mText = "数据获取失败，点击重试";
    public OnEmptyRefreshListener mRefreshListener;

    public interface OnEmptyRefreshListener {
        void onRefresh();
    }

    public CommonEmptyView(Context context) {
        super(context);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The string is resolved now, not when show() runs.
     */
    public void setText(int ResId) {
        mText = StringUtils.getString(ResId);
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImage(int imageResid) {
        mImageResid = imageResid;
    }

    public void setOnRefreshListener(OnEmptyRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void dismiss() {
        mEmptyImageView.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    public void show() {
        // An empty or null text hides the text view rather than showing a blank line.
        if (TextUtils.isEmpty(mText)) {
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(mText);
        }

        if (mImageResid == 0) {
            mEmptyImageView.setVisibility(GONE);
        } else {
            mEmptyImageView.setVisibility(VISIBLE);
            // The resource is decoded to a bitmap using the application's resources, not this
            // view's context.
            mEmptyImageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeResource(GlobalConfig.getApplication().getResources(), mImageResid));
        }
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the layout's children exist, so findViewById can find them. show() and
        // dismiss() need these fields, so the view has to come from inflation.
        initView();
        initListener();
    }

    private void initView() {
        mEmptyTextView = findViewById(R.id.empty_view_text);
        mEmptyImageView = findViewById(R.id.empty_view_image);
        // The text view shows the default or already-set text at once, while the image waits for
        // show().
        mEmptyTextView.setText(mText);
        mEmptyImageView.setVisibility(View.GONE);
    }

    private void initListener() {
        setOnClickListener(view -> {
            // Without a listener a tap does nothing and the view stays visible. With one, the
            // refresh runs first and then dismiss() hides the whole view.
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
                dismiss();
            }
        });
    }

    public static CommonEmptyView newInstance(Context context) {
        CommonEmptyView tipView = (CommonEmptyView) ViewUtils.newInstance(context, R.layout.maia_webkit_tip_empty_view);
        return tipView;
    }

    public static CommonEmptyView newInstance(ViewGroup parent) {
        CommonEmptyView tipView = (CommonEmptyView) ViewUtils.newInstance(parent, R.layout.maia_webkit_tip_empty_view);
        return tipView;
    }
}
