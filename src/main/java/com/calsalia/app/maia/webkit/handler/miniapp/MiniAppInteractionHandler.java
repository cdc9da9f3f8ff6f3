/*
 * Carries out a web page's bridge requests for native UI: modal dialogs, toasts, loading
 * indicators and action sheets. The result goes back to the JavaScript function named in the
 * "callback" query parameter. handler() stores the message in mMessage and routes on its path.
 * Dialogs and popups are shown and hidden through MainThreadPostUtils, while parameter checks and
 * some callbacks run on the calling thread. The web view and fragment are held weakly; a lifecycle
 * observer set up in the constructor clears them and the popup manager on ON_DESTROY, after which
 * most operations return early. requestJsMethod reads mMessage, so handler() must have run before
 * any callback fires.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.view.dialog.ActionSheet;
import com.calsalia.app.maia.webkit.view.dialog.DialogMiniApp;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.calsalia.app.maia.webkit.view.popupwindow.PopupWindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 交互相关接口
 */
public class MiniAppInteractionHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "interaction";

    public static final String PATH_SHOW_TOAST = "/showToast";
    public static final String PATH_SHOW_LOADING = "/showLoading";
    public static final String PATH_HIDE_LOADING = "/hideLoading";
    public static final String PATH_SHOW_MODAL = "/showModal";
    public static final String PATH_SHOW_ACTION_SHEET = "/showActionSheet";
    public static final String PATH_HIDE_TOAST = "/hideToast";
    /**
     * Query key naming the page's JavaScript function that receives the result; when it is absent
     * or empty, requestJsMethod sends nothing.
     */
    public static final String PARAM_CALLBACK = "callback";
    public static final String PARAM_ALERT_TEXT = "alertText";
    public static final String PARAM_ITEM_COLOR = "itemColor";
    public static final String PARAM_ITEM_LIST = "itemList";
    public static final String PARAM_CALLBACK_CANCEL = "cancel";
    public static final String PARAM_CALLBACK_CONFIRM = "confirm";
    public static final String PARAM_CONFIRM_TEXT = "confirmText";
    public static final String PARAM_EDITABLE = "editable";
    public static final String PARAM_CONFIRM_COLOR = "confirmColor";
    public static final String PARAM_CANCEL_TEXT = "cancelText";
    public static final String PARAM_CANCEL_COLOR = "cancelColor";
    public static final String PARAM_SHOW_CANCEL = "showCancel";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_CONTENT = "content";
    /**
     * Shares the "content" key with PARAM_CONTENT: that constant reads the dialog body from the
     * request, this one writes the typed text into the modal's reply.
     */
    public static final String PARAM_CALLBACK_CONTENT = "content";
    public static final String PARAM_CALLBACK_ERR_MSG = "errMsg";
    public static final String PARAM_CALLBACK_TAP_INDEX = "tapIndex";
    //本组件只支持显示最大6个数据项
    public static final int MAX_ACTION_SHEET_ITEM_SIZE = 6;
    //消息对象
    public Message mMessage;

    public WeakReference<IMaiaWebView> mWebviewWeekReference;
    public WeakReference<Fragment> mFragmentWeakReference;
    public WebkitType mWebkitType;
    /**
     * Assigned on the main thread once the builder shows the dialog; showDialog dismisses it
     * before showing a new one, so at most one modal is tracked.
     */
    public DialogMiniApp mDialogMiniApp;
    public PopupWindowManager mPopupWindowManager;
    /**
     * Created on the main thread; showActionSheet dismisses it immediately before building a
     * replacement.
     */
    public ActionSheet mActionSheet;
    public String mAppkey;

    /**
     * The lifecycle owner is used right away to register the destroy observer, so it must be
     * non-null.
     */
    public MiniAppInteractionHandler(IMaiaWebView webView, Fragment fragment, String appkey, WebkitType webkitType, LifecycleOwner lifecycleOwner) {
        mWebviewWeekReference = new WeakReference<>(webView);
        mFragmentWeakReference = new WeakReference<>(fragment);
        mPopupWindowManager = PopupWindowManager.getInstance();
        mAppkey = appkey;
        mWebkitType = webkitType;
        setLifecycleEventObserver(lifecycleOwner);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;

        String path = mMessage.getPath();
        Map<String, String> param = mMessage.getQueryMap();
        switch (path) {
            case PATH_SHOW_MODAL:
                showModal(param);
                break;
            case PATH_SHOW_TOAST:
                showToast(param);
                break;
            case PATH_SHOW_LOADING:
                showLoading(param);
                break;
            case PATH_HIDE_LOADING:
                hideLoading();
                break;
            case PATH_SHOW_ACTION_SHEET:
                showActionSheet(param);
                break;
            case PATH_HIDE_TOAST:
                hideToast();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The "loading" key matches the type that showLoading passes to PopupWindowManager.show. The
     * manager is checked again inside the runnable because destroy() may clear it before the
     * posted task runs.
     */
    private void hideLoading() {
        if (mPopupWindowManager != null) {
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindowManager != null) {
                        mPopupWindowManager.dismiss("loading");
                    }
                }
            });
        }
    }

    /**
     * Same pattern as hideLoading, but for the popup that showToast registered under "toast".
     */
    private void hideToast() {
        if (mPopupWindowManager != null) {
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindowManager != null) {
                        mPopupWindowManager.dismiss("toast");
                    }
                }
            });
        }
    }

    /**
     * 显示ActionSheet
     */
    private void showActionSheet(Map<String, String> param) {
        // An empty parameter map or a vanished web view ends the call with no callback at all,
        // because a callback name cannot be read or delivered.
        if (CollectionUtils.isEmpty(param) || mWebviewWeekReference == null || mWebviewWeekReference.get() == null) return;

        // getItems returns null for a missing, empty or unparsable itemList, which is reported as
        // ARRAY_INVALID.
        JSONArray jsonArray = getItems(param.get(PARAM_ITEM_LIST));
        if (jsonArray == null) {
            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.ARRAY_INVALID);
            return;
        }

        // Only 1 to 6 items are accepted: "[]" (length 0) and a 7-item array both get
        // DATA_LENGTH_INVALID.
        if (jsonArray.length() > MAX_ACTION_SHEET_ITEM_SIZE || jsonArray.length() <= 0) {
            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DATA_LENGTH_INVALID);
            return;
        }

        Context context = mWebviewWeekReference.get().getContext();
        ActionSheet.ActionSheetBuilder builder = new ActionSheet.ActionSheetBuilder(context);
        //设置显示的items
        builder.setItems(jsonArray);
        String itemColor = param.get(PARAM_ITEM_COLOR);
        String alertText = param.get(PARAM_ALERT_TEXT);
        String callback = param.get(PARAM_CALLBACK);

        if (!TextUtils.isEmpty(itemColor)) {
            builder.setColor(itemColor);
        }
        if (!TextUtils.isEmpty(alertText)) {
            builder.setAlertText(alertText);
        }
        // Without a callback, item clicks get no listener. The cancel listener below is still set,
        // but requestJsMethod ignores its empty callback name.
        if (!TextUtils.isEmpty(callback)) {
            builder.setOnClickListener(new ActionSheetClickListener(callback));
        }
        // Reports dismissal without a selection as CANCEL with no payload.
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(@NonNull LongForDialog dialog) {
                requestJsMethod(callback, null, MiniAppInteractionStatus.CANCEL);
            }
        });
        // The old sheet is closed on the calling thread before the new one is built on the main
        // thread, so two sheets are not left open.
        if (mActionSheet != null) {
            mActionSheet.dismissImmediately();
        }
        // Builds and shows the sheet on the main thread, then hides the soft keyboard so it does
        // not cover the sheet.
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                mActionSheet = builder.create();
                mActionSheet.show();
                closeInputMethod();
            }
        });
    }

    /**
     * Uses the input service from the web view's context and the window token of the fragment's
     * view; returns if either weak reference has been cleared.
     */
    private void closeInputMethod() {
        if (mWebviewWeekReference == null || mFragmentWeakReference == null
                || mWebviewWeekReference.get() == null || mFragmentWeakReference.get() == null) return;
        InputMethodManager imm = (InputMethodManager) mWebviewWeekReference.get().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mFragmentWeakReference.get().getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns null instead of throwing: for null or empty text, and for malformed JSON, where the
     * parse error is only logged.
     */
    private JSONArray getItems(String items) {
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(items)) {
                jsonArray = new JSONArray(items);
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return jsonArray;
    }

    /**
     * 显示带有数据的Dialog
     */
    private void showDialog(Map<String, String> param) {
        // The defaults of "" only apply when the map is empty. When it has entries, a missing key
        // yields null from get().
        if (mWebviewWeekReference == null || mWebviewWeekReference.get() == null) return;
        Context context = mWebviewWeekReference.get().getContext();
        if (context == null) return;
        String title = "";
        String content = "";
        String showCancel = "";
        String cancelColor = "";
        String confirmText = "";
        String confirmColor = "";
        String cancelText = "";
        String callback = "";
        String editable = "";

        if (!CollectionUtils.isEmpty(param)) {
            title = param.get(PARAM_TITLE);
            content = param.get(PARAM_CONTENT);
            showCancel = param.get(PARAM_SHOW_CANCEL);
            cancelColor = param.get(PARAM_CANCEL_COLOR);
            confirmText = param.get(PARAM_CONFIRM_TEXT);
            confirmColor = param.get(PARAM_CONFIRM_COLOR);
            cancelText = param.get(PARAM_CANCEL_TEXT);
            callback = param.get(PARAM_CALLBACK);
            editable = param.get(PARAM_EDITABLE);
        }

        DialogMiniApp.Builder builder = new DialogMiniApp.Builder(context);
        // Checks for the key, not for a value: a present but empty confirmText still overrides the
        // builder's default label with "".
        if (param.containsKey(PARAM_CONFIRM_TEXT)) {
            builder.setConfirm(getMaxFourChars(confirmText));
        }
        if (param.containsKey(PARAM_CANCEL_TEXT)) {
            builder.setCancel(getMaxFourChars(cancelText));
        }
        if (param.containsKey(PARAM_EDITABLE)) {
            builder.setEditable(Boolean.parseBoolean(editable));
        }
        //对showCancel设置默认值
        if (TextUtils.isEmpty(showCancel)) {
            builder.setShowCancel(true);
        } else {
            // Boolean.parseBoolean is case-insensitive and treats anything else as false: "TRUE"
            // shows the cancel button, while "yes" or "1" hides it.
            builder.setShowCancel(Boolean.parseBoolean(showCancel));
        }

        // Utils.getColor returning Integer.MAX_VALUE is treated as "no usable colour", so the
        // builder keeps its default cancel colour.
        int cancelColorInt = Utils.getColor(cancelColor);
        if (cancelColorInt != Integer.MAX_VALUE) {
            builder.setCancelColor(cancelColorInt);
        }

        int confirmColorInt = Utils.getColor(confirmColor);
        if (confirmColorInt != Integer.MAX_VALUE) {
            builder.setConfirmColor(confirmColorInt);
        }

        builder
                .setTitle(title)
                .setContent(content);

        setClickCallback(builder, callback);

        // Dismisses the previous modal before posting the new one, so a second showModal replaces
        // the first rather than stacking on it.
        if (mDialogMiniApp != null) {
            mDialogMiniApp.getDialog().dismiss();
        }
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                mDialogMiniApp = builder.show();
            }
        });
    }

    /**
     * No listener is installed when the callback is empty. One params map is reused for every
     * click, and each click overwrites the confirm and cancel flags. When the input field is
     * shown, cancel sends an empty "content" and confirm sends the typed text.
     */
    private void setClickCallback(DialogMiniApp.Builder builder, String callback) {
        if (!TextUtils.isEmpty(callback)) {
            final Map<String, Object> params = new HashMap<String, Object>();
            builder.setClickListener(new DialogMiniApp.DialogClickListener() {
                @Override
                public void onClickCancel(boolean isContentShow) {
                    params.put(PARAM_CALLBACK_CONFIRM, false);
                    params.put(PARAM_CALLBACK_CANCEL, true);
                    if (isContentShow) {
                        params.put(PARAM_CALLBACK_CONTENT, "");
                    }
                    requestJsMethod(callback, params, MiniAppInteractionStatus.SUCCESS);
                }

                @Override
                public void onClickConfirm(boolean isContentShow, String content) {
                    params.put(PARAM_CALLBACK_CONFIRM, true);
                    params.put(PARAM_CALLBACK_CANCEL, false);
                    if (isContentShow) {
                        params.put(PARAM_CALLBACK_CONTENT, content);
                    }
                    requestJsMethod(callback, params, MiniAppInteractionStatus.SUCCESS);
                }
            });
        }
    }

    /**
     * 给confirmText、cancelText赋值，要求小于四个字符，大于这个的话则显示前四个字符
     */
    private String getMaxFourChars(String text) {
        // Truncates to the first four UTF-16 chars: "Confirm" becomes "Conf", while "OK", "" and
        // null come back unchanged.
        boolean valid = !TextUtils.isEmpty(text) && text.length() > 4;
        if (valid) {
            text = text.substring(0, 4);
        }
        return text;
    }

    private void showModal(Map<String, String> param) {
        showDialog(param);
    }

    /**
     * 显示提示弹框
     */
    private void showToast(Map<String, String> param) {
        showToast(param, "toast");
    }

    /**
     * 显示Loading弹框
     */
    private void showLoading(final Map<String, String> param) {
        showToast(param, "loading");
    }

    /**
     * Shared by toast and loading; type is the key PopupWindowManager stores the popup under,
     * which hideToast and hideLoading later dismiss. If either weak reference is gone, FAIL is
     * reported. An empty parameter map shows nothing and sends no callback.
     */
    private void showToast(final Map<String, String> param, final String type) {
        if (mWebviewWeekReference == null || mFragmentWeakReference == null
                || mWebviewWeekReference.get() == null || mFragmentWeakReference.get() == null) {
            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.FAIL);
            return;
        }
        if (!CollectionUtils.isEmpty(param)) {
            String duration = param.get("duration");
            // An absent duration passes. "0", "-5" and "abc" each give DURATION_INVALID and
            // nothing is shown; "1500" passes through to the popup inside param.
            if (!TextUtils.isEmpty(duration)) {
                try {
                    final long time = Long.parseLong(duration);
                    if (time <= 0) {
                        requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DURATION_INVALID);
                        return;
                    }
                } catch (NumberFormatException e) {
                    requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DURATION_INVALID);
                    return;
                }
            }
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked here because destroy() may clear these fields between posting and
                    // running.
                    if (mPopupWindowManager == null || mWebviewWeekReference == null || mFragmentWeakReference == null
                            || mWebviewWeekReference.get() == null || mFragmentWeakReference.get() == null) return;
                    mPopupWindowManager.show(
                            mWebviewWeekReference.get().getContext(),
                            mFragmentWeakReference.get(),
                            mAppkey,
                            param,
                            type);
                }
            });
            // SUCCESS is sent right after posting, so the page hears back before the popup is on
            // screen, and even if the posted task later returns early.
            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.SUCCESS);
        }
    }

    /**
     * 请求js
     */
    private void requestJsMethod(String callback, Map<String, Object> params, TypeStatus status) {
        // Does nothing when the web view is gone or the callback name is empty. Otherwise it
        // passes the status code, the message and the quickjs flag of mMessage, then logs the
        // message at error level, including for SUCCESS.
        if (mWebviewWeekReference == null) return;
        IMaiaWebView webView = mWebviewWeekReference.get();
        if (webView == null) return;
        if (!TextUtils.isEmpty(callback)) {
            BridgeUtil.requestJsMethod(
                    webView,
                    callback,
                    params,
                    status.status(),
                    status.message(),
                    mMessage.isInvokeFromQuickJs());
            LogUtils.e(status.message());
        }
    }

    /**
     * Only ON_DESTROY is acted on; every other lifecycle event is ignored.
     */
    private void setLifecycleEventObserver(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull @NotNull LifecycleOwner source, @NonNull @NotNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroy();
                }
            }
        });
    }

    /**
     * Tears down the shared PopupWindowManager instance and nulls the references, so pending
     * runnables and later calls hit their null checks.
     */
    private void destroy() {
        PopupWindowManager.getInstance().destroy();
        mFragmentWeakReference = null;
        mWebviewWeekReference = null;
        mPopupWindowManager = null;
    }

    /**
     * The clicked view's tag under maia_webkit_item_tag is sent back as tapIndex with SUCCESS. A
     * view with no tag counts as a cancel. The sheet is dismissed only after the callback is sent.
     */
    public class ActionSheetClickListener implements OnClickListener {
        public String callback;

        public ActionSheetClickListener(String callback) {
            this.callback = callback;
        }

        private void callback(View view) {
            Object tag = view.getTag(R.id.maia_webkit_item_tag);
            HashMap<String, Object> json = new HashMap<>();
            if (!TextUtils.isEmpty(callback)) {
                json.clear();
                //点击item
                if (tag != null) {
                    json.put(PARAM_CALLBACK_TAP_INDEX, tag);
                    requestJsMethod(callback, json, MiniAppInteractionStatus.SUCCESS);
                } else {
                    //取消
                    requestJsMethod(callback, json, MiniAppInteractionStatus.CANCEL);
                }
            }
        }

        @Override
        public void onClick(@NonNull @NotNull LongForDialog dialog, @NonNull @NotNull View view) {
            callback(view);
            dialog.dismiss();
        }
    }
}
