package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * 案件查询结果, 列名和结果都是JSON文本
 */
public class GetCaseResult implements IResult {
    private String mColumnName;
    private String mResult;

    public String getColumnName() {
        return mColumnName;
    }

    public void setColumnName(String columnName) {
        this.mColumnName = columnName;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
}
