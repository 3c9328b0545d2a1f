/*
 * Sends XML request documents built by IMerge objects as POST bodies through one shared OkHttp
 * client. Replies go either to an XmlParser together with a ServerHandler, or to a raw OkHttp
 * Callback. Plain posts report transport and HTTP failures back on the main thread through a
 * weakly held handler. GPS posts that fail are instead parked in a bounded queue, and each
 * successful GPS post starts resending that queue one request at a time, gated by the isSend flag.
 * The target URL is static, so changing it affects every instance.
 */
package com.dallemex.datautils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 解析数据类
 * 
 */
public class ServerData {
    private static final String TAG = "ServerData";
    private static final int CONNECT_TIME = 30; // 连接超时时间
    private static final int READ_TIME = 30; // 读取超时时间
    private static final int WRITE_TIME = 30; // 写入超时时间

    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread whichever OkHttp
     * worker thread posts them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static and volatile for the double-checked creation in getOkClient, so every ServerData
     * instance shares one client and its connection pool.
     */
    private static volatile OkHttpClient mOkClient = null;

    private final MediaType xml = MediaType.parse("application/xml; charset=utf-8");
    /**
     * Holds GPS requests waiting to be resent. Every addition and removal takes this queue's
     * monitor, so the queue and waitSize change together.
     */
    private final ConcurrentLinkedQueue<Request> waitQueue = new ConcurrentLinkedQueue<>();
    /**
     * True when no queued resend is in flight. sendError clears it before sending, and the
     * resend's callback sets it back.
     */
    private AtomicBoolean isSend = new AtomicBoolean(true);
    /**
     * Tracks the queue length next to waitQueue, so the 128-entry cap is checked without walking
     * the linked queue.
     */
    private AtomicInteger waitSize = new AtomicInteger(0);

    private XmlParser mXmlParser = null;


    /**
     * Static, so setUrl on any instance redirects requests built afterwards by every instance;
     * requests already built keep the old address.
     */
    public static  String mUrl="http://203.0.113.10:1002/PDAServicenew/PDAReqHandler.ashx";


    /**
     * Each instance gets its own parser and waiting queue but reuses the shared client.
     */
    public ServerData() {
        mXmlParser = new XmlParser();
        mOkClient = getOkClient();
    }

