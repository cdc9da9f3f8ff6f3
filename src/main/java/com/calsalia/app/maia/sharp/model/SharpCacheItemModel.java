package com.calsalia.app.maia.sharp.model;

import java.io.Serializable;

/**
 * 旧版单一缓存（SharpCache）的事件数据模型
 */
public class SharpCacheItemModel extends SharpCacheEventModel implements Serializable {
}
