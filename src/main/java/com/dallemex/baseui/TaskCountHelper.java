package com.dallemex.baseui;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * 首页各模块的待办数(角标)，以模块id为键
 */
public class TaskCountHelper {
    private static TaskCountHelper sInstance = new TaskCountHelper();
    private final SparseIntArray mCounts = new SparseIntArray();

    /**
     * idsRes为模块id数组(integer-array)，各模块计数从0开始
     */
    public static void init(Context context, int idsRes) {
        TaskCountHelper helper = new TaskCountHelper();
        for (int id : context.getResources().getIntArray(idsRes)) {
            helper.mCounts.put(id, 0);
        }
        sInstance = helper;
    }

    public static TaskCountHelper get() {
        return sInstance;
    }

    public synchronized int getCountWithId(int id) {
        return mCounts.get(id);
    }

    // 计数不小于0
    public synchronized void setForId(int id, int count) {
        mCounts.put(id, Math.max(0, count));
    }

    public synchronized void addForId(int id, int count) {
        setForId(id, mCounts.get(id) + count);
    }

    /**
     * 全部模块的待办数之和
     */
    public synchronized int getCounts() {
        int sum = 0;
        for (int i = 0; i < mCounts.size(); i++) {
            sum += mCounts.valueAt(i);
        }
        return sum;
    }
}
