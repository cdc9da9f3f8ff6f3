/*
 * Handles navigation, page-lifecycle, error, HTTP-auth and resource-interception callbacks for a
 * com.tencent.smtt WebView that hosts bridge pages. Each navigated URL goes through dealUrlMsg,
 * which parses bridge-protocol URLs into a Message and hands it to whichever bridge view type
 * MaiaWebViewProvider detects, then falls back to payment and tel/sms/weixin/alipays handling.
 * Page start, finish and error callbacks update the WebLoadInfo kept as the view's tag, post
 * PageMessage events on EventBus and notify the IPageProgress. init must run before any callback,
 * because almost every path reads the fields it sets.
 */
package com.calsalia.app.maia.webkit;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

public class BridgeX5WebViewClient extends WebViewClient implements IMaiaWebViewClient {
	/**
	 * Message most recently parsed by dealUrlMsg; it is overwritten for each navigated URL and
	 * read by the anonymous detect callback.
	 */
	public Message message;
	public IFastAppCallback fastAppCallback;
	public WebKitConfig webKitConfig;
	public IMaiaWebView maiaWebView;
	public FragmentActivity act;
	public IPageProgress pageProgress;
	/**
	 * When false, onReceivedHttpError reports nothing; errorCode then stays -1, so the 401 check
	 * after it cannot match either.
	 */
	public boolean dealHttpError;
	public static final String OPTIONS = "OPTIONS";
	public boolean isCusCors;
	/**
	 * Passed on to BridgeUtil.getInterceptX5WebResourceResponse for every intercepted request.
	 */
	public boolean isFileScheme;
	/**
	 * Copied from WebKitConfig in init; when set, a 401 HTTP error goes to the UnAuthListener or
	 * the login screen.
	 */
	public boolean interceptUnauth;
	/**
	 * When true, onPageStarted runs the login script from assets on every page start.
	 */
	public boolean isInjectLoginJs;

	public Fragment fragment;

	/**
	 * Returns a client with no fields set; init must be called before the WebView uses it.
	 */
	public static BridgeX5WebViewClient create() {
		return new BridgeX5WebViewClient();
	}

	/**
	 * webKitConfig and interceptUnauth are read from the BridgeManager singleton at this moment,
	 * so later config changes are not seen by this client.
	 */
	@Override
	public void init(IMaiaWebView maiaWebView, FragmentActivity act, Fragment fragment, IPageProgress pageProgress, IFastAppCallback fastAppCallback, boolean dealHttpError, boolean isCusCors, boolean
					 isFileScheme, boolean isInjectLoginJs) {
		this.maiaWebView = maiaWebView;
		this.act = act;
		this.pageProgress = pageProgress;
		this.fastAppCallback = fastAppCallback;
		this.dealHttpError = dealHttpError;
		this.webKitConfig = BridgeManager.getInstance().getWebKitConfig();
		this.isCusCors = isCusCors;
		this.isFileScheme = isFileScheme;
		this.isInjectLoginJs = isInjectLoginJs;
		this.interceptUnauth = BridgeManager.getInstance().getWebKitConfig().interceptUnauth;
		this.fragment = fragment;
	}

	/**
	 * Reports true for every intent without looking at it.
	 */
	@Override
	public boolean onReloadByNewIntent(Intent intent) {
		return true;
	}

	/**
	 * Frees the WebLoadInfo tag only when the bridged IMaiaWebView is itself a View; otherwise it
	 * does nothing.
	 */
	@Override
	public void release() {
		if(maiaWebView instanceof View) {
			WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag((View) maiaWebView);
			if(webLoadInfo !=null) {
				webLoadInfo.release();
			}
		}
	}

