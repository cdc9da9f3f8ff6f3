/*
 * Serves the "fastApp" bridge paths that register or delete a push alias and push groups through
 * BridgeOffLineUtils, plus one path that reports the version of the cached unpacked package.
 * handler first requires the weakly held web view to be a View inside a live FragmentActivity;
 * handlerMessage then dispatches on the path. Missing or empty parameters are answered at once
 * with a FastAppStatus parameter error. Otherwise the operation runs, and one of the inner
 * listeners answers with SUCCESS or ERROR when it completes. mAppKey comes from the constructor
 * and notifyDataSetChanged and is read only by the version path; the other paths take appKey from
 * the query.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCache;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineDeleteDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineRegisterDeviceModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * js------alia------M推送别名
 * js------groups------M推送分组
 */
public class FastAppHandler implements IBridgehandler, IBridgehandlerRefresh {
    public static final String HANDLER_NAME = "fastApp";
    // 注册别名
    public static final String REGISTER_ALIAS = "/registerAlias";
    // 注册分组
    public static final String REGISTER_GROUPS = "/registerGroups";
    // 删除别名
    public static final String DELETE_ALIAS = "/deleteAlias";
    // 删除分组
    public static final String DELETE_GROUPS = "/deleteGroups";
    // 删除别名和分组
    public static final String DELETE_ALIAS_AND_GROUPS = "/deleteAliasAndGroups";
    // 删除所有分组
    public static final String DELETE_DELETE_ALL_GROUPS = "/deleteAllGroups";
    // 删除别名和所有分组
    public static final String DELETE_DELETE_ALIAS_AND_ALL_GROUPS = "/deleteAliasAndAllGroups";
    // 获取可以解压包版本号
    public static final String KEY_VERSION_CODE = "/versionCode";
    /**
     * Weak so a pending operation does not keep the web view alive; listeners read it again when
     * they reply.
     */
    public WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Key used to look up the cached package version; notifyDataSetChanged replaces it.
     */
    public String mAppKey;
    public Message mMessage;

    public FastAppHandler(IMaiaWebView webView, String appKey) {
        mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
    }


    /**
     * 解析groups里面的拼接参数,多个组为xx,xx,xx格式
     */
    private List<String> getQueryGroupsValue(Message message, String queryMapKey) {
        // Empty or missing values give an empty list, never null.
        String groups = getQueryParamValue(message, queryMapKey);
        if (TextUtils.isEmpty(groups)) {
            return new ArrayList<>();
        }
        // Empty pieces are dropped, so "a,,b" gives [a, b]. A value of "," splits into a
        // zero-length array, because String.split removes trailing empty strings, and the next
        // check turns that into an empty list.
        String[] split = groups.split(",");
        if (split.length <= 0) {
            return new ArrayList<>();
        }
        List<String> groupsList = new ArrayList<>();
        for (String tempGroup : split) {
            if (!TextUtils.isEmpty(tempGroup)) {
                groupsList.add(tempGroup);
            }
        }
        return groupsList;
    }

    private String getQueryParamValue(Message message, String key) {
        if (message == null) {
            return "";
        }
        Map<String, String> queryMap = message.getQueryMap();
        if (queryMap == null || queryMap.isEmpty()) {
            return "";
        }
        // May still be null when the key is absent; callers test with TextUtils.isEmpty, which
        // covers both null and "".
        return queryMap.get(key);
    }

