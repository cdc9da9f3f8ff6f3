/*
 * Handles page events of a system WebView for the bridge: url loading, resource requests, errors,
 * HTTP auth and page start or finish. Each navigation url is tried first as a bridge message, then
 * by the payment handlers, then as a dial, sms or app-launch scheme. Only after that does it go to
 * customClient and the default behaviour. Resource requests run through the registered
 * RequestInterceptor list until one of them returns a response. Page start, finish and error
 * update the WebLoadInfo tag of the view, post PageMessage events on EventBus and report to
 * pageProgress. init must run before any callback, because act, the config and the flags come from
 * it.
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
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.common.webkit.WebResourceContext;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

/**
 * WebViewClient for the system (android.webkit) engine, twin of BridgeX5WebViewClient. Requests
 * go through the RequestInterceptor list of BundleHandlerContainer; a custom client set through
 * JsBridgeService.setBridgeWebViewClient is told of url loading and page start/finish.
 */
public class BridgeWebViewClient extends WebViewClient implements IMaiaWebViewClient {
	/**
	 * Last message parsed from a url. The detect callbacks read this field, so each parse
	 * overwrites what the previous url left.
	 */
	public Message message;
	public IFastAppCallback fastAppCallback;
	public WebKitConfig webKitConfig;
	public IMaiaWebView maiaWebView;
	public FragmentActivity act;
	public IPageProgress pageProgress;
	/**
	 * When false, onReceivedHttpError reports no page error, and because errorCode stays -1 it
	 * never reaches the 401 branch either.
	 */
	public boolean dealHttpError;
	public static final String OPTIONS = "OPTIONS";
	public boolean isCusCors;
	public boolean isFileScheme;
	/**
	 * Taken from the shared WebKitConfig in init. When true, a 401 goes to the UnAuthListener or
	 * to login.
	 */
	public boolean interceptUnauth;
	public boolean isInjectLoginJs;

	public Fragment fragment;
	/**
	 * Fetched when this object is built. When it is null, url loading and page start or finish go
	 * only through this class and super.
	 */
	public WebViewClient customClient = BridgeClientProvider.getInstance().getWebViewClient();

	public static BridgeWebViewClient create() {
		return new BridgeWebViewClient();
	}

	@Override
	public void init(IMaiaWebView maiaWebView, FragmentActivity act, Fragment fragment, IPageProgress pageProgress, IFastAppCallback fastAppCallback, boolean dealHttpError, boolean isCusCors, boolean
					 isFileScheme, boolean isInjectLoginJs) {
		this.maiaWebView = maiaWebView;
		this.act = act;
		this.pageProgress = pageProgress;
		this.fastAppCallback = fastAppCallback;
		this.dealHttpError = dealHttpError;
		// webKitConfig and interceptUnauth come from the BridgeManager config, not from the
		// caller.
		this.webKitConfig = BridgeManager.getInstance().getWebKitConfig();
		this.isCusCors = isCusCors;
		this.isFileScheme = isFileScheme;
		this.isInjectLoginJs = isInjectLoginJs;
		this.interceptUnauth = BridgeManager.getInstance().getWebKitConfig().interceptUnauth;
		this.fragment = fragment;
	}

	@Override
	public boolean onReloadByNewIntent(Intent intent) {
		// Always true, whatever the intent.
		return true;
	}

