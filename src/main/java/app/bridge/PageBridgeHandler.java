/*
 * Routes messages from web pages to native actions and sends answers back to the page. handler
 * reads the message path and the optional callback query parameter. It then runs the matching
 * step, such as navigation, MMKV reads and writes, permission checks, contacts or text-to-speech,
 * and replies through callJs. callJs wraps a non-null result as {"data": result} with a success
 * status and sends a fail status for null. The activity and web view come from soft references
 * that onStart sets, so before onStart no page is opened and no reply is sent.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.common.LogUtil;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.calsalia.app.maia.webkit.IPageBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.constants.WebConstant$Response;
import com.calsalia.app.yiguan.data.block.LoginBlock;
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo;
import com.calsalia.app.yiguan.data.response.ContactBean;
import com.calsalia.app.yiguan.data.response.JumpInfoBean;
import com.calsalia.app.yiguan.data.response.LoginUserInfo;
import com.calsalia.app.yiguan.data.response.RoleItemBean;
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.app.yiguan.utils.UtilsKt;
import com.calsalia.library.baselib.ext.CommExtKt;
import com.calsalia.library.baselib.ext.MmkvExtKt;

import app.util.CommonUtils2;
import app.voice.tts.TtsManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class PageBridgeHandler implements IPageBridgehandler {


    private static final String TAG = "h";

    /**
     * One shared handler. The web view and activity captured by onStart live on it, and
     * /isCurrentSchedule replies through it rather than through this.
     */
    public static final PageBridgeHandler INSTANCE = new PageBridgeHandler();

    public static PageBridgeHandler getInstance() {
        return INSTANCE;
    }



    /**
     * Soft references let the garbage collector reclaim the activity and web view under memory
     * pressure, so get() may return null and is checked before most uses.
     */
    public SoftReference<Activity> activity;
    public SoftReference<IMaiaWebView> webView;

    @Override
    public void onRegister(Activity activity, IMaiaWebView webView) {
    }

    @Override
    public void onStart(Activity activity, IMaiaWebView webView) {
        // Each onStart overwrites both references, so replies go to the most recently started
        // page. onStop and onUnRegister leave the references in place.
        this.activity = new SoftReference<>(activity);
        this.webView = new SoftReference<>(webView);
    }

    @Override
    public void onStop(Activity activity, IMaiaWebView webView) {

    }

    @Override
    public void onUnRegister(Activity activity, IMaiaWebView webView) {

    }

    @Override
    public void onResult(ResultMessage resultMessage) {

    }

    @Override
    public boolean handler(Message message) {
        // An exception from any branch is logged and turns into a false return. Otherwise every
        // path, including unknown ones, returns true.
        try {
            String path = message.getPath();
            LogUtil.d(TAG, "path: " + path);
            String callbackMethod = null;
            // callbackMethod stays null when the message has no query map. Branches that reply
            // then do nothing, because callJs returns early on an empty name.
            if(message.getQueryMap() != null) {
                callbackMethod = message.getQueryMap().get("callback");
            }
            LogUtil.d(TAG, "callbackMethod: " + callbackMethod);
            // Paths are matched exactly and in order. TextUtils.equals tolerates a null path,
            // which falls through to the final return true.
            if (TextUtils.equals(path, "/jumpAppHome")) {
                // 跳转APP首页
                if(activity != null && activity.get() != null) {
                    Intent intent = new Intent(activity.get(), MainActivity.class);
                    activity.get().startActivity(intent);
                }
                return true;
            }
            if (TextUtils.equals(path, "/jumpAppLogin")) {
                // 跳转登录页
                openLoginPage(callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/getProject")) {
                // 获取项目信息
                sendProjectInfo(callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/getToken")) {
                // 获取token
                sendAccessToken(callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/projectChanged")) {
                // 项目切换
                String paramProject = message.getQueryMap().get("project");
                LogUtil.d(TAG, "paramProject: " + paramProject);
                if(TextUtils.isEmpty(paramProject)) {
                    return true;
                }
                AssociatedProjectInfo projectInfo = GsonUtils.fromJson(paramProject, AssociatedProjectInfo.class);
                LoginBlock.INSTANCE.saveSelectProject(projectInfo);
                return true;
            }
            if (TextUtils.equals(path, "/isCurrentSchedule")) {
                // 首页当前的tab是否是日程
                if(TextUtils.isEmpty(callbackMethod)) {
                    return true;
                }
                // MMKV decodeBool yields false for a missing key. The page receives the text
                // "true" or "false", not a JSON boolean.
                boolean isSchedule = MmkvExtKt.getMmkv().decodeBool("IS_SCHEDULE_TAB");
                // Goes through INSTANCE, so the reply uses the singleton's web view reference.
                INSTANCE.callJs(callbackMethod, String.valueOf(isSchedule));
                return true;
            }
            if (TextUtils.equals(path, "/getReadContactsPermission")) {
                // 获取是否有通讯录权限
                if(StringUtils.isEmpty(callbackMethod)) {
                    return true;
                }
                if(activity != null && activity.get() != null) {
                    // Only reports the current READ_CONTACTS state as "true" or "false" text and
                    // never asks the user, unlike /getContacts. Without a live activity no reply
                    // is sent.
                    boolean isGranted = ContextCompat.checkSelfPermission(activity.get(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    callJs(callbackMethod, String.valueOf(isGranted));
                }
                return true;
            }
            if (TextUtils.equals(path, "/getContacts")) {
                // 获取手机通讯录信息
                sendContacts(callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/saveData")) {
                // 保存key value值
                saveData(message, callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/getData")) {
                // 读取key value值
                getData(message, callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/getUserInfo")) {
                // 获取当前登录用户信息
                if(StringUtils.isEmpty(callbackMethod)) {
                    return true;
                }
                // decodeParcelable returns the null default when nothing is stored, and callJs
                // then sends the fail status instead of data.
                callJs(callbackMethod, (LoginUserInfo) MmkvExtKt.getMmkv().decodeParcelable("user_login_info", LoginUserInfo.class, null));
                return true;
            }
            if (TextUtils.equals(path, "/getRoleInfo")) {
                // 获取当前选择的角色信息
                if(StringUtils.isEmpty(callbackMethod)) {
                    return true;
                }
                // Same pattern as /getUserInfo: a missing stored role leads to a fail reply.
                callJs(callbackMethod, (RoleItemBean) MmkvExtKt.getMmkv().decodeParcelable("select_role_info", RoleItemBean.class, null));
                return true;
            }
            if (TextUtils.equals(path, "/startPlayTTS")) {
                // 开始文字转语音
                startTextToSpeech(message, callbackMethod);
                return true;
            }
            if (TextUtils.equals(path, "/stopPlayTTS")) {
                // 停止文字转语音
                TtsManager.getInstance().pause();
                return true;
            }
            if (TextUtils.equals(path, "/openNewWeb")) {
                // 新开H5页面
                String jumpInfo = message.getQueryMap().get("jumpInfo");
                if(StringUtils.isEmpty(jumpInfo)) {
                    return true;
                }
                if(activity.get() == null) {
                    return true;
                }
                try {
                    JumpInfoBean info = GsonUtils.fromJson(jumpInfo, JumpInfoBean.class);
                    CommExtKt.jumpH5Page(activity.get(), info.getUrl(), info.isH5Title(), info.getTitle());
                } catch (Exception e) {
                    //ignore
                }

                return true;
            }

            // Unrecognised paths are still reported as handled.
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }


    @Override
    public void onPageUrl(IMaiaWebView webView, PageMessage pageMessage) {
    }

    @Override
    public void onPageStarted(IMaiaWebView webView, PageMessage pageMessage) {
    }

    @Override
    public void onPageProgress(IMaiaWebView webView, PageMessage pageMessage) {
    }

    @Override
    public void onPageTimer(IMaiaWebView webView, PageMessage pageMessage) {
    }

    @Override
    public void onPageFinished(IMaiaWebView webView, PageMessage pageMessage) {
    }

    @Override
    public void onPageError(IMaiaWebView webView, PageMessage pageMessage) {
    }

    /**
     * 持久化数据
     *
     * @param message        k-v对
     * @param callbackMethod 回调
     */
    public final void saveData(Message message, String callbackMethod) {
        // An empty key throws, the catch below logs it, and the page gets no reply. Values are
        // stored under a prefixed key, the same prefix getData reads: key "draft" becomes
        // "h5_key_pre_draft". The page receives the Boolean result of encode.
        try {
            String key = message.getQueryMap().get("key");
            String data = message.getQueryMap().get("value");
            if(TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("保存数据key不能为空");
            }
            boolean succ = MmkvExtKt.getMmkv().encode("h5_key_pre_" + key, data);
            if(StringUtils.isEmpty(callbackMethod)) {
                return;
            }

            callJs(callbackMethod, succ);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 读取数据
     *
     * @param message,        k-v对
     * @param callbackMethod 回调
     */
    public final void getData(Message message, String callbackMethod) {
        // Reads the entry that saveData wrote under "h5_key_pre_" + key. An empty key throws and
        // is logged, and no reply is sent.
        try {
            String key = message.getQueryMap().get("key");
            if(TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("读取数据key不能为空");
            }
            String data = MmkvExtKt.getMmkv().decodeString("h5_key_pre_" + key);
            if(StringUtils.isEmpty(callbackMethod)) {
                return;
            }

            Object result;
            try {
                // Stored text is sent as a parsed fastjson object when parsing succeeds, so
                // "{\"a\":1}" becomes {a:1}. An empty value becomes an empty object rather than a
                // fail reply.
                result = StringUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
            } catch (Exception parseError) {
                // If parsing throws, the raw string is sent unchanged.
                result = data;
            }
            callJs(callbackMethod, result);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 文字转语音
     */
    public final void startTextToSpeech(Message message, String callbackMethod) {
        // token, taskId and content come from the query, and empty content means nothing is
        // spoken. The callback name is handed to TtsManager.speak instead of being answered here.
        try {
            String token = message.getQueryMap().get("token");
            String taskId = message.getQueryMap().get("taskId");
            String content = message.getQueryMap().get("content");
            if(StringUtils.isEmpty(content)) {
                return;
            }
            TtsManager.getInstance().speak(token, taskId, content, callbackMethod);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

    }

    /**
     * 发送通讯录到H5
     *
     * @param callbackMethod 回调
     */
    public final void sendContacts(String callbackMethod) {
        // No callback, or no live FragmentActivity, means no work at all. The contact read runs on
        // an ExecutorUtils worker so the query stays off the UI thread. The reply is posted back
        // with runOnUiThread because callJs touches the web view.
        if(StringUtils.isEmpty(callbackMethod)) {
            return;
        }
        if (activity == null || activity.get() == null || !(activity.get() instanceof FragmentActivity)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this.activity.get(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ExecutorUtils.execute(() -> {
                List contacts = CommonUtils2.getContacts(activity.get());
                activity.get().runOnUiThread(() -> callJs(callbackMethod, contacts));
            });
        } else {
            // Without the permission, a request is made, and only grantAll reads contacts and
            // replies. granted, denied and deniedAlways are empty, so a refusal leaves the page
            // without any answer.
            PermissionProvider.getInstance().reqPermissions((FragmentActivity) activity.get(), new PermissionProvider.ReqPermissionsResult() {
                @Override
                public void granted(com.tbruyelle.rxpermissions3.Permission permission, int totalCount, int allowCount, int denyCount) {
                }

                @Override
                public void denied(com.tbruyelle.rxpermissions3.Permission permission, int totalCount, int allowCount, int denyCount) {

                }

                @Override
                public void grantAll() {
                    ExecutorUtils.execute(() -> {
                        List<ContactBean> contacts = CommonUtils2.getContacts(activity.get());
                        // ContactsReplyTask does the same work as the lambda in the
                        // already-granted branch above.
                        activity.get().runOnUiThread(new ContactsReplyTask(PageBridgeHandler.this, callbackMethod, contacts));
                    });
                }

                @Override
                public void deniedAlways(com.tbruyelle.rxpermissions3.Permission permission, int totalCount, int allowCount, int denyCount) {

                }
            }, Manifest.permission.READ_CONTACTS);
        }

    }

    /**
     * 打开登录页
     * @param callbackMethod 回调
     */
    public final void openLoginPage(String callbackMethod) {
        // The callback name travels to LoginByAuthCodeActivity in the extras under "callback".
        // NEW_TASK with CLEAR_TASK finishes the activities of the existing task, so the login
        // screen starts a fresh task.
        Bundle bundle = new Bundle();
        bundle.putString("callback", callbackMethod);
        if(activity == null || activity.get() == null) {
            return;
        }
        Intent intent = new Intent(activity.get(), LoginByAuthCodeActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.get().startActivity(intent);
    }

    /**
     * 发送accessToken给H5
     * @param callbackMethod 回调
     */
    public final void sendAccessToken(String callbackMethod) {
        // Logs only whether the token is empty, never its value. An empty token produces no reply
        // at all, not a fail status.
        String token = UtilsKt.getAccessToken();
        LogUtil.d(TAG, "accessToken empty: " + TextUtils.isEmpty(token) + ", callbackMethod: " + callbackMethod);
        if(!TextUtils.isEmpty(token)) {
            callJs(callbackMethod, token);
        }
    }

    /**
     * 发送项目信息给H5
     * @param callbackMethod 回调
     */
    public final void sendProjectInfo(String callbackMethod) {
        // 获取项目信息
        AssociatedProjectInfo projectInfo = LoginBlock.INSTANCE.getSelectProject();
        // With no selected project the page gets no reply.
        if(projectInfo != null) {
            LogUtil.d(TAG, "projectInfo: " + projectInfo.toString() + ", callbackMethod: " + callbackMethod);
            callJs(callbackMethod, projectInfo);
        }
    }

    /**
     * Drops the reply when the callback name is empty or the web view is gone. A null response
     * sends the fail status with no payload. Anything else is sent as {"data": response} with the
     * success status, so callJs("cb", "true") sends data "true".
     */
    public void callJs(String callbackMethod, Object response) {
        if(StringUtils.isEmpty(callbackMethod)) {
            return;
        }
        if(webView == null || webView.get() == null) {
            return;
        }
        if(response == null) {
            BridgeUtil.requestJsMethod(webView.get(), callbackMethod, null, WebConstant$Response.FAIL.getStatus(),
                    WebConstant$Response.FAIL.getMessage(), false);
        } else {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("data", response);
            BridgeUtil.requestJsMethod(webView.get(), callbackMethod, map, WebConstant$Response.SUCCESS.getStatus(),
                    WebConstant$Response.SUCCESS.getMessage(), false);
        }
    }
}
