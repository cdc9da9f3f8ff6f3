/*
 * Shop and card id pair made by build(); the getters map a null or empty id to "" so callers never
 * receive null.
 */
package com.calsalia.app.maia.base.entity;

import android.text.TextUtils;

public class WechatkitInvoiceReq {
	public String shopId;
	public String cardId;

	public static WechatkitInvoiceReq build(String shopId, String cardId) {
		WechatkitInvoiceReq req = new WechatkitInvoiceReq();
		req.shopId = shopId;
		req.cardId = cardId;

		return req;
	}

	public String getCardId() {
		return TextUtils.isEmpty(cardId) ? "" : cardId;
	}

	public String getShopId() {
		return TextUtils.isEmpty(shopId) ? "" : shopId;
	}
}
