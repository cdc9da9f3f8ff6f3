package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ResultMessage;

/**
 * Handlers that started an activity for a result get it back here.
 */
public interface IResultListener {
	void onResult(ResultMessage resultMessage);
}
