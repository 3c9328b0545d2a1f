package com.dallemex.datautils.entity;

/**
 * 服务器下发的命令(任务类型90执行SQL, 91查询SQL)
 */
public class ServerOrder {
    private int mType;
    private String mContent;
    private String mAccount;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }
}
