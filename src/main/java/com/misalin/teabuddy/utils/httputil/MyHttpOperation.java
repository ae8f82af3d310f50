package com.misalin.teabuddy.utils.httputil;

import okhttp3.Call;

/**
 * What MyHttpUtil returns for an enqueued request: the OkHttp call behind it.
 */
public class MyHttpOperation {
    public Call call;
}
