/*
 * Adapts the JPush SDK to the app's IPushService interface. Each push method forwards its
 * arguments unchanged to the matching static JPushInterface call and returns that call's result,
 * so those methods keep no state. The only state is an in-memory list of custom-message listeners.
 * addCustomMessageListener fills it, removeCustomMessageListener and clearCustomMessageListeners
 * shrink it, and dispatchCustomMessage walks it. Nothing here calls dispatchCustomMessage; a
 * caller hands in each message's text.
 */
package com.calsalia.app.maia.push.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.calsalia.app.maia.base.biz.service.IPushService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * ARouter registers this class under this path, so other modules can get it as an IPushService by
 * path without depending on this package.
 */
@Route(path = "/maia_push/service/push")
public class PushServiceImpl implements IPushService {
  /**
   * Keeps listeners in the order they were registered, with no duplicate check; dispatch notifies
   * them in that order.
   */
  public List<OnCustomMessageListener> customMessageListeners = new ArrayList<>();
  public Context appContext;

  @Override
  public void init(Context context) {
    JPushInterface.init(context);
  }

  @Override
  public void setDebugMode(boolean isDebug) {
    JPushInterface.setDebugMode(isDebug);
  }

  @Override
  public void setPowerSaveMode(Context context, boolean isEnable) {
    JPushInterface.setPowerSaveMode(context, isEnable);
  }

  @Override
  public void setChannel(Context context, String channel) {
    JPushInterface.setChannel(context, channel);
  }

  @Override
  public String getRegistrationID(Context context) {
    return JPushInterface.getRegistrationID(context);
  }

  @Override
  public boolean isPushStopped(Context context) {
    return JPushInterface.isPushStopped(context);
  }

  /**
   * Returns nothing: the sequence number passes through unchanged so the caller can match it to
   * the result the SDK reports later. The tag and alias methods below follow the same pattern.
   */
  @Override
  public void setAlias(Context context, int sequence, String alias) {
    JPushInterface.setAlias(context, sequence, alias);
  }

  @Override
  public void deleteAlias(Context context, int sequence) {
    JPushInterface.deleteAlias(context, sequence);
  }

  @Override
  public void getAlias(Context context, int sequence) {
    JPushInterface.getAlias(context, sequence);
  }

  @Override
  public void setTags(Context context, int sequence, Set<String> tags) {
    JPushInterface.setTags(context, sequence, tags);
  }

  @Override
  public void deleteTags(Context context, int sequence, Set<String> tags) {
    JPushInterface.deleteTags(context, sequence, tags);
  }

  @Override
  public void cleanTags(Context context, int sequence) {
    JPushInterface.cleanTags(context, sequence);
  }

  @Override
  public void addTags(Context context, int sequence, Set<String> tags) {
    JPushInterface.addTags(context, sequence, tags);
  }

  @Override
  public void getAllTags(Context context, int sequence) {
    JPushInterface.getAllTags(context, sequence);
  }

  @Override
  public void checkTagBindState(Context context, int sequence, String tag) {
    JPushInterface.checkTagBindState(context, sequence, tag);
  }

  @Override
  public Set<String> filterValidTags(Set<String> tags) {
    return JPushInterface.filterValidTags(tags);
  }

  @Override
  public void setMobileNumber(Context context, int sequence, String mobileNumber) {
    JPushInterface.setMobileNumber(context, sequence, mobileNumber);
  }

  @Override
  public void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    JPushInterface.setSilenceTime(context, startHour, startMinute, endHour, endMinute);
  }

  @Override
  public void resumePush(Context context) {
    JPushInterface.resumePush(context);
  }

  @Override
  public void stopPush(Context context) {
    JPushInterface.stopPush(context);
  }


  // for CustomMessage 推送消息
  @Override
  public void addCustomMessageListener(OnCustomMessageListener messageListener) {
    // Null is dropped here, so the dispatch loop does not have to check for it.
    if (null != messageListener) {
      customMessageListeners.add(messageListener);
    }
  }

  @Override
  public void clearCustomMessageListeners() {
    customMessageListeners.clear();
  }

  @Override
  public void dispatchCustomMessage(String message) {
    // The size is re-read on each pass, so a listener added from inside a callback is also called
    // in this same dispatch. A listener registered twice receives the message twice.
    for (int i = 0; i < customMessageListeners.size(); i++) {
      customMessageListeners.get(i).onCustomMessageReceived(message);
    }
  }

  @Override
  public void removeCustomMessageListener(OnCustomMessageListener messageListener) {
    if (null != messageListener) {
      // ArrayList.remove(Object) drops only the first equal entry, so a listener that was added
      // twice stays registered once.
      customMessageListeners.remove(messageListener);
    }
  }
  
}
