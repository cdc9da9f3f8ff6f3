package com.calsalia.app.maia.webkit;

/**
 * Handler of one bridge host: returns false when it has no method for message.getPath().
 */
public interface IBridgehandler {
	boolean handler(Message message);
}