    /**
     * Called only after handler has checked the message and the activity.
     */
    private boolean handlerMessage(Message message) {
        // Returns true for every known path, including those answered with a parameter error, and
        // false only for an unknown path.
        switch (message.getPath()) {
            case REGISTER_ALIAS:
                // Both appKey and alias are required; the first missing one is reported and
                // nothing is registered.
                String appKey = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(appKey)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                String alias = getQueryParamValue(message, "alias");
                if (TextUtils.isEmpty(alias)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_ALIAS_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                // The listener keeps this message so its reply goes to the callback of this
                // request.
                BridgeOffLineUtils.registerAlias(appKey, alias, new MaiaBridgeOffLineRegisterDeviceListener(message));
                break;

            case REGISTER_GROUPS:
                String tempAppKey = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                // Groups come as a comma-separated list; an empty result, as from "," or ",,", is
                // rejected with PARAM_GROUPS_ERROR.
                List<String> groups = getQueryGroupsValue(message, "groups");
                if (groups != null && groups.size() > 0) {
                    BridgeOffLineUtils.registerGroups(tempAppKey, groups, new MaiaBridgeOffLineRegisterDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                break;
            case DELETE_ALIAS:
                String tempAppKey1 = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey1)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                // Deleting the alias needs only appKey.
                BridgeOffLineUtils.deleteAlias(tempAppKey1, new MaiaBridgeOffLineDeleteDeviceListener(message));
                break;

            case DELETE_GROUPS:
                String tempAppKey2 = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey2)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                List<String> groups1 = getQueryGroupsValue(message, "groups");
                if (groups1 != null && groups1.size() > 0) {
                    BridgeOffLineUtils.deleteGroups(tempAppKey2, groups1, new MaiaBridgeOffLineDeleteDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                break;

            case DELETE_ALIAS_AND_GROUPS:
                String tempAppKey3 = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey3)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                // Unlike the all-groups paths, this one needs a non-empty groups list as well as
                // appKey.
                List<String> groups2 = getQueryGroupsValue(message, "groups");
                if (groups2 != null && groups2.size() > 0) {
                    BridgeOffLineUtils.deleteAliasAndGroups(tempAppKey3, groups2, new MaiaBridgeOffLineDeleteDeviceListener(message));
                } else {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_GROUPS_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                break;

            case DELETE_DELETE_ALL_GROUPS:
                String tempAppKey4 = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey4)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                // Removes every group for the key, so no groups parameter is read.
                BridgeOffLineUtils.deleteAllGroups(tempAppKey4, new MaiaBridgeOffLineDeleteDeviceListener(message));
                break;

            case DELETE_DELETE_ALIAS_AND_ALL_GROUPS:
                String tempAppKey5 = getQueryParamValue(message, "appKey");
                if (TextUtils.isEmpty(tempAppKey5)) {
                    BridgeUtil.jsCallBack(mWebViewReference.get(), message, FastAppStatus.PARAM_APP_KEY_ERROR, message.isInvokeFromQuickJs());
                    return true;
                }
                BridgeOffLineUtils.deleteAliasAndAllGroups(tempAppKey5, new MaiaBridgeOffLineDeleteDeviceListener(message));

                break;
            case KEY_VERSION_CODE:
                Map<String, Object> params = new HashMap<>();
                // 获取可以解压包版本
                String versionCode = BridgeOffLineCache.getTempHtmlVersion(mAppKey, String.valueOf(0));
                params.put("versionCode", versionCode);
                String callback = getQueryParamValue(message, "callback");
                // Answered directly through the query's callback with status 0, rather than
                // through jsCallBack as the other paths are.
                BridgeUtil.requestJsMethod(mWebViewReference.get(), callback, params, 0, "成功", message.isInvokeFromQuickJs());
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        this.mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }
        // instanceof is also false when the weak reference has been cleared, so a collected web
        // view returns false.
        if (mWebViewReference.get() instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity(((View) mWebViewReference.get()), FragmentActivity.class);
            // No operation starts for a page whose activity is missing or destroyed, and no reply
            // is sent.
            if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
                return false;
            }
            return handlerMessage(message);
        } else {
            return false;
        }
    }

    /**
     * 更新appKey
     */
    @Override
    public void notifyDataSetChanged(String appKey) {
        LogUtils.i("appKey : " + mAppKey + " => " + appKey);
        // Later version requests use the new key; requests already running keep their own query
        // parameters.
        mAppKey = appKey;
    }

    // 注册别名,注册分组监听
    public class MaiaBridgeOffLineRegisterDeviceListener implements BridgeOffLineRegisterDeviceCallback {
        /**
         * Shadows the outer mMessage, so each listener answers the request it was created for,
         * even if handler has since received another message.
         */
        public Message mMessage;

        public MaiaBridgeOffLineRegisterDeviceListener(Message message) {
            mMessage = message;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFail(Exception e) {
            // Reports ERROR with the exception text appended after a comma, so a failure with text
            // "timeout" gives the ERROR text, a comma and "timeout".
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(), FastAppStatus.ERROR.message() + "," + e.getMessage(), mMessage.isInvokeFromQuickJs());
        }

        @Override
        public void onSuccess(BridgeOffLineRegisterDeviceModel deviceModel) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS, mMessage.isInvokeFromQuickJs());
        }
    }

    // 删除别名,删除分组监听
    public class MaiaBridgeOffLineDeleteDeviceListener implements BridgeOffLineDeleteDeviceCallback {
        public Message mMessage;

        public MaiaBridgeOffLineDeleteDeviceListener(Message message) {
            mMessage = message;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFail(Exception e) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.ERROR.status(), FastAppStatus.ERROR.message() + "," + e.getMessage(), mMessage.isInvokeFromQuickJs());
        }

        @Override
        public void onSuccess(BridgeOffLineDeleteDeviceModel model) {
            BridgeUtil.jsCallBack(mWebViewReference.get(), mMessage, FastAppStatus.SUCCESS, mMessage.isInvokeFromQuickJs());
        }
    }
}
