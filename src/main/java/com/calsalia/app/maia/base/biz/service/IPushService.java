package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Set;

/**
 * 推送模块
 */

public interface IPushService extends IProvider {

    /**
     * Receivers of custom messages. Instances are added and removed with addCustomMessageListener,
     * removeCustomMessageListener and clearCustomMessageListeners.
     */
    interface OnCustomMessageListener {
        /**
         * The message arrives as a plain String, and any parsing is left to the listener.
         * dispatchCustomMessage also takes its input as a JSON string, not a parsed object.
         */
        void onCustomMessageReceived(String message);
    }

    /***
     * 初始化
     */
    void init(Context context);
    /**
     * 获取推送唯一ID
     */
    String getRegistrationID(Context context);

    /**
     * 设置通知(自定义)渠道
     */
    void setChannel(Context context, String channelId);

    /**
     * 设置别名
     * @param context
     * @param sequence 请求序列号
     * @param alias 别名
     */
    void setAlias(Context context, int sequence, String alias);

    /**
     * 删除别名
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     */
    void deleteAlias(Context context, int sequence);

    /**
     * 获取别名
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     */
    void getAlias(Context context, int sequence);

    /**
     * 为设备设置标签。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     * @param tags 标签列表
     */
    void  setTags(Context context, int sequence, Set<String> tags);

    /**
     * 设置手机号码。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     * @param mobileNumber 手机号码
     */
    void  setMobileNumber(Context context, int sequence, String mobileNumber);


    /**
     * 检测标签绑定状态
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     * @param tag 要查询的标签
     */
    void  checkTagBindState(Context context, int sequence, String tag);

    /**
     * 获取所有标签。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     */
    void  getAllTags(Context context, int sequence);

    /**
     * 添加设备的标签。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     * @param tags 标签列表
     */
    void  addTags(Context context, int sequence, Set<String> tags);

    /**
     * 清空标签。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     */
    void  cleanTags(Context context, int sequence);


    /**
     * 删除标签。
     * @param context
     * @param sequence 用户自定义请求序列号, 返回的 sequence 与用户定义的对应。
     * @param tags 标签列表
     */
    void  deleteTags(Context context, int sequence, Set<String> tags);

    /**
     * 停止推送。
     * @param context
     */
    void  stopPush(Context context);

    /**
     * 恢复推送。
     * @param context
     */
    void  resumePush(Context context);

    /**
     * 设置免打扰时间段。
     * @param context
     * @param startHour 开始时间-小时，24 小时制，0-23。
     * @param startMinute 开始时间-分钟，0-59。
     * @param endHour 结束时间-小时，0-23。
     * @param endMinute 结束时间-分钟，0-59。
     */
    void  setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute);

    /**
     * 检测推送是否停止。
     * @param context
     */
    boolean  isPushStopped(Context context);

    /**
     * 过滤掉部分非法标签。
     * @param tags 要过滤的标签
     */
    Set<String>  filterValidTags(Set<String> tags);

    /**
     * 设置是否开启省电模式。
     * @param context
     * @param enable 是否开启省电模式。
     */
    void  setPowerSaveMode(Context context, boolean enable);

    /**
     * 设置调试模式
     * @param isDebug 是否为调试模式。
     */
    void  setDebugMode(boolean isDebug);

    /**
     * 注册自定义消息回调
     * @param listener 自定义消息回调
     */
    void addCustomMessageListener(OnCustomMessageListener listener);

    /**
     * 取消自定义消息回调
     * @param listener 自定义消息回调
     */
    void removeCustomMessageListener(OnCustomMessageListener listener);

    /**
     * 清除消息回调
     */
    void clearCustomMessageListeners();

    /**
     * 派发消息
     *
     * @param extrasJson Json格式的自定义消息
     */
    void dispatchCustomMessage(String extrasJson);


}
