/*
 * Declares page-lifecycle listener callbacks that each receive the web view and a PageMessage,
 * together with PageInfo, the mutable record of a page's URLs, progress, timing and code.
 * BridgeX5WebViewClient fills PageInfo from the view's WebLoadInfo and wraps it in PageMessage
 * events. Instances come from static factories that differ only in which fields they set and in
 * the order of their parameters.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.PageMessage;

public interface IPageListener {
	void onPageUrl(IMaiaWebView maiaWebView, PageMessage pageMessage);
	void onPageStarted(IMaiaWebView maiaWebView, PageMessage pageMessage);
	void onPageFinished(IMaiaWebView maiaWebView, PageMessage pageMessage);
	void onPageProgress(IMaiaWebView maiaWebView, PageMessage pageMessage);
	void onPageTimer(IMaiaWebView maiaWebView, PageMessage pageMessage);
	void onPageError(IMaiaWebView maiaWebView, PageMessage pageMessage);

	/**
	 * Its fields are public as well as reachable through getters and setters, so any holder can
	 * change a PageInfo after it is posted.
	 */
	final class PageInfo {
		public String appkey;
		public String pageUrl;
		public String resUrl;
		public String desc;
		public int progress;
		public long duration;
		/**
		 * Integer.MIN_VALUE when a factory without a code argument built the object, 0 after
		 * empty(), otherwise the WebView or HTTP error code.
		 */
		public int code;
		public String paramExtend;

		/**
		 * Full factory; the overload below passes its values here with Integer.MIN_VALUE as the
		 * code.
		 */
		public static PageInfo create(String appkey, String pageUrl, String resUrl, String desc, int progress, long duration, String paramExtend, int code) {
			PageInfo pageInfo = new PageInfo();
			pageInfo.setAppkey(appkey);
			pageInfo.setPageUrl(pageUrl);
			pageInfo.setResUrl(resUrl);
			pageInfo.setDesc(desc);
			pageInfo.setProgress(progress);
			pageInfo.setDuration(duration);
			pageInfo.setParamExtend(paramExtend);
			pageInfo.setCode(code);
			return pageInfo;
		}

		/**
		 * Overloads are told apart only by parameter types and order: here paramExtend comes
		 * before duration, while the full factory takes duration first and then paramExtend and
		 * code.
		 */
		public static PageInfo create(String appkey, String pageUrl, String resUrl, String desc, int progress, String paramExtend, long duration) {
			PageInfo pageInfo = PageInfo.create(appkey, pageUrl, resUrl, desc, progress, duration, paramExtend, Integer.MIN_VALUE);
			return pageInfo;
		}

		/**
		 * Same as the full factory except that desc is left null.
		 */
		public static PageInfo create(String appkey, String pageUrl, String resUrl, int progress, long duration, String paramExtend, int code) {
			PageInfo pageInfo = new PageInfo();
			pageInfo.setAppkey(appkey);
			pageInfo.setPageUrl(pageUrl);
			pageInfo.setResUrl(resUrl);
			pageInfo.setProgress(progress);
			pageInfo.setDuration(duration);
			pageInfo.setParamExtend(paramExtend);
			pageInfo.setCode(code);
			return pageInfo;
		}

		/**
		 * For example, create(appkey, url, null, progress, paramExtend, duration) resolves here
		 * and gives a null desc and Integer.MIN_VALUE as the code.
		 */
		public static PageInfo create(String appkey, String pageUrl, String resUrl, int progress, String paramExtend, long duration) {
			PageInfo pageInfo = PageInfo.create(appkey, pageUrl, resUrl, progress, duration, paramExtend, Integer.MIN_VALUE);
			return pageInfo;
		}

		/**
		 * All fields keep their Java defaults: null strings, zero numbers and a code of 0 rather
		 * than Integer.MIN_VALUE.
		 */
		public static PageInfo empty() {
			return new PageInfo();
		}

		public String getAppkey() {
			return appkey;
		}

		public int getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}

		public long getDuration() {
			return duration;
		}

		public String getPageUrl() {
			return pageUrl;
		}

		public String getParamExtend() {
			return paramExtend;
		}

		public int getProgress() {
			return progress;
		}

		public String getResUrl() {
			return resUrl;
		}

		public void setAppkey(String appkey) {
			this.appkey = appkey;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public void setPageUrl(String pageUrl) {
			this.pageUrl = pageUrl;
		}

		public void setParamExtend(String paramExtend) {
			this.paramExtend = paramExtend;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public void setResUrl(String resUrl) {
			this.resUrl = resUrl;
		}
	}
}
