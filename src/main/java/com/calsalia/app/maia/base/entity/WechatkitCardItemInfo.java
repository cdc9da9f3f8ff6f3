/*
 * Serializable record of one card entry; its three public fields are read through getters that
 * return them unchanged, null included.
 */
package com.calsalia.app.maia.base.entity;

import java.io.Serializable;

public class WechatkitCardItemInfo implements Serializable{
	public String app_id;
	public String card_id;
	public String encrypt_code;
	public String getAppId(){
		return app_id;
	}
	public String getCardId(){
		return card_id;
	}
	public String getEncryptCode(){
		return encrypt_code;
	}
}
