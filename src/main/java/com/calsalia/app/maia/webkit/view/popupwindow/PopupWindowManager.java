/*
 * Shows a full-screen popup window used as a toast or a loading indicator, configured by a
 * string-keyed parameter map. Either show method builds the popup once, records the requested
 * type, and then setContentView fills the shared layout. Toasts get a built-in or custom icon, a
 * title cut to eight characters and a countdown that dismisses them; the loading type gets a
 * spinning icon and no countdown. The Activity variant shows the window before filling it, while
 * the Fragment variant fills it first and then shows it over the decor view or over the fragment
 * view, depending on the mask parameter. dismiss(type) closes only when the recorded type matches,
 * and destroy drops the window so the next show rebuilds it.
 */
package com.calsalia.app.maia.webkit.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.io.File;
import java.util.Map;

public class PopupWindowManager {
    //传入的icon参数:none有标题、无图标;success有标题、有图标;error有标题、有图标;loading有标题、有图标;none无标题、无图标
    public static final String ICON_ERROR = "error";

    public static final String ICON_LOADING = "loading";

    public static final String ICON_NONE = "none";

    public static final String ICON_SUCCESS = "success";

    public static final String PARAM_DURATION = "duration";

    public static final String PARAM_ICON = "icon";

    public static final String PARAM_IMAGE = "image";

    public static final String PARAM_MASK = "mask";

    public static final int POP_HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;

    public static final int POP_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;

    public static final String TYPE_LOADING = "loading";

    public static final String TYPE_TOAST = "toast";

    public static final int MAX_CHARS_COUNT = 8;

    /**
     * Null until the first show and again after destroy; the same window and content view are
     * reused and reconfigured by every later show.
     */
    public PopupWindow mPopupWindow;

    /**
     * The one pending auto-dismiss timer, replaced by each toast and cancelled whenever the window
     * is dismissed.
     */
    public ToastCountDown mToastCountDown;

    /**
     * Type passed to the most recent show call; dismiss(type) compares against it, and while it is
     * still empty a dismiss with a non-empty type does nothing.
     */
    public String showingType = "";


    /**
     * Returns a new manager on every call, so the popup, timer and showing type belong to
     * whichever object the caller keeps.
     */
    public static PopupWindowManager getInstance() {
        return new PopupWindowManager();
    }

    /**
     * A missing or empty mask gives false; otherwise Boolean.parseBoolean applies, so only "true"
     * in any letter case enables the mask and values such as "1" or "yes" give false.
     */
    private boolean getMask(Map<String, String> params) {
        String mask = params.get(PARAM_MASK);
        if (TextUtils.isEmpty(params.get(PARAM_MASK))) {
            return false;
        }
        return Boolean.parseBoolean(mask);
    }

    private String getShowingType() {
        return showingType;
    }

    /**
     * Empty, "success" and any unrecognised icon value all fall back to the success image; "none"
     * never reaches here because that branch hides the image.
     */
    private int getToastImage(String icon) {
        int icon2Draw = R.drawable.maia_webkit_toast_succ;
        if (TextUtils.isEmpty(icon) || TextUtils.equals(ICON_SUCCESS, icon)) {
            icon2Draw = R.drawable.maia_webkit_toast_succ;
        } else if (TextUtils.equals(ICON_ERROR, icon)) {
            icon2Draw = R.drawable.maia_webkit_toast_error;
        } else if (TextUtils.equals(ICON_LOADING, icon)) {
            icon2Draw = R.drawable.maia_webkit_loading_icon;
        }
        return icon2Draw;
    }

