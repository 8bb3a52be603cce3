/*
 * Sends asynchronous HTTP requests through one OkHttp client shared by every caller, choosing GET
 * or form POST by whether a parameter map is given.
 */
package com.telnovia.android.util.remote;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.telnovia.android.config.IContext;

import java.util.Map;

/**
 * 通用网络请求（OkHttp异步，回调在OkHttp线程执行）
 */
public class NetworkConnection {

    /**
     * One client for the whole process, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final NetworkConnection instance = new NetworkConnection();

    /**
     * @param ctx 调用方（请求不依赖界面，所有调用方共用一个实例）
     */
    public static NetworkConnection getNetworkConnection(IContext ctx) {
        // The caller argument is ignored; every call returns the same instance.
        return instance;
    }

    /**
     * 请求绝对地址url：values为null时GET，否则以表单POST（null值不发送）
     * @param name      请求名称（作为请求tag）
     * @param url       绝对地址
     * @param values    表单参数，可为null
     * @param callback  回调
     */
    public void postValues(String name, String url, Map<String, String> values, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(name);
        // An empty map still produces a POST with an empty form body; only a null map gives a GET.
        if (values != null) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            builder.post(form.build());
        }
        // enqueue returns at once; the outcome arrives later through the callback's onResponse or
        // onFailure.
        client.newCall(builder.build()).enqueue(callback);
    }
}
