package com.dallemex.thirdparty.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务线程池: 几个后台线程并行执行 (解析, 文件读写)
 */
public class MyTaskPool {
    private static final int THREAD_COUNT = 3;
    private static MyTaskPool mInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

    private MyTaskPool() {
    }

    public static synchronized MyTaskPool getInstance() {
        if (mInstance == null) {
            mInstance = new MyTaskPool();
        }
        return mInstance;
    }

    public void execute(final MyTaskItem item) {
        mExecutor.execute(item::run);
    }

    /**
     * 丢弃未执行的任务并中断正在执行的; 之后的 getInstance() 返回新的线程池
     */
    public void shutdownNow() {
        synchronized (MyTaskPool.class) {
            if (mInstance == this) {
                mInstance = null;
            }
        }
        mExecutor.shutdownNow();
    }
}
