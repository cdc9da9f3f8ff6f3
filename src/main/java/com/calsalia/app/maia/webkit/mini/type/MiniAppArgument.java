package com.calsalia.app.maia.webkit.mini.type;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Description : 小程序启动参数（path + query），以 JSON 传给 app.events 的生命周期
 */
public class MiniAppArgument implements Serializable {
    public String path;
    public HashMap<String, String> query;
}
