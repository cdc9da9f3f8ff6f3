/*
 * Shared static route tables. They map group names to group classes, paths to route metadata,
 * provider classes to instances, provider names to metadata, and interceptor priorities to
 * classes.
 */
package app.util;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 路由表仓库: 分组索引、路由信息、服务实例与拦截器
 */
public final class RouteWarehouse {
    public static final Map<String, Class<? extends IRouteGroup>> groupsIndex = new HashMap<>();
    public static final Map<String, RouteMeta> routes = new HashMap<>();
    public static final Map<Class, IProvider> providers = new HashMap<>();
    public static final Map<String, RouteMeta> providersIndex = new HashMap<>();
    /**
     * A TreeMap keeps interceptors in ascending order of their priority key.
     */
    public static final Map<Integer, Class<? extends IInterceptor>> interceptorsIndex = new TreeMap<>();
}
