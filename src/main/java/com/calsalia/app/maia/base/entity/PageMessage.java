/*
 * Event object pairing page info with an event type and an error type. The two-argument factory
 * and constructor set the error type to none, while the three-argument forms take it explicitly,
 * as WebLoadInfo does when it marks a timed-out timer event as slow.
 */
package com.calsalia.app.maia.base.entity;

import com.calsalia.app.maia.webkit.IPageListener;

public class PageMessage {
    public IPageListener.PageInfo pageInfo;
    public Type type;
    public ErrorType errorType;

    public static PageMessage create(IPageListener.PageInfo pageInfo, Type type) {
        return new PageMessage(pageInfo, type);
    }

    public static PageMessage create(IPageListener.PageInfo pageInfo, Type type, ErrorType errorType) {
        return new PageMessage(pageInfo, type, errorType);
    }
    public PageMessage(IPageListener.PageInfo pageInfo, Type type) {
        this.pageInfo = pageInfo;
        this.type = type;
        this.errorType = ErrorType.none;
    }
    public PageMessage(IPageListener.PageInfo pageInfo, Type type,ErrorType errorType) {
        this.pageInfo = pageInfo;
        this.type = type;
        this.errorType = errorType;
    }
    public IPageListener.PageInfo getPageInfo() {
        return pageInfo;
    }

    public Type getType() {
        return type;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public enum Type {
        start,
        url,
        progress,
        timer,
        finished,
        error
    }

    /**
     * Each constant carries a numeric code, none being -1 and unknown 0; setType changes the code
     * on the shared enum constant, which affects every holder of that constant process-wide.
     */
    public enum ErrorType {
        none(-1),//无异常
        unknown(0),//未知异常
        timeout(1),//界面超时
        lost(2),//(资源丢失)
        slow(3),//（资源加载慢）
        service(4),//（HTTP 错误）
        noAccess(101);//(未授权访问)
        public int type;

        ErrorType(int type){
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