    /**
     * The layout is inflated without a parent and wrapped only on the first call; later calls keep
     * the existing window and whatever state its views were left in.
     */
    private void init(Context context) {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_popup_window, null, false);
            mPopupWindow = init(contentView, POP_WIDTH, POP_HEIGHT);
        }
    }

    private boolean isNetImageUrl(String image) {
        if (TextUtils.isEmpty(image)) {
            return false;
        }
        return image.startsWith("http") || image.startsWith("https");
    }

    /**
     * The window starts neither touchable nor focusable, so touches pass through to the page below
     * until setPopupWindowMask makes it touchable.
     */
    private PopupWindow init(View view, int width, int height) {
        PopupWindow pop = new PopupWindow(view, width, height);
        pop.setOutsideTouchable(false);
        pop.setFocusable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pop.setElevation(0);
        }
        pop.setTouchable(false);
        return pop;
    }

    /**
     * Rewrites the shared views on every show: the type decides the icon, animation and timer, and
     * the title step at the end runs for every type.
     */
    private void setContentView(Context context, Map<String, String> params, String type, String appId) {
        View contentView = mPopupWindow.getContentView();
        ImageView toastImageView = contentView.findViewById(R.id.toast_image_view);
        TextView toastContent = contentView.findViewById(R.id.toast_content);
        LinearLayout toastLayout = contentView.findViewById(R.id.toast_layout);
        String content = "";
        String icon = "";
        if (!CollectionUtils.isEmpty(params)) {
            content = params.get("title");
            icon = params.get(PARAM_ICON);
        }
        if (TextUtils.equals(TYPE_TOAST, type)) {
            String image = params.get(PARAM_IMAGE);
            // Icon "none" gives a box that wraps its text with padding and lets the title span
            // several lines; any other icon gives a fixed square with an image and a one-line
            // title.
            if (TextUtils.equals(icon, ICON_NONE)) {
                //无标题、无图标的设置
                setToastSizeWrap(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_padding));
                toastImageView.setVisibility(View.GONE);
                toastContent.setSingleLine(false);
            } else {
                //有标题、有图标的设置
                setToastSize(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_size));
                toastImageView.setVisibility(View.VISIBLE);
                toastContent.setSingleLine(true);
                if (TextUtils.isEmpty(image)) {
                    toastImageView.setImageResource(getToastImage(icon));
                } else {
                    // A web image address is loaded as given; a local custom image path is resolved
                    // against the mini app's root folder; without that folder the placeholder image
                    // is shown instead.
                    File miniAppRootFile = MiniAppUtils.getMiniAppRootFile(appId);
                    if (isNetImageUrl(image)) {
                        ImageLoader.getInstance().showImage(context, toastImageView, image, R.mipmap.maia_webkit_mini_no_pic);
                    } else if (miniAppRootFile != null) {
                        String miniAppRoot = miniAppRootFile.getAbsolutePath();
                        image = miniAppRoot + "/" + image;
                        ImageLoader.getInstance().showImage(context, toastImageView, image, R.mipmap.maia_webkit_mini_no_pic);
                    } else {
                        toastImageView.setImageResource(R.mipmap.maia_webkit_mini_no_pic);
                    }
                }
            }
            // Only the built-in loading image spins; a custom image, or any other toast icon,
            // clears a spin left over from an earlier show.
            if (TextUtils.equals(icon, ICON_LOADING) && TextUtils.isEmpty(image)) {
                startCircleAnim(context, toastImageView);
            } else {
                stopCircleAnim(toastImageView);
            }
            // Each toast restarts the auto-dismiss timer from its own duration parameter.
            setCountDown(params.get(PARAM_DURATION));
        } else if (TextUtils.equals(TYPE_LOADING, type)) {
            setToastSize(toastLayout, (int) context.getResources().getDimension(R.dimen.maia_webkit_toast_size));
            toastImageView.setVisibility(View.VISIBLE);
            toastImageView.setImageResource(R.drawable.maia_webkit_loading_icon);
            startCircleAnim(context, toastImageView);
        } else {
            // An unknown type closes the window and cancels the timer; the title step below still
            // writes to the now hidden views.
            dismiss();
            LogUtils.e("传入未知的toast类型：" + type);
        }
        if (TextUtils.isEmpty(content)) {
            toastContent.setVisibility(View.GONE);
        } else {
            // The title is cut unless the icon is "none": "Upload finished" becomes "Upload f".
            // The count is in Java chars, not in displayed glyphs.
            if (!TextUtils.equals("none", icon) && content.length() > MAX_CHARS_COUNT) {
                content = content.substring(0, MAX_CHARS_COUNT);
            }
            toastContent.setVisibility(View.VISIBLE);
            toastContent.setText(content);
        }
    }

    /**
     * Duration in milliseconds: "3000" gives 3000, while empty text, "abc" (logged), "0" or "-5"
     * all fall back to 1500. Cancelling the old timer first stops an earlier toast's timer from
     * closing this toast early.
     */
    private void setCountDown(String duration) {
        long millisToDismiss = 1500L;
        if (!TextUtils.isEmpty(duration)) {
            try {
                millisToDismiss = Long.parseLong(duration);
            } catch (NumberFormatException e) {
                LogUtils.e(e);
            }
        }
        if (millisToDismiss <= 0) {
            millisToDismiss = 1500L;
        }
        if (mToastCountDown != null) {
            mToastCountDown.cancel();
        }
        // The tick interval equals the total time, so the timer only matters through onFinish.
        mToastCountDown = new ToastCountDown(millisToDismiss, millisToDismiss);
        mToastCountDown.start();
    }

    /**
     * A touchable window consumes touches, which blocks the page underneath while the toast is
     * shown; update applies the change to a window that is already showing.
     */
    private void setPopupWindowMask(boolean mask) {
        mPopupWindow.setTouchable(mask);
        mPopupWindow.update();
    }

    private void setShowingType(String showingType) {
        this.showingType = showingType;
    }

    /**
     * Fixed square of the given size with padding cleared, undoing what setToastSizeWrap applies
     * for the "none" icon.
     */
    private void setToastSize(LinearLayout toastLayout, int size) {
        ViewGroup.LayoutParams params = toastLayout.getLayoutParams();
        params.width = size;
        params.height = size;
        toastLayout.setLayoutParams(params);
        toastLayout.setPadding(0, 0, 0, 0);
    }

    private void setToastSizeWrap(LinearLayout toastLayout, int padding) {
        ViewGroup.LayoutParams params = toastLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        toastLayout.setLayoutParams(params);
        toastLayout.setPadding(padding, padding, padding, padding);
    }

    /**
     * Both cases centre the popup; the anchor decides which window it is attached to, either the
     * activity decor view when masked or the fragment's own view otherwise.
     */
    private void showToastByMask(boolean mask, Fragment fragment) {
        if (mask) {
            mPopupWindow.showAtLocation(fragment.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            mPopupWindow.showAtLocation(fragment.getView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A new rotation starts only if the image has no animation or one that has not started, so
     * repeated loading shows do not restart a spin that is already running; the linear
     * interpolator keeps the speed constant.
     */
    private void startCircleAnim(Context context, ImageView imageView) {
        if (imageView.getAnimation() == null || (imageView.getAnimation() != null && !imageView.getAnimation().hasStarted())) {
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.maia_webkit_toast_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            imageView.setAnimation(operatingAnim);
            operatingAnim.start();
        }
    }

    private void stopCircleAnim(ImageView imageView) {
        if (imageView.getAnimation() != null) {
            imageView.clearAnimation();
        }
    }

    /**
     * Does nothing if no window exists; otherwise closes it and drops it, so the next show
     * inflates a fresh layout.
     */
    public void destroy() {
        if (mPopupWindow != null) {
            dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * For example, a toast timer calling dismiss("toast") after a loading popup was shown leaves
     * the loading popup open.
     */
    public void dismiss(String type) {
        if (mPopupWindow != null && TextUtils.equals(getShowingType(), type)) {
            dismiss();
        }
    }

    /**
     * Expects the window to exist; callers reach it only after init or after a null check.
     */
    private void dismiss() {
        mPopupWindow.dismiss();
        if (mToastCountDown != null) {
            mToastCountDown.cancel();
            mToastCountDown = null;
        }
    }

    /**
     * A listener set before the first show is ignored because no window exists yet, and destroy
     * discards it with the window.
     */
    public void setPopDismissListener(PopupWindow.OnDismissListener mOnDismissListener) {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.setOnDismissListener(mOnDismissListener);
    }

    /**
     * Inner class, so onFinish calls the enclosing manager's dismiss(TYPE_TOAST) and cannot close
     * a popup of another type.
     */
    public class ToastCountDown extends CountDownTimer {

        public ToastCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            dismiss(TYPE_TOAST);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Shows at the decor view only if the window is not already showing, so repeated calls just
     * refresh the content; the mask parameter is not read here, so touchability stays as it was
     * last set.
     */
    public void show(Activity activity, String appId, Map<String, String> params, String type) {
        init(activity);
        if (!mPopupWindow.isShowing()) {
            //用于兼容Activity
            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        setShowingType(type);
        setContentView(activity, params, type, appId);
    }

    /**
     * Fills the content before showing; an unknown type has already dismissed the window in
     * setContentView and returns here without showing it.
     */
    public void show(Context context, Fragment fragment, String appId, Map<String, String> params, String type) {
        init(context);
        setShowingType(type);
        setContentView(context, params, type, appId);
        if (!TextUtils.equals(TYPE_TOAST, type) && !TextUtils.equals(TYPE_LOADING, type)) {
            return;
        }
        // Touchability is set before showing, so the first frame already blocks or passes touches
        // as requested.
        boolean mask = getMask(params);
        setPopupWindowMask(mask);
        showToastByMask(mask, fragment);
    }
}
