/*
 * Wraps a full-screen translucent Dialog whose root is a dimmed FrameLayout holding one content
 * view placed by gravity. The builder gathers options, and the constructor does all layout and
 * listener wiring at once. Taps on the dim area cancel the dialog when it is cancelable, and a
 * cancel fires OnCancelListener. Every descendant of the content with an id or the item tag gets a
 * click handler that calls OnClickListener, or dismisses the dialog when no listener is set.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;

/**
 * 通用弹框：内容View按 gravity 摆放在半透明遮罩上，内容中带id（或item tag）的View点击回调 OnClickListener
 */
public class LongForDialog {

    public Dialog mDialog;
    public Builder mBuilder;

    public LongForDialog(Builder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        // An alpha of 0x66 gives roughly 40% black behind the content.
        root.setBackgroundColor(0x66000000);
        // Precondition: setContentHolder must have been called before create, since getView is
        // called on the holder directly.
        View content = builder.holder.getView();
        if (builder.contentBackgroundResource != 0) {
            content.setBackgroundResource(builder.contentBackgroundResource);
        }
        // Making the content clickable consumes taps on it, so they do not reach the root's
        // listener and cancel the dialog.
        content.setClickable(true);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity));
        root.setOnClickListener(v -> {
            if (builder.cancelable) {
                mDialog.cancel();
            }
        });
        mDialog.setContentView(root);
        mDialog.setCancelable(builder.cancelable);
        // A cancel from a dim-area tap and a cancel from the back key both arrive here.
        mDialog.setOnCancelListener(d -> {
            if (builder.onCancelListener != null) {
                builder.onCancelListener.onCancel(LongForDialog.this);
            }
        });
        if (content instanceof ViewGroup) {
            // Only children are scanned, so the content view itself never receives this handler.
            assignClickListener((ViewGroup) content);
        }
    }

    /**
     * Walks the view tree depth-first and replaces any existing click listener on a matching view.
     * mBuilder.onClickListener is read at click time, not at wiring time.
     */
    private void assignClickListener(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() != View.NO_ID || child.getTag(R.id.maia_webkit_item_tag) != null) {
                child.setOnClickListener(v -> {
                    if (mBuilder.onClickListener != null) {
                        mBuilder.onClickListener.onClick(LongForDialog.this, v);
                    } else {
                        dismiss();
                    }
                });
            }
            if (child instanceof ViewGroup) {
                assignClickListener((ViewGroup) child);
            }
        }
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void show() {
        mDialog.show();
    }

    /**
     * The guard makes a call on a hidden dialog a no-op.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {
        public Context context;
        public ViewHolder holder;
        public boolean cancelable = true;
        public boolean expanded = false;
        public int gravity = Gravity.BOTTOM;
        /**
         * 0 keeps whatever background the content view already has.
         */
        public int contentBackgroundResource = 0;
        public OnClickListener onClickListener;
        public OnCancelListener onCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentHolder(ViewHolder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setContentBackgroundResource(int resource) {
            this.contentBackgroundResource = resource;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public LongForDialog create() {
            return new LongForDialog(this);
        }
    }
}