	@Override
	public void release() {
		// The WebLoadInfo lives as a tag on the view, so it is released only when the web view is
		// an actual View.
		if(maiaWebView instanceof View) {
			WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag((View) maiaWebView);
			if(webLoadInfo !=null) {
				webLoadInfo.release();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The SDK gate keeps a url from being handled twice. From API 24 the request form runs
		// first, and its super call lands here, where the check is skipped.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if(dealUrlMsg(url)) { return true; }
			if(customClient != null && customClient.shouldOverrideUrlLoading(view, url)) { return true; }
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@TargetApi(24)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String url = request.getUrl().toString();
			if(dealUrlMsg(url)) { return true; }
			if(customClient != null && customClient.shouldOverrideUrlLoading(view, request)) { return true; }
		}
		return super.shouldOverrideUrlLoading(view, request);
	}

	/**
	 * Returns true for tel:, sms:, weixin: and alipays: even when launching fails, so the WebView
	 * never tries to load these urls itself; any other url gives false.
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
	 * Order matters: first the statistics, then the url as a bridge message, then the payment
	 * handlers, and last the plain schemes. The first step to claim the url ends loading with
	 * true.
	 */
	private boolean dealUrlMsg(String url) {
		LogUtils.d(url + "|" + EncodeUtils.urlDecode(url));
		if(fragment instanceof JsBridgeFragment) {
			JsBridgeFragment jsBridgeFragment = (JsBridgeFragment) this.fragment;
			// Recorded for every url that loads inside a JsBridgeFragment, whether or not it turns
			// out to be a bridge call.
			MiniAppStatistics.miniAppJSBridge(
							jsBridgeFragment.getAppkey(),
							jsBridgeFragment.getWebType(),
							jsBridgeFragment.getSourcePath(),
							jsBridgeFragment.getStartSource(),
							jsBridgeFragment.getUrl());
		}
		try {
			message = WebViewUtils.creatMessage(url);
			if(BridgeUtil.supportProtocol(act, fastAppCallback, webKitConfig, message)) {
				// detect calls the onDetect that matches the engine behind maiaWebView. Each one
				// handles the message, then sends its callback.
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
		super.onPageFinished(view, url);
		doPageFinished(view, url);
		// The custom client hears of the finish only after this class has done its own bookkeeping
		// and released the tag.
		if(customClient != null) { customClient.onPageFinished(view, url); }
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		doPageStarted(view, url);
		if(customClient != null) { customClient.onPageStarted(view, url, favicon); }
		// Runs after doPageStarted, and posts a url-type PageMessage on every start, even on
		// repeat starts that doPageStarted skipped. The countdown is also started again when
		// startCountDown is 0 or more.
		WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
		if(webLoadInfo != null) {
			webLoadInfo.setError(true);
			String appkey = webLoadInfo.getAppkey();
			int progress = webLoadInfo.getProgress();
			long duration = webLoadInfo.getDuration();
			long startCountDown = webLoadInfo.getStartCountDown();
			IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appkey, url, null, progress, webLoadInfo.getParamExtend(), duration);
			EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.url));
			if(startCountDown >= 0) {
				webLoadInfo.startCountDown(act, startCountDown);
			}
		}
		if (isInjectLoginJs) {
			// The login script is read from assets on each page start and run in the page through
			// maiaWebView.
			String loginJs = FileUtils.readFileFromAssets(act, "maia_inject_js_name_login.js");
			BridgeUtil.callJS(maiaWebView, loginJs);
		}
	}

