/*
 * Android push service that takes all of its behavior from JPush's JCommonService.
 */
package com.calsalia.app.maia.push.service;

import cn.jpush.android.service.JCommonService;

public class MaiaPushService extends JCommonService {
}
