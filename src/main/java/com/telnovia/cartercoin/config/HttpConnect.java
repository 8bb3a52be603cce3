/*
 * Sends one API call as an asynchronous form POST: non-null map entries become form fields, the
 * URL is the server_address string resource plus "/Api/" plus the call name, and the given OkHttp
 * Callback receives the response or the failure. One static client is shared by every call, and
 * nothing here keeps per-call state.
 */
package com.telnovia.cartercoin.config;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.telnovia.android.config.IContext;
import com.telnovia.cartercoin.R;

import java.util.Map;

/**
 * 接口请求：以表单POST到 server_address + "/Api/" + code（OkHttp异步，回调在OkHttp线程执行，调用方自行切回主线程）
 */
public class HttpConnect {

    /**
     * Shared by both post overloads, so all calls go through one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 提交接口请求
     * @param ctx       调用方
     * @param code      接口名，如 member_login
     * @param params    表单参数，可为null；值为null的参数不发送
     * @param callback  回调
     */
    public static void post(IContext ctx, String code, Map<String, String> params, Callback callback) {
        post(ctx, code, params, callback, true);
    }

    /**
     * 提交接口请求（挖矿信息的静默轮询传 false；本类本身不做任何界面提示，两种方式请求相同）
     * @param show      是否为用户触发的请求
     */
    public static void post(IContext ctx, String code, Map<String, String> params, Callback callback, boolean show) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        // For code "member_share_ranking" the URL ends in "/Api/member_share_ranking"; a null map
        // still sends an empty form body.
        Request request = new Request.Builder()
                .url(ctx.getContext().getString(R.string.server_address) + "/Api/" + code)
                .post(form.build())
                .build();
        client.newCall(request).enqueue(callback);
    }
}