	@TargetApi(23)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		String pageUrl = view.getUrl();
		int errorCode = error.getErrorCode();
		String desc = error.getDescription().toString();
		String resUrl = request.getUrl().toString();
		// Only main-frame failures reach doPageError; sub-resource failures are just logged.
		if(request.isForMainFrame()) {
			LogUtils.e(errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
			// -10 (WebViewClient.ERROR_UNSUPPORTED_SCHEME) and -1 (ERROR_UNKNOWN) end here without
			// a page error.
			if(errorCode == -10) { return; }
			if(errorCode == -1) { return; }
			doPageError(view, errorCode, desc, pageUrl, resUrl);
		} else {
			LogUtils.e("非主线程异常不处理|" + errorCode + "|" + pageUrl + "|" + resUrl + "|" + desc);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		httpAuth(view, handler, host, realm);
	}

	@TargetApi(23)
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
		// These defaults stand when dealHttpError is false: code -1 and a generic load-failure
		// text.
		int errorCode = -1;
		String desc = "网页加载失败";
		String pageUrl = view.getUrl();
		if(dealHttpError) {
			String resUrl = request.getUrl().toString();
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
		// A main-frame 401 with dealHttpError and interceptUnauth both on goes to the registered
		// UnAuthListener if one exists; only when there is none does it open login.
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
		// Every certificate error cancels the load, with no prompt.
		handler.cancel();
	}

	@TargetApi(21)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// request.isRedirect exists only from API 24, so older versions pass false.
		boolean isRedirect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect();
		WebResourceResponse response = intercept(WebResourceContext.createPostcard(view.getContext(), view, request.getUrl(),
				request.getMethod(), request.getRequestHeaders(), isRedirect, isFileScheme));
		// With no interceptor answering, the default network load goes ahead.
		return response != null ? response : super.shouldInterceptRequest(view, request);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;
		// From API 21 the request form does the interception, and its super call ends here. The
		// gate stops a second pass through the interceptors.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			response = intercept(WebResourceContext.createPostcard(view.getContext(), view, Uri.parse(url), "GET", null, false, isFileScheme));
		}
		return response != null ? response : super.shouldInterceptRequest(view, url);
	}

	private WebResourceResponse intercept(WebResourceContext context) {
		// The first non-null response wins, so the order of the list decides which interceptor
		// serves a url.
		for(RequestInterceptor interceptor : BundleHandlerContainer.getInstance().getRequestInterceptors()) {
			WebResourceResponse response = interceptor.process(context);
			if(response != null) { return response; }
		}
		return null;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// From API 23 the request-based onReceivedError reports errors, and its super call reaches
		// this method. Returning here avoids a double report.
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
	 * Does nothing without pageProgress or a WebLoadInfo tag. errCode picks the event type: -8
	 * gives timeout, -1 unknown, any other negative lost, and 400 and up service. So a 404 posts a
	 * service error, while a code from 0 to 399 posts nothing but still reaches pageProgress. The
	 * tag is released at the end.
	 */
	private void doPageError(WebView view, int errCode, String desc, String failingUrl, String resUrl) {
		LogUtils.e(errCode + "|" + desc + "|" + failingUrl + "|" + resUrl);
		if(pageProgress != null) {
			WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
			if(webLoadInfo != null) {
				webLoadInfo.setError(true);
				IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(webLoadInfo.getAppkey(), failingUrl, resUrl, webLoadInfo.getProgress(), webLoadInfo.getDuration(), webLoadInfo.getParamExtend()
					, errCode);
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
				if(view instanceof IMaiaWebView) {
					pageProgress.onPageError((IMaiaWebView) view, errCode, desc, failingUrl, resUrl);
				}
				webLoadInfo.release();
			}
		}
	}

	/**
	 * pageProgress hears of the finish first, then a finished PageMessage is posted, then the tag
	 * is released for the next load.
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
	 * The isPageStarted flag guards against repeat starts. The first start resets the tag, stores
	 * the url, sets the flag and posts a start message, and a later start while the flag is set
	 * returns early. pageProgress.onPageStarted still runs on every start.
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
	 * Saved credentials for the host and realm are used only when the handler allows reuse and
	 * exactly two values are stored. Otherwise the user is asked in a dialog, or the handler is
	 * cancelled when the activity is finishing so the request gets an answer.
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

	private void showHttpAuthentication(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		final EditText etName = new EditText(act);
		etName.setHint("用户名");
		final EditText etSecret = new EditText(act);
		etSecret.setHint("密码");
		// Masks the typed password.
		etSecret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(etName);
		layout.addView(etSecret);
		// Not cancelable, so once shown only the two buttons close it, and each one answers the
		// handler.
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
	 * False once the activity is finishing, when a dialog can no longer be shown.
	 */
	private boolean isActive() {
		return !act.isFinishing();
	}
}