	/**
	 * Pre-Nougat path; on API 24 and up this overload goes straight to super, so only the request
	 * overload below handles the URL and no navigation is processed twice.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if(dealUrlMsg(url)) { return true; }
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Returning true cancels the WebView navigation because dealUrlMsg has consumed the URL.
	 */
	@TargetApi(24)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String url = request.getUrl().toString();
			if(dealUrlMsg(url)) { return true; }
		}
		return super.shouldOverrideUrlLoading(view, request);
	}

	/**
	 * tel: opens the dialer, sms: opens SENDTO, and weixin: or alipays: go to awakenThirdApp. Once
	 * a prefix matches, the method returns true even if the launch throws (the exception is only
	 * logged), so such a URL is never loaded in the WebView. The check is case-sensitive, so
	 * "TEL:123" falls through and returns false.
	 */
	private boolean dealH5Scheme(String url) {
		if(url.startsWith("tel:")) {
			try {
				act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} catch(Exception e) {
				LogUtils.e(e);
			}
			return true;
		} else if(url.startsWith("sms:")) {
			try {
				act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} catch(Exception e) {
				LogUtils.e(e);
			}
			return true;
		} else if(url.startsWith("weixin:")) {
			try{
				BridgeUtil.awakenThirdApp(act, url);
			} catch (Exception e) {
				LogUtils.e(e);
			}
			return true;
		} else if(url.startsWith("alipays:")) {
			try {
				BridgeUtil.awakenThirdApp(act, url);
			} catch (Exception e) {
				LogUtils.e(e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the steps in order: statistics when the host is a JsBridgeFragment, then bridge
	 * protocol, WeChat pay, Alipay and finally the H5 schemes. The first step that claims the URL
	 * wins, and true stops the WebView load. For example, "sms:10086" that no earlier step claims
	 * reaches dealH5Scheme and returns true.
	 */
	private boolean dealUrlMsg(String url) {
		// Logs the raw and URL-decoded forms side by side.
		LogUtils.d(url + "|" + EncodeUtils.urlDecode(url));
		if(fragment instanceof JsBridgeFragment) {
			JsBridgeFragment jsBridgeFragment = (JsBridgeFragment) this.fragment;
			MiniAppStatistics.miniAppJSBridge(
							jsBridgeFragment.getAppkey(),
							jsBridgeFragment.getWebType(),
							jsBridgeFragment.getSourcePath(),
							jsBridgeFragment.getStartSource(),
							jsBridgeFragment.getUrl());
		}
		// An exception while parsing or dispatching is only logged, so the payment and scheme
		// fallbacks below still run.
		try {
			message = WebViewUtils.creatMessage(url);
			if(BridgeUtil.supportProtocol(act, fastAppCallback, webKitConfig, message)) {
				// detect calls the overload that matches the concrete view type; both overloads
				// handle the message and then call back with the same message.
				MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
					@Override
					public void onDetect(BridgeWebView bridgeWebView) {
						bridgeWebView.handlderMessage(message);
						bridgeWebView.callbackMessage(message);
					}
					@Override
					public void onDetect(BridgeX5WebView bridgeX5WebView) {
						bridgeX5WebView.handlderMessage(message);
						bridgeX5WebView.callbackMessage(message);
					}
				});
				return true;
			}
		} catch(Exception e) {
			LogUtils.e(e);
		}
		if(BridgeUtil.dealWeiXinPay(act, url)) { return true; }
		if(BridgeUtil.dealAliPay(act, maiaWebView, url)) { return true; }
		if(dealH5Scheme(url)) { return true; }
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// super runs first, then doPageFinished reports and releases the load info.
		super.onPageFinished(view, url);
		doPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		doPageStarted(view, url);
		// Runs after doPageStarted, so a url-type PageMessage is posted on every start, including
		// repeated starts that doPageStarted skips through its isPageStarted guard; the countdown
		// is restarted whenever startCountDown is non-negative.
		WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
		if(webLoadInfo != null) {
			webLoadInfo.setError(true);
			String appkey = webLoadInfo.getAppkey();
			int progress = webLoadInfo.getProgress();
			long duration = webLoadInfo.getDuration();
			long startCountDown = webLoadInfo.getStartCountDown();
			// The six-argument create leaves desc null and sets code to Integer.MIN_VALUE.
			IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appkey, url, null, progress, webLoadInfo.getParamExtend(), duration);
			EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.url));
			if(startCountDown >= 0) {
				webLoadInfo.startCountDown(act, startCountDown);
			}
		}
		if (isInjectLoginJs) {
			// The script is read from assets again on each page start and run through callJS.
			String loginJs = FileUtils.readFileFromAssets(act, "maia_inject_js_name_login.js");
			BridgeUtil.callJS(maiaWebView, loginJs);
		}
	}

	/**
	 * API 23+ error callback; only main-frame errors reach doPageError, and failures of
	 * subresources are just logged. Codes -10 and -1 return before anything is reported.
	 */
	@TargetApi(23)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		String pageUrl = view.getUrl();
		int errorCode = error.getErrorCode();
		String desc = error.getDescription().toString();
		String resUrl = request.getUrl().toString();
		if(request.isForMainFrame()) {
			LogUtils.e(errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
			if(errorCode == -10) { return; }
			if(errorCode == -1) { return; }
			doPageError(view, errorCode, desc, pageUrl, resUrl);
		} else {
			LogUtils.e("非主线程异常不处理|" + errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Reuses stored credentials, asks the user, or cancels; see httpAuth.
		httpAuth(view, handler, host, realm);
	}

	/**
	 * For example, a main-frame 404 with dealHttpError set reaches doPageError and is posted as a
	 * service error, while a 401 with interceptUnauth set also goes to the unauth handling at the
	 * end.
	 */
	@TargetApi(23)
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
		int errorCode = -1;
		String desc = "网页加载失败";
		String pageUrl = view.getUrl();
		if(dealHttpError) {
			String resUrl = request.getUrl().toString();
			// Below LOLLIPOP the status is not read, and the error is reported with -1 and the
			// default description.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				errorCode = errorResponse.getStatusCode();
				desc = errorResponse.getReasonPhrase();
				if(request.isForMainFrame()) {
					LogUtils.e(errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
					if(errorCode == -10) { return; }
					if(errorCode == -1) { return; }
					doPageError(view, errorCode, desc, pageUrl, resUrl);
				} else {
					LogUtils.e("非主线程异常忽略|" + errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
				}
			} else {
				LogUtils.e(-1 + "|" + pageUrl + "|" + pageUrl + "|" + desc);
				doPageError(view, -1, desc, pageUrl, resUrl);
			}
		}
		// 401 equals HTTP_UNAUTHORIZED; a registered UnAuthListener takes precedence and ends the
		// method, and only without one does BridgeUtil.goToLogin open the login screen.
		if(interceptUnauth && HttpURLConnection.HTTP_UNAUTHORIZED == errorCode) {
			UnAuthListener listener = BundleHandlerContainer.getInstance().getUnAuthListener();
			if (listener != null) {
				listener.onUnAuth(errorCode, pageUrl, desc);
				return;
			}
			BridgeUtil.goToLogin(act);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Every SSL error is cancelled without a prompt, so pages or resources with certificate
		// errors do not load.
		handler.cancel();
	}

	/**
	 * API 21+ interception: BridgeUtil is asked for a local response first, and that response is
	 * returned when non-null; otherwise super handles the request. The log line holds the redirect
	 * flag (API 24+), URL, method and headers as JSON.
	 */
	@TargetApi(21)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		WebResourceResponse webResourceResponse = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Uri uri = request.getUrl();
			webResourceResponse= BridgeUtil.getInterceptX5WebResourceResponse(view.getContext(), uri, isFileScheme);
			StringBuilder stringBuilder = new StringBuilder("WebResourceRequest");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				stringBuilder.append(new StringBuilder("|").append(request.isRedirect()).toString());
			}
			stringBuilder.append("|").append(request.getUrl()).append("|").append(request.getMethod())
							.append("|").append(com.alibaba.fastjson.JSON.toJSONString(request.getRequestHeaders()));
			LogUtils.d(stringBuilder.toString());
		}
		if(null != webResourceResponse) {
			return webResourceResponse;
		}
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse webResourceResponse = null;
		// This string overload asks BridgeUtil only below API 21; on newer releases it goes
		// straight to super and leaves interception to the request overload.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			LogUtils.d(url);
			webResourceResponse = BridgeUtil.getInterceptX5WebResourceResponse(view.getContext(), Uri.parse(url), isFileScheme);
		}
		if(null != webResourceResponse) {
			return webResourceResponse;
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// On API 23+ the request overload above reports errors, so returning here keeps one error
		// from being reported twice.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		String pageUrl = view.getUrl();
		LogUtils.e(errorCode + "|" + pageUrl + "|" + failingUrl + "|" + description);
		if(errorCode == -10) { return; }
		if(errorCode == -1) { return; }
		doPageError(view, errorCode, description, pageUrl, failingUrl);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	/**
	 * Acts only when a pageProgress is set and the view carries a WebLoadInfo tag. Codes map as:
	 * -8 is timeout, -1 is unknown, any other negative code is lost, and 400 or more is service;
	 * codes 0 to 399 post nothing but still notify pageProgress and release. For example, 503
	 * posts a service error. Events go through EventBusUtils.postDelayed, while start and finish
	 * events use EventBus.post.
	 */
	private void doPageError(WebView view, int errCode, String desc, String failingUrl, String resUrl) {
		LogUtils.e(errCode + "|" + desc + "|" + failingUrl + "|" + resUrl);
		if(pageProgress != null) {
			WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
			if(webLoadInfo != null) {
				webLoadInfo.setError(true);
				// This seven-argument create sets no desc, so the description reaches only
				// pageProgress and not the PageInfo.
				IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(webLoadInfo.getAppkey(), failingUrl, resUrl, webLoadInfo.getProgress(), webLoadInfo.getDuration(), webLoadInfo.getParamExtend()
					, errCode);
				// negative codes are WebView load errors, codes from 400 on are HTTP errors
				if(errCode < 0) {
					switch(errCode) {
					case -8:
						EventBusUtils.postDelayed(PageMessage.create(pageInfo, PageMessage.Type.error, PageMessage.ErrorType.timeout));
						break;
					case -1:
						EventBusUtils.postDelayed(PageMessage.create(pageInfo, PageMessage.Type.error, PageMessage.ErrorType.unknown));
						break;
					default:
						EventBusUtils.postDelayed(PageMessage.create(pageInfo, PageMessage.Type.error, PageMessage.ErrorType.lost));
						break;
					}
				} else if(errCode >= 400) {
					EventBusUtils.postDelayed(PageMessage.create(pageInfo, PageMessage.Type.error, PageMessage.ErrorType.service));
				}
				// pageProgress is notified only when the view implements IMaiaWebView.
				if(view instanceof IMaiaWebView) {
					pageProgress.onPageError((IMaiaWebView) view, errCode, desc, failingUrl, resUrl);
				}
				webLoadInfo.release();
			}
		}
	}

	/**
	 * With no pageProgress set, nothing happens, not even the finished event; otherwise the
	 * finished event is posted and the tag is released.
	 */
	private void doPageFinished(WebView view, String url) {
		if(pageProgress != null) {
			if(view instanceof IMaiaWebView) {
				pageProgress.onPageFinished((IMaiaWebView) view, url);
			}
			WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
			if(webLoadInfo != null) {
				String appkey = webLoadInfo.getAppkey();
				int progress = webLoadInfo.getProgress();
				long duration = webLoadInfo.getDuration();
				IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appkey, url, null, progress, webLoadInfo.getParamExtend(), duration);
				EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.finished));
				webLoadInfo.release();
			}
		}
	}

	/**
	 * When the info is already flagged as started, the method returns early, so repeated start
	 * callbacks post start only once. Otherwise the info is released, bound to the new URL and
	 * flagged as started before the start event is posted.
	 */
	private void doPageStarted(WebView view, String url) {
		if(pageProgress != null) {
			if(view instanceof IMaiaWebView) {
				pageProgress.onPageStarted((IMaiaWebView) view, url);
			}
			WebLoadInfo WebLoadInfo = WebViewUtils.getWebViewTag(view);
			if(WebLoadInfo != null) {
				if(WebLoadInfo.isPageStarted()) { return; }
				WebLoadInfo.release();
				WebLoadInfo.setUrl(url);
				WebLoadInfo.setPageStarted(true);
				String appkey = WebLoadInfo.getAppkey();
				int progress = WebLoadInfo.getProgress();
				long duration = WebLoadInfo.getDuration();
				long startCountDown = WebLoadInfo.getStartCountDown();
				IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appkey, url, null, progress, WebLoadInfo.getParamExtend(), duration);
				EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.start));
				if(startCountDown >= 0) {
					WebLoadInfo.startCountDown(act, startCountDown);
				}
			}
		}
	}

	/**
	 * Stored credentials are used only when the handler allows it and exactly two entries come
	 * back. Otherwise a dialog is shown if the activity is still running; if it is finishing, the
	 * request is cancelled so it does not wait for an answer.
	 */
	private void httpAuth(WebView view, HttpAuthHandler handler, final String host, final String realm) {
		String username = null;
		String password = null;
		boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();
		if(reuseHttpAuthUsernamePassword && view != null) {
			@SuppressWarnings("deprecation") String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
			if(credentials != null && credentials.length == 2) {
				username = credentials[0];
				password = credentials[1];
			}
		}
		if(username != null && password != null) {
			handler.proceed(username, password);
		} else {
			if(isActive()) {
				showHttpAuthentication(view, handler, host, realm);
			} else {
				handler.cancel();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must press a button, and each button settles the
	 * handler. The password field is masked, and the negative button also stops the page load.
	 */
	private void showHttpAuthentication(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		final EditText etName = new EditText(act);
		etName.setHint("用户名");
		final EditText etSecret = new EditText(act);
		etSecret.setHint("密码");
		etSecret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(etName);
		layout.addView(etSecret);
		AlertDialog.Builder builder = new AlertDialog.Builder(act)
						.setTitle("HttpAuth")
						.setView(layout)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed(etName.getText().toString(), etSecret.getText().toString());
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
								dialog.dismiss();
								view.stopLoading();
							}
						});
		if(view != null) {
			builder.show();
		}
	}

	/**
	 * Active means only that the activity is not finishing.
	 */
	private boolean isActive() {
		return !act.isFinishing();
	}
}
