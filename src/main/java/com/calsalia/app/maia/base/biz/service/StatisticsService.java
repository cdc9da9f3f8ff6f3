package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;

import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * 统计埋点服务
 */
public interface StatisticsService extends IProvider {
    /**
     * Only a Context is taken. SDK setup with a StatisticsConfig goes through initStat, which
     * needs the Application.
     */
    void init(Context context);

    /***
     * 初始化sdk
     * @param app Application对象
     */
    void initStat(Application app, StatisticsConfig statisticsConfig);

    /**
     * 打开日志！
     */
    void openLog();

    /**
     * 注册公共属性
     * @param superProperty 公共参数
     */
    void setSuperProperty(Map<String, Object> superProperty) ;

    /**
     * 设置日志级别
     * @param logLevel 日志级别
     */
    void setLogLevel(int logLevel) ;

    /**
     * 初始化用户唯一id
     *
     * @param identify 用户唯一id
     */
    void identify(String identify);


    /**
     * Like identify(String) but also attaches a properties map to the user id.
     */
    void identify(String identify, Map<String, Object> properties);

    /**
     * 刷新操作
     */
    void flush();

    /**
     * 开始埋点事件
     *
     * @param id 事件id
     */
    void startTrack(String id);

    /**
     * 埋点事件
     *
     * @param id         事件busiId
     * @param paramsJson 事件参数
     */
    void track(String id, Map<String, Object> paramsJson) ;

    /**
     * 结束埋点事件
     *
     * @param id 事件id
     * @param paramsJson 事件参数
     */
    void endTrack(String id, Map<String, Object> paramsJson);

    /**
     * 触发埋点
     *
     * @param id
     */
    void track(String id);
}
