package com.calsalia.app.maia.webkit;

/**
 * User data passed to mini apps (serialised as the "data" of the reply).
 */
public class UserInfo {
	public String userId;
	public String userName;
	public String mobile;
	public String avatar;
}