    /**
     * 单例Okhttp访问
     */
    private static OkHttpClient getOkClient() {
        // Reads the volatile field once into a local so the fast path costs one volatile read. The
        // second check inside the lock stops two threads that both saw null from building two
        // clients.
        OkHttpClient client = mOkClient;
        if (client == null) {
            synchronized (ServerData.class) {
                client = mOkClient;
                if (client == null) {
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    // Level NONE makes the interceptor log nothing; raising it here turns on
                    // logging for every request sent through the shared client.
                    logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                    client = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIME, TimeUnit.SECONDS)
                            .readTimeout(READ_TIME, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIME, TimeUnit.SECONDS)
                            .addNetworkInterceptor(logging)
                            .build();
                    mOkClient = client;
                }
            }
        }
        return client;
    }


    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 回传POST请求
     *
     * @param object 需取得XML的对象
     * @param handler 使用接口异步回调结果
     */
    void postData(final IMerge object, final ServerHandler handler) {
        // A null object or a null document returns silently, so the handler gets neither onSuccess
        // nor onFailure in that case.
        if (object == null) {
            return;
        }
        final String reqStr = object.xml();
        if (reqStr == null) {
            return;
        }

        RequestBody body = RequestBody.create(xml, reqStr);
        Request request = new Request.Builder()
                .url(mUrl)
                .post(body)
                .build();
        // Built before the call so both failure paths post the same runnable. It holds the handler
        // weakly, so a handler that has already been collected is skipped.
        final UiRunnable run = new UiRunnable(handler);

        mOkClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // OkHttp calls this on a background thread, so the failure report is posted to the
                // main-looper handler rather than called directly.
                ServerData.handler.post(run);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body of a 2xx reply is read to a string on the OkHttp thread and handed,
                    // with the caller's handler, to the parser; this path posts nothing through
                    // the main-looper handler.
                    mXmlParser.xml2Objects(response.body().string(), handler);
                }
                else {
                    // A non-2xx reply is closed without reading its body, which frees the
                    // connection, and is then reported as a failure.
                    response.close();
                    ServerData.handler.post(run);
                }
            }
        });
    }

    /**
     * 添加回传GPS数据
     *
     * @param object 需在队列内回传的GPS数据
     */
    void addGpsData(IMerge object) {
        if (object == null) {
            return;
        }
        final String reqStr = object.xml();
        if (reqStr == null) {
            return;
        }

        RequestBody body = RequestBody.create(xml, reqStr);
        Request request = new Request.Builder()
                .url(mUrl)
                .post(body)
                .build();

        // Queued without any send attempt; it goes out only when a later successful postGpsData
        // call triggers sendError.
        addQueue(request);
    }

    /**
     * 回传GPS数据
     *
     * @param object 回传的GPS数据
     * @param handler 异步回调接口
     */
    void postGpsData(IMerge object, final ServerHandler handler) {
        if (object == null) {
            return;
        }
        final String reqStr = object.xml();
        if (reqStr == null) {
            return;
        }

        RequestBody body = RequestBody.create(xml, reqStr);
        Request request = new Request.Builder()
                .url(mUrl)
                .post(body)
                .build();

        mOkClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure keeps the request for a later resend instead of telling the
                // handler, so the handler hears nothing on this path.
                addQueue(call.request());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    mXmlParser.xml2Objects(response.body().string(), handler);
                    // After a successful GPS post, sendError starts sending the queued requests
                    // one at a time.
                    sendError();
                }
                else {
                    response.close();
                    // An HTTP error is handled like a transport failure: the same request is
                    // queued again.
                    addQueue(call.request());
                }
            }
        });
    }

    /**
     * POST请求Callback回调
     *
     * @param object 需取得XML的对象
     * @param callback 使用接口异步回调结果
     */
    public void post(IMerge object, Callback callback) {
        if (object == null) {
            return;
        }
        final String reqStr = object.xml();
        if (reqStr == null) {
            return;
        }

        RequestBody body = RequestBody.create(xml, reqStr);
        // Resolves an absolute path against mUrl, keeping its scheme, host and port but replacing
        // the whole path. setUrl therefore changes only the server used here, not the handler
        // path.
        Request request = new Request.Builder()
                .url(java.net.URI.create(mUrl).resolve("/Pdaservicenewtest/PDAReqHandler.ashx").toString())
                .post(body)
                .build();

        // The caller's callback runs on an OkHttp thread and must close the response itself.
        mOkClient.newCall(request).enqueue(callback);
    }

    /**
     * 添加请求到队列
     */
    private void addQueue(Request request) {
        synchronized (waitQueue) {
            // At 128 or more entries the oldest request is polled and discarded before the new one
            // is added, so the count stays at 128 (one leaves, one arrives). getQueue re-enters
            // the same monitor, which Java allows.
            if (waitSize.get() >= 128) {    // 队列空间检测
                getQueue();
            }
            waitQueue.add(request);
            waitSize.incrementAndGet();
        }
    }

    /**
     * 从队列取得请求
     */
    private Request getQueue() {
        synchronized (waitQueue) {
            Request request = waitQueue.poll();
            // Decrementing on an empty queue would give -1, so the counter is clamped at 0; poll
            // returns null in that case.
            if (waitSize.decrementAndGet() < 0) {
                waitSize.set(0);
            }
            return request;
        }
    }

    /**
     * 发送队列内的请求
     */
    private void sendError() {
        synchronized (waitQueue) {
            // The check and the clear happen under the queue lock, so two concurrent callers
            // cannot both start a resend.
            if (isSend.get() == false) {
                return;
            }
            isSend.set(false);

            if (waitQueue.isEmpty()) {
                isSend.set(true);
                return;
            }
            Request request = getQueue();
            if (request == null) {
                isSend.set(true);
                return;
            }
            // enqueue returns at once, so the lock is released while the request is in flight;
            // isSend stays false until a callback runs.
            mOkClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The flag is reset before re-queuing so a later successful GPS post can start
                    // draining again; the failed request goes to the tail.
                    isSend.set(true);
                    addQueue(call.request());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reset first so the sendError call below is not stopped by its own guard.
                    // Each success sends the next queued request, draining the queue one by one
                    // until it is empty.
                    isSend.set(true);
                    response.close();
                    if (response.isSuccessful()) {
                        sendError();
                    }
                    else {
                        addQueue(call.request());
                    }
                }
            });
        }
    }

    /**
     * UIHandler异步回调结果类
     */
    private static class UiRunnable implements Runnable {
        /**
         * Weak, so a pending failure report does not keep the handler reachable after its owner
         * drops it.
         */
        private WeakReference<ServerHandler> mWeakReference;

        public UiRunnable(ServerHandler handler) {
            mWeakReference = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ServerHandler serverHandler = mWeakReference.get();
            if (serverHandler != null) {
                serverHandler.onFailure("请求失败");
            }
        }
    }


    /**
     * 异步回调接口,自定义如何处理返回数据
     */
    public interface ServerHandler {
        void onSuccess(List<IResult> list);
        void onFailure(String str);
    }
}
