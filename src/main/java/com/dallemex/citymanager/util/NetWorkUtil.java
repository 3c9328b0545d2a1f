package com.dallemex.citymanager.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 向服务器POST一段XML(如LogWrite)，不关心返回
 */
public class NetWorkUtil {
    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static final OkHttpClient mOkClient = new OkHttpClient();

    public void post(String url, String xml) {
        if (TextUtil.isNullOrEmpty(url) || xml == null) {
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(XML, xml))
                .build();
        mOkClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
