/*
 * Turns any Throwable from the request pipeline into an Exception for the caller. An HttpException
 * becomes a ResponseException carrying the status code. Parse, connection and timeout errors get
 * fixed Chinese messages and keep the original as the cause. Any other Exception is returned
 * unchanged, and a non-Exception Throwable is wrapped.
 */
package com.calsalia.app.maia.network.common.exception;

import android.net.ParseException;

import com.calsalia.app.maia.base.exception.ResponseException;
import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求过程中的异常转为带中文说明的异常，http错误转为ResponseException
 */
public class ExceptionEngine {

    public static Exception handleException(Throwable e) {
        if (e instanceof HttpException) {
            return new ResponseException(((HttpException) e).code(), e.getMessage());
        }
        // The ParseException here is android.net.ParseException, per the import.
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return new Exception("数据解析错误", e);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new Exception("网络连接失败，请检查网络", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new Exception("网络连接超时", e);
        }
        // Errors and other non-Exception throwables are wrapped as the cause of a new Exception.
        return e instanceof Exception ? (Exception) e : new Exception(e);
    }
}
