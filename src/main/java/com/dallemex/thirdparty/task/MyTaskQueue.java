package com.dallemex.thirdparty.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 顺序任务队列: 一个后台线程按提交顺序执行 (本地数据库操作)
 */
public class MyTaskQueue {
    private static MyTaskQueue mInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private MyTaskQueue() {
    }

    public static synchronized MyTaskQueue getInstance() {
        if (mInstance == null) {
            mInstance = new MyTaskQueue();
        }
        return mInstance;
    }

    public void execute(final MyTaskItem item) {
        mExecutor.execute(item::run);
    }

    /**
     * 丢弃未执行的任务并停止线程; 之后的 getInstance() 返回新的队列
     */
    public void quit() {
        synchronized (MyTaskQueue.class) {
            if (mInstance == this) {
                mInstance = null;
            }
        }
        mExecutor.shutdownNow();
    }
}
