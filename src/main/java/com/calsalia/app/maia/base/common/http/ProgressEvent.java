/*
 * Mutable holder for one progress update sent to HttpProgressListener.
 */
package com.calsalia.app.maia.base.common.http;

/**
 * 进度事件：progress 为百分比，has 为已传输字节数，total 为总字节数
 */
public class ProgressEvent {
    public int progress;
    public int has;
    public int total;
    public boolean done;
}
