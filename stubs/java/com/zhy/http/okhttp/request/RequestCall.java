// Stand-in for okhttputils (com.zhy:okhttputils 2.6.2): RequestCall, one request; execute() runs it on OkHttp and reports to
// the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String url;
    /**
     * The id is always 0 here. In okhttputils it is whatever was set with id() on the request
     * builder.
     */
    private final int id = 0;
    private Call call;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // Here a malformed URL reaches onError on the main thread. In okhttputils the
        // IllegalArgumentException from building the request reaches the caller of execute.
        try {
            call = utils.getOkHttpClient().newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            utils.deliver(() -> callback.onError(null, e, id));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.deliver(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        throw new IOException("Canceled!");
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + response.code());
                    }
                    java.io.File file = callback.saveFile(response, id, utils);
                    utils.deliver(() -> callback.onResponse(file, id));
                } catch (Exception e) {
                    utils.deliver(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
