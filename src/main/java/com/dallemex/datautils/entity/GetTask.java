/*
 * Holds task query settings and builds a request XML whose root type depends on mType: GetPDATask
 * or GetTask. Only the request type and the escaped KeeperSN reach the document; taskId, endTime,
 * filter and mSs are only held and read back through their accessors. Lines end with newlines, and
 * a null keeper gives an empty KeeperSN element.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 获取任务请求实体类
 * 
 */

public class GetTask implements IMerge {
    private String mKeeperSN; // 保管者SN
    private String taskId;
    private long endTime;
    private int mType; //为5时请求GetPDATask
    private int filter;
    private int mSs;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getSs() {
        return mSs;
    }

    public void setSs(int ss) {
        this.mSs = ss;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * Sets the same values Java already gives new fields. The other constructor also leaves mType
     * at 0, so both produce a GetTask request until setType is called.
     */
    public GetTask() {
        mKeeperSN = null;
        endTime = 0;
        mType = 0;
    }

    public GetTask(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    /**
     * 任务类型
     */
    public static final int TASK_TYPE_WTHC = 1;
    public static final int TASK_TYPE_WTHS = 2;
    /**
     * 5 is the only code that changes what xml() produces; the other codes do nothing inside this
     * class.
     */
    public static final int TASK_TYPE_WTCZ = 5;
    public static final int TASK_TYPE_WTCZ_STATE = 6;
    public static final int TASK_TYPE_QJDC = 9;
    public static final int TASK_TYPE_ZXDC = 8;
    public static final int TASK_TYPE_TZXX = 10;
    public static final int TASK_TYPE_EXEC_SQL = 90; // 执行SQL语句
    public static final int TASK_TYPE_QUERY = 91; // 查询语句

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        // Compares with the literal 5, which equals TASK_TYPE_WTCZ. For example,
        // setType(TASK_TYPE_WTCZ) gives <Req type="GetPDATask">, while
        // setType(TASK_TYPE_WTCZ_STATE), which is 6, gives <Req type="GetTask">.
        if (mType == 5){
            sb.append("<Req type=\"GetPDATask\">\n");
        }
        else {
            sb.append("<Req type=\"GetTask\">\n");
        }

        if (mKeeperSN != null) {
            sb.append("<KeeperSN>").append(escapeXml(mKeeperSN)).append("</KeeperSN>\n");
        }
        else {
            sb.append("<KeeperSN>").append("</KeeperSN>\n");
        }
        sb.append("</Req>\n");
        return sb.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Escaping starts with ampersand so the later entity text is not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
