/*
 * Mutable holder for a bridge URL split into protocol, host, path, query map and fragment, plus a
 * message id, the source URL and a QuickJs flag. BridgeX5WebViewClient gets one from
 * WebViewUtils.creatMessage and passes it to the bridge view, which handles it and then calls back
 * with it.
 */
package com.calsalia.app.maia.webkit;

import java.util.HashMap;

public class Message {
	public String messageID;
	public String protocol;
	public String host;
	public String path;
	/**
	 * getQueryMap returns this map itself, so a caller's edits change the message.
	 */
	public HashMap<String, String> queryMap;
	public String fragment;
	/**
	 * Starts false; only setInvokeFromQuickJs changes it.
	 */
	public boolean invokeFromQuickJs = false;
	public String url;

	public String getFragment() {
		return fragment;
	}

	public String getHost() {
		return host;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getPath() {
		return path;
	}

	public String getProtocol() {
		return protocol;
	}

	public HashMap<String, String> getQueryMap() {
		return queryMap;
	}

	public String getUrl() {
		return url;
	}

	public boolean isInvokeFromQuickJs() {
		return invokeFromQuickJs;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setInvokeFromQuickJs(boolean invokeFromQuickJs) {
		this.invokeFromQuickJs = invokeFromQuickJs;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Takes a raw HashMap, so the keys and values are not type-checked here and a non-String entry
	 * only shows up when it is read as a String.
	 */
	public void setQueryMap(HashMap queryMap) {
		this.queryMap = queryMap;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Message{");
		sb.append("messageID='").append(messageID).append('\'');
		sb.append(", protocol='").append(protocol).append('\'');
		sb.append(", host='").append(host).append('\'');
		sb.append(", path='").append(path).append('\'');
		sb.append(", queryMap=").append(queryMap);
		sb.append(", fragment='").append(fragment).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
