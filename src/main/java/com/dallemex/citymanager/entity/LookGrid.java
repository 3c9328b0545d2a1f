package com.dallemex.citymanager.entity;

import com.dallemex.datautils.entity.HistoryResult;

/**
 * 一次网格巡查：开始记录和结束记录
 */
public class LookGrid {
    private HistoryResult mStartHistory;
    private HistoryResult mEndHistory;

    public HistoryResult getStartHistory() {
        return mStartHistory;
    }

    public void setStartHistory(HistoryResult startHistory) {
        mStartHistory = startHistory;
    }

    public HistoryResult getEndHistory() {
        return mEndHistory;
    }

    public void setEndHistory(HistoryResult endHistory) {
        mEndHistory = endHistory;
    }

    /**
     * GridSignActivity的"state"：0 录开始，1 已开始、录结束，2 已结束
     */
    public int getState() {
        if (mStartHistory == null) {
            return 0;
        }
        return mEndHistory == null ? 1 : 2;
    }
}
