/*
 * Wraps the JPush tag and alias calls behind one lazily created singleton. handleAction takes a
 * TagAliasBean, whose isAliasAction flag picks the alias or tag group and whose action constant
 * picks the JPushInterface call. JPush reports each result back through the receiver to
 * onAliasOperatorResult or onTagOperatorResult. On an error code these may reissue the call as
 * ACTION_SET when the network is up, resume push and set it again, or clean tags. The stored
 * application context is shared state: init sets it and RetryActionIfNeeded reads it, so init has
 * to run first.
 */
package com.calsalia.app.maia.push.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.push.MaiaPushUtil;

import java.util.Set;

public class TagAliasOperatorHelper {
    /**
     * Application context saved by init; stays null until init receives a non-null context.
     */
    public Context context;
    public static volatile TagAliasOperatorHelper mInstance;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;
    public static final int ACTION_GET = 5;
    public static final int ACTION_CHECK = 6;
    public static final int ACTION_RESUME = 10;
    /**
     * Sequence used by RetryActionIfNeeded for reissued calls, instead of the failed call's own
     * sequence.
     */
    public static int sequence = 1;
    public static final String TAG = "JIGUANG-TagAliasHelper-";

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{" +
                "action=" + action +
                ", tags=" + tags +
                ", alias='" + alias + '\'' +
                ", isAliasAction=" + isAliasAction +
                '}';
        }
    }

    /**
     * Reads the context field, so init must already have run. Example: error 6002 with a
     * connection sets the bean to ACTION_SET, calls handleAction with the static sequence (1 as
     * initialized) and returns true; the same code with no connection returns false without
     * retrying.
     */
    private boolean RetryActionIfNeeded(int errorCode, TagAliasBean tagAliasBean) {
        // 根据errorCode判断是否需要重新进行操作
        if (!MaiaPushUtil.isConnected(context)) {
            LogUtils.w(TAG + "no network");
            return false;
        }
        if (errorCode == 6002 || errorCode == 6014) {
            LogUtils.d(TAG + "need retry");
            tagAliasBean.action = ACTION_SET;
            handleAction(context, sequence, tagAliasBean);
            return true;
        }
        // 对于其它错误码不重试
        return false;
    }

    public static TagAliasOperatorHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check under the lock stops two threads creating separate
        // instances.
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    // 对tag alias相关的概念进行封装，免于去理解中间复杂的概念和流程
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // A null context leaves the previously stored one in place; the JPush calls below still
        // get the argument as passed.
        init(context);
        if (tagAliasBean == null) {
            LogUtils.w(TAG + "tagAliasBean was null");
            return;
        }
        if (tagAliasBean.isAliasAction) {
            switch (tagAliasBean.action) {
                case ACTION_GET:
                    JPushInterface.getAlias(context, sequence);
                    break;
                case ACTION_DELETE:
                    JPushInterface.deleteAlias(context, sequence);
                    break;
                case ACTION_SET:
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                // ACTION_RESUME first resumes push, then sets the alias again with the same
                // sequence.
                case ACTION_RESUME:
                    JPushInterface.resumePush(context);
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                // ADD, CLEAN and CHECK have no alias form and end here with a warning.
                default:
                    LogUtils.w(TAG + "unsupport alias action type");
                    return;
            }
        } else {
            switch (tagAliasBean.action) {
                case ACTION_ADD:
                    JPushInterface.addTags(context, sequence, tagAliasBean.tags);
                    break;
                case ACTION_GET:
                    JPushInterface.getAllTags(context, sequence);
                    break;
                case ACTION_DELETE:
                    JPushInterface.deleteTags(context, sequence, tagAliasBean.tags);
                    break;
                case ACTION_CHECK:
                    //只检查第一个tag
                    String tag = (String) tagAliasBean.tags.toArray()[0];
                    JPushInterface.checkTagBindState(context, sequence, tag);
                    break;
                case ACTION_CLEAN:
                    JPushInterface.cleanTags(context, sequence);
                    break;
                case ACTION_SET:
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                    break;
                case ACTION_RESUME:
                    JPushInterface.resumePush(context);
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                    break;
                default:
                    LogUtils.w(TAG + "unsupport tag action type");
                    return;
            }
        }
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The message must be non-null; its sequence is reused for the resume and clean calls
        // below.
        int sequnce = jPushMessage.getSequence();
        LogUtils.i(TAG + "action - onAliasOperatorResult, sequence:" + sequnce + ",alias:" + jPushMessage.getAlias());
        init(context);
        TagAliasBean tagAliasBean = new TagAliasBean();
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = jPushMessage.getAlias();
        switch (jPushMessage.getErrorCode()) {
            case 0:
                LogUtils.i(TAG + "action - modify tag Success,sequence:" + sequnce);
                break;
            default:
                // A retried call returns at once; otherwise the code falls through to the 6012 and
                // 6018 checks, and any other error code does nothing more.
                boolean result = RetryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
                if (result) {
                    return;
                }
                if (jPushMessage.getErrorCode() == 6012) {
                    tagAliasBean.action = ACTION_RESUME;
                    handleAction(context, sequnce, tagAliasBean);
                } else if (jPushMessage.getErrorCode() == 6018) {
                    // 错误码6018时执行清理
                    tagAliasBean.isAliasAction = false;
                    // This branch turns an alias failure into a tag call: with isAliasAction
                    // false, ACTION_CLEAN reaches cleanTags.
                    tagAliasBean.action = ACTION_CLEAN;
                    handleAction(context, sequnce, tagAliasBean);
                }
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequnce = jPushMessage.getSequence();
        init(context);
        TagAliasBean tagAliasBean = new TagAliasBean();
        tagAliasBean.isAliasAction = false;
        // The tags reported in the result are what a retry or resume sends back to setTags.
        tagAliasBean.tags = jPushMessage.getTags();
        switch (jPushMessage.getErrorCode()) {
            case 0:
                LogUtils.i(TAG + "action - modify tag Success,sequence:" + sequnce);
                break;
            default:
                boolean result = RetryActionIfNeeded(jPushMessage.getErrorCode(), tagAliasBean);
                if (result) {
                    return;
                }
                if (jPushMessage.getErrorCode() == 6012) {
                    // 错误码6012时恢复推送并重新设置tags
                    tagAliasBean.action = ACTION_RESUME;
                    handleAction(context, sequnce, tagAliasBean);
                }
                break;
        }
    }
}
