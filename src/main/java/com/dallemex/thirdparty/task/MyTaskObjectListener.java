package com.dallemex.thirdparty.task;

/**
 * 任务回调: get() 在后台线程执行并通过 setResult 保存结果, update() 在主线程收到该结果
 */
public interface MyTaskObjectListener {
    void get(MyTaskItem item);

    <T> void update(T result);
}
