package com.dallemex.thirdparty.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 一个任务: 由 MyTaskQueue 或 MyTaskPool 在后台线程执行
 */
public class MyTaskItem {
    private final MyTaskObjectListener mListener;
    private Object mResult;

    public MyTaskItem(MyTaskObjectListener listener) {
        mListener = listener;
    }

    public void setResult(Object result) {
        mResult = result;
    }

    /**
     * 后台线程: 执行 get(), 再把结果交给主线程的 update().
     * get() 抛出异常时结果保持为null, 调用者按失败处理.
     */
    void run() {
        try {
            mListener.get(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.update(mResult);
            }
        });
    }
}
