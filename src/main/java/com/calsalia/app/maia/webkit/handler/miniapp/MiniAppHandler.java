/*
 * Serves the "miniApp" bridge paths: page data, app info, current pages, lifecycle notification,
 * custom menu items, and update check and apply. The handler method stores the message and its
 * query map in the mMessage and queryMap fields, and every path method reads those fields, so they
 * must be set before dispatch. Most paths reply to the JS function named by the query's "callback"
 * parameter through BridgeUtil.requestJsMethod, with code 1000 for an unsupported mode, 1001 for
 * bad input or a trial version, and 0 for success. The mode is checked in one of two ways: the
 * update paths use webkitType, and the others parse miniAppUrl. The update check may reply later
 * from the main thread, after resource unpacking finishes.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.IMiniAppCallBack;
import com.calsalia.app.maia.webkit.mini.MiniAppManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.QuickJSUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小程序handler
 */
public class MiniAppHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "miniApp";
    public static final String ON_LOAD = "/onLoad";
    public static final String SET_DATA = "/setData";
    public static final String GET_APP = "/getApp";
    public static final String GET_CURRENT_PAGES = "/getCurrentPages";
    //设置自定义mini-app的更多栏按钮
    public static final String CONFIG = "/config";
    //更新小程序资源
    public static final String APPLY_UPDATE = "/applyUpdate";
    //检查小程序更新
    public static final String CHECK_FOR_UPDATE= "/checkForUpdate";


    /**
     * Parsed by BridgeLocalOfflineModel on each data, app, pages and lifecycle request to confirm
     * the container is in mini app mode.
     */
    public String miniAppUrl;
    /**
     * Key for MiniAppCache versions, the unpacking flag map and the QuickJS context of this mini
     * app.
     */
    public String mAppKey;
    /**
     * Weak references, so this handler does not keep the web view, activity or fragment alive;
     * each call to get may return null.
     */
    public WeakReference<IMaiaWebView> mWebViewWeakReference;
    public WeakReference<FragmentActivity> activityReference;
    public WeakReference<JsBridgeFragment> mJsFragmentWeakReference;
    /**
     * Receives the parsed custom menu items from miniConfig; when it is null, those items are
     * dropped.
     */
    public IMiniAppCallBack mMiniAppCallBack;
    /**
     * Shared with the path methods and overwritten by every call to handler; the delayed update
     * check restores the values it captured before replying.
     */
    public Message mMessage;
    /**
     * Only MINI_APP allows checkForUpdate and applyUpdate; any other type gets code 1000.
     */
    public WebkitType webkitType;
    public Map<String, String> queryMap;

    public MiniAppHandler(IMaiaWebView maiaWebView,
                          FragmentActivity activity,
                          JsBridgeFragment fragment,
                          String miniAppUrl,
                          String appKey,
                          WebkitType webkitType,
                          IMiniAppCallBack callBack) {
        mWebViewWeakReference = new WeakReference<>(maiaWebView);
        activityReference = new WeakReference<>(activity);
        mJsFragmentWeakReference = new WeakReference<>(fragment);
        this.miniAppUrl = miniAppUrl;
        mMiniAppCallBack = callBack;
        this.mAppKey = appKey;
        this.webkitType = webkitType;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        queryMap = message.getQueryMap();

        // Returning before dispatch means no path runs and no callback is sent when the query is
        // missing or empty.
        if (queryMap == null || queryMap.isEmpty()) {
            return false;
        }
        String path = message.getPath();
        switch (path) {
            case CONFIG:
                miniConfig();
                break;

            case SET_DATA:
                setMiniData();
                break;

            case GET_APP:
                getMiniApp();
                break;

            case GET_CURRENT_PAGES:
                getMiniCurrentPages();
                break;

            case ON_LOAD:
                callbackPageLifeCycle();
                break;

            case CHECK_FOR_UPDATE:
                checkForMiniAppUpdate();
                break;

            case APPLY_UPDATE:
                applyMiniAppUpdate();
                break;

            default:
                return false;
        }

        // True for every recognised path, even when the path method reported an error to JS or
        // returned without replying.
        return true;
    }

    /**
     * 应用更新小程序
     * 1.正式版 直接重启完成更新，不需要修改包资源。
     * 2.体验版 无版本概念，不做处理
     */
    private void applyMiniAppUpdate() {
        if(activityReference==null){
            return;
        }
        if (webkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        int versionType = MiniAppCache.getVersionType(mAppKey,0);
        // Only version type 0 can be updated; any other value is answered with code 1001 and no
        // reset happens.
        if(versionType!=0){//不是生产版不支持更新
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001, "体验版没有版本概念，无需更新", mMessage.isInvokeFromQuickJs());
            return;
        }
        // The success reply is requested first, and the mini app is reset after it.
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), mMessage.isInvokeFromQuickJs());
        MiniAppPageManager.getInstance().resetMiniApp(activityReference.get());
    }


    /**
     * 回传页面的生命周期
     */
    private void callbackPageLifeCycle() {
        //如果不是MINI模式 直接返回异常
        final BridgeLocalOfflineModel result = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (result == null || result.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        //回传给小程序 onLoad生命周期
        if(activityReference.get()!=null && activityReference.get() instanceof BaseMiniAppActivity){
            MiniAppArgument miniAppArgument =  ((BaseMiniAppActivity) activityReference.get()).getMiniAppArgument();
            if(miniAppArgument==null){
                miniAppArgument = new MiniAppArgument();
            }
            String onLoadOptions = "";
            // Launch options are passed only to the page that was launched. For example, launch
            // path "pages/index" with query {id:1} and fragment path "pages/index" give the JSON
            // of that query; a different path or an empty query gives "".
            if(mJsFragmentWeakReference.get() != null && TextUtils.equals(miniAppArgument.path, mJsFragmentWeakReference.get().getPath()) && !CollectionUtils.isEmpty(miniAppArgument.query)){
                onLoadOptions = JsonUtils.toJson(miniAppArgument.query);
            }
            // LOAD is requested before SHOW, so the page receives onLoad with its options ahead of
            // onShow.
            MiniAppPageLifeCycle.LOAD.requestMiniAppPageMethod(mWebViewWeakReference.get(), onLoadOptions);
            MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebViewWeakReference.get());
            LogUtils.d("lifecycle.log PageLifeCycle from H5");
        }

    }

    /**
     * 检查小程序更新
     */
    private void checkForMiniAppUpdate() {
        if(activityReference==null){
            return;
        }

        if (webkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }

        //在服务器检查更新，正在解压小程序资源，等待解压完成后再进行版本比对
        Boolean isUnZipping = MiniAppManager.sMiniAppUnpackMap.get(mAppKey);
        if (isUnZipping != null && isUnZipping) {
            // Captured now because, by the time the wait ends, handler may have stored a newer
            // message and query map in the shared fields.
            final Map<String, String> askQueryMap = queryMap;
            final Message askMessage = mMessage;
            //异步阻塞线程等待小程序资源解压完成
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Boolean isUnZipping;
                    do{
                        isUnZipping = MiniAppManager.sMiniAppUnpackMap.get(mAppKey);
                        if (isUnZipping != null && isUnZipping) {
                            try {
                                // 小程序资源在解压中，延时200毫秒后继续判断是否解压完成
                                Thread.sleep( 200);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }while (isUnZipping != null && isUnZipping);
                    //主线程进行比对
                    MainThreadPostUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            queryMap = askQueryMap;
                            mMessage = askMessage;
                            callbackCheckUpdate();
                        }
                    });
                }
            });
        } else {
            callbackCheckUpdate();
        }
    }


    /**
     * 获取正在显示的fragment，多个显示中的fragment只取第一个，一般不会出现
     */
    private Fragment getShowFragment(BaseMiniAppActivity activity) {
        // A destroyed activity yields no fragment, so its page is left out of the current pages
        // list.
        if(ActivityUtils.isActivityDestroyed(activity)){
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment showFragment = null;
        if(fragments.isEmpty()){
            return null;
        }
        // Takes the first visible fragment in the fragment manager's order; the break stops the
        // scan there.
        for (int i=0;i<fragments.size();i++){
            Fragment fragment = fragments.get(i);
            if(fragment!=null && fragment.isVisible()){
                if(showFragment==null){
                    showFragment = fragment;
                    break;
                }
            }
        }
        return showFragment;
    }

    /**
     * 获取小程序容器里面所有正在显示的页面
     */
    private void getMiniCurrentPages() {
        //如果不是MINI模式 直接返回异常
        final BridgeLocalOfflineModel result = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (result == null || result.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        JSONArray jsonArray = new JSONArray();
        List<WeakReference<BaseMiniAppActivity>> miniActivities = MiniAppPageManager.getInstance().getMiniAppList();
        // Each activity adds at most one route, from its visible JsBridgeFragment. For example,
        // three activities where one shows a different fragment type give two entries; an empty
        // list still replies with code 0.
        if(miniActivities!=null && !miniActivities.isEmpty()){
            for (int i = 0; i < miniActivities.size(); i++) {
                WeakReference<BaseMiniAppActivity> activityWeakReference = miniActivities.get(i);
                if(activityWeakReference==null){
                    continue;
                }
                BaseMiniAppActivity activity = activityWeakReference.get();
                Fragment fragment = getShowFragment(activity);
                if(fragment==null || !(fragment instanceof JsBridgeFragment)){
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("route",((JsBridgeFragment) fragment).getPath());
                jsonArray.add(jsonObject);
            }
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("data", jsonArray);
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), maps, 0, "成功", mMessage.isInvokeFromQuickJs());
    }

    /**
     * 获取小程序的信息，并回调给前端
     */
    private void getMiniApp() {
        //如果不是MINI模式 直接返回异常
        final BridgeLocalOfflineModel result = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (result == null || result.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }
        //主动查询小程序的信息，并回调给小程序
        String appData = QuickJSUtils.evaluateStringJsScript(MiniAppQuickJSFactor.get(mAppKey).getJSContext(), mAppKey, "getApp()");
        Map<String, Object> maps = new HashMap<>();
        maps.put("data", appData);
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), maps, 0, "成功", mMessage.isInvokeFromQuickJs());
    }

    /**
     * 设置小程序的data和视图层
     */
    private void setMiniData() {
        //如果不是MINI模式 直接返回异常
        final BridgeLocalOfflineModel result = BridgeLocalOfflineModel.parse(miniAppUrl);
        if (result == null || result.getUrlType() != UrlType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1000, "当前模式不支持", mMessage.isInvokeFromQuickJs());
            return;
        }

        //data            更新的数据。
        String data = queryMap.get("data");
        // A missing or empty "data" parameter is answered with 1001 and nothing is evaluated.
        if (TextUtils.isEmpty(data)) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001, "data传参非法", mMessage.isInvokeFromQuickJs());
            return;
        }
        // The converted data is placed inside single quotes as the single argument to setData.
        String scriptdata = "setData('" + BridgeUtil.getH5JSON(data) + "')";
        QuickJSUtils.evaluateJsScript(MiniAppQuickJSFactor.get(mAppKey).getJSContext(), mAppKey, scriptdata);
        //执行后回传给前端成功
        BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 0, "成功", mMessage.isInvokeFromQuickJs());
    }


    /**
     * 自定义按钮
     */
    private void miniConfig() {
        //轻应用自定义按钮
        List<MoreOptionsItemModel> custom = null;
        //custom  自定义按钮
        try {
            // A parse exception and a null result both lead to the 1001 reply below; a successful
            // parse sends no JS reply.
            custom = JsonUtils.fromJsonArray(queryMap.get("custom"), new TypeToken<List<MoreOptionsItemModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            custom = null;
        }

        if (custom == null) {
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), null, 1001, "自定义按钮参数错误", mMessage.isInvokeFromQuickJs());
            return;
        }

        //设置mini-app页面的更多按钮menu item
        if (mMiniAppCallBack != null) {
            mMiniAppCallBack.setOptionItemModels(custom);
        }

    }

    /**
     * 执行js 回调给前端轻应用版本更新的信息
     */
    public void callbackCheckUpdate() {
        //回调给前端更新的版本信息
        Map<String, Object> maps = new HashMap<>();
        //正在解压完成后应用服务器的最新版本
        String tempCode = MiniAppCache.getTempVersionCode(mAppKey, "");
        //当前有效版本
        String oldCode = MiniAppCache.getVersionCode(mAppKey, "");
        // Reports "1" only when both versions are non-empty and differ; for example, temp "1.2.0"
        // and current "1.1.0" give "1", and an empty temp version gives "0".
        if (!TextUtils.isEmpty(tempCode) && !TextUtils.isEmpty(oldCode) && !TextUtils.equals(tempCode, oldCode)) {
            maps.put("hasUpdate", "1");
        } else {
            maps.put("hasUpdate", "0");
        }
        // When reached from the polling path, queryMap is set back to the message that asked
        // before this runs.
        if(queryMap!=null && !queryMap.isEmpty()){
            BridgeUtil.requestJsMethod(mWebViewWeakReference.get(), queryMap.get("callback"), maps,mMessage.isInvokeFromQuickJs());
        }
    }
}
