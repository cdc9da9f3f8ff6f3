/*
 * Routes navigation-bar bridge messages by path and passes their query parameters to the
 * INavBarCallBack given at construction. The buttons and centerButtons paths parse JSON arrays of
 * ButtonBean. The title path stores a numeric title mode in the shared BundleHandlerContainer
 * singleton, where NavigationHandler reads it when opening a page, and also applies it on the
 * callback. The getMode path reads the mode from the callback and sends it back to JavaScript
 * through BridgeUtil.requestJsMethod. Only an unknown path returns false; a known path returns
 * true even when a null callback or query map makes it do nothing.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavBarCallBack;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.util.HashMap;
import java.util.List;

public class NavBarHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "navBar";

    /**
     * The switch below compares these constants with message.getPath() exactly, so each keeps its
     * leading slash.
     */
    public static final String CENTER_BUTTONS = "/centerButtons";

    public static final String BUTTONS = "/buttons";

    public static final String TITLE = "/title";

    public static final String GET_MODE = "/getMode";

    public static final String SET_MODE = "/setMode";

    public Context ctx;

    public INavBarCallBack iNavBarCallBack;
    public IMaiaWebView    maiaWebView;

    /**
     * 构造函数
     *
     * @param maiaWebView 封装后的WebView
     * @param callBack    NavigationBar接口回调
     */
    public NavBarHandler(IMaiaWebView maiaWebView, INavBarCallBack callBack) {
        this.maiaWebView = maiaWebView;
        // The context is read once here, so maiaWebView must be non-null or construction throws
        // NullPointerException.
        this.ctx = maiaWebView.getContext();
        iNavBarCallBack = callBack;
    }

    @Override
    public boolean handler(Message message) {
        LogUtils.d("handler|" + JSON.toJSONString(message));

        // A switch on a String throws NullPointerException if getPath() returns null.
        switch (message.getPath()) {
            case BUTTONS:
                // With no callback or no query map the message still counts as handled and nothing
                // changes.
                if (iNavBarCallBack == null || message.getQueryMap() == null) {
                    return true;
                }
                String left = message.getQueryMap().get("left");
                String right = message.getQueryMap().get("right");
                List<ButtonBean> leftButtons = null;
                List<ButtonBean> rights = null;
                // An empty or missing "left" value skips the left side entirely, so the existing
                // left buttons stay as they are.
                if (!TextUtils.isEmpty(left)) {
                    try {
                        LogUtils.d("leftJson|" + left);
                        // On a parse failure the error is logged and leftButtons stays null.
                        leftButtons = JSON.parseArray(left, ButtonBean.class);

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }

                    // A leading "backclose" button with an empty title gets the default title
                    // "返回"; a title that is already set is kept.
                    if (leftButtons != null && !leftButtons.isEmpty()
                            && TextUtils.equals(leftButtons.get(0).getAction(), "backclose")) {
                        ButtonBean buttonBean = leftButtons.get(0);
                        buttonBean.setTitle(TextUtils.isEmpty(buttonBean.getTitle()) ? "返回" :
                                buttonBean.getTitle());
                    }

                    // This call still runs after a failed parse, so the callback can receive null
                    // here.
                    iNavBarCallBack.setLeftButtons(leftButtons);
                }

                if (!TextUtils.isEmpty(right)) {
                    try {
                        LogUtils.d("rightJson|" + right);
                        rights = JSON.parseArray(right, ButtonBean.class);

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }

                    // Unlike the left side, right buttons reach the callback only when parsing
                    // succeeded.
                    if (rights != null) {
                        iNavBarCallBack.setRightButtons(rights);
                    }
                }

                // A combined setButtons call with flag false follows whenever either side parsed.
                // Example: a valid "left" and no "right" gives setLeftButtons(list) and then
                // setButtons(list, null, false).
                if (leftButtons != null || rights != null) {
                    iNavBarCallBack.setButtons(leftButtons, rights, false);
                }
                break;

            case CENTER_BUTTONS:
                if (iNavBarCallBack == null || message.getQueryMap() == null) {
                    return true;
                }
                // The single "buttons" array goes in as the right-hand list, with a null left list
                // and flag true.
                String rightJson = message.getQueryMap().get("buttons");
                if (!TextUtils.isEmpty(rightJson)) {
                    List<ButtonBean> buttons = null;
                    try {
                        LogUtils.d("rightJson|" + rightJson);
                        buttons = JSON.parseArray(rightJson, ButtonBean.class);

                    } catch (Exception e) {
                        LogUtils.e(e);

                    }

                    if (buttons != null) {
                        iNavBarCallBack.setButtons(null, buttons, true);
                    }
                }
                break;

            case TITLE:
                if (iNavBarCallBack == null || message.getQueryMap() == null) {
                    return true;
                }

                String title = message.getQueryMap().get("title");

                String modeS = message.getQueryMap().get("mode");

                String titleRightImage = message.getQueryMap().get(
                        "titleRightImage");

                // A missing mode falls back to 0 for both the container and the callback. A
                // non-numeric mode throws in parseInt before either is updated, so both keep their
                // previous value.
                if (!TextUtils.isEmpty(modeS)) {
                    try {
                        int mode = Integer.parseInt(modeS);
                        BundleHandlerContainer.getInstance().setTitleMode(mode);
                        iNavBarCallBack.setTitleMode(mode, titleRightImage);

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                } else {
                    try {
                        BundleHandlerContainer.getInstance().setTitleMode(0);
                        iNavBarCallBack.setTitleMode(0, titleRightImage);

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                // The title is applied after the mode. An empty title leaves the current title
                // unchanged.
                if (!TextUtils.isEmpty(title)) {
                    iNavBarCallBack.setTitle(title);
                }
                break;

            case SET_MODE:
                if (iNavBarCallBack == null || message.getQueryMap() == null) {
                    return true;
                }

                String mode = message.getQueryMap().get("mode");

                // A non-numeric mode is logged and ignored.
                if (!TextUtils.isEmpty(mode)) {
                    try {
                        int val = Integer.parseInt(mode);
                        iNavBarCallBack.setMode(val);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                break;

            case GET_MODE:
                // Reading the mode needs only the callback; the query map is needed only to find
                // the reply callback.
                if (iNavBarCallBack == null) {
                    return true;
                }

                HashMap<String, Object> modeData = new HashMap<>();

                // Both values are sent as strings. For example, getMode returning 2 gives
                // {"status":"0","mode":"2"}.
                modeData.put("status", String.valueOf(0));

                modeData.put("mode", String.valueOf(iNavBarCallBack.getMode(message)));

                // instanceof is also false for a null maiaWebView, which skips the reply.
                if (maiaWebView instanceof IMaiaWebView && message.getQueryMap() != null) {
                    //调用js的回调
                    String callback = message.getQueryMap().get("callback");
                    // The quick-JS flag from the incoming message is passed through unchanged.
                    BridgeUtil.requestJsMethod(maiaWebView, callback, modeData,
                            message.isInvokeFromQuickJs());
                }

                break;
            default:
                // Returning false tells the caller that this handler did not handle the path.
                return false;
        }

        return true;
    }
}
