/*
 * Plain holder for a word name, its value ID and its content, with a toString() for readable
 * output; unlike the request and result classes, it implements neither IMerge nor IResult.
 */
package com.dallemex.datautils.entity;

public class WordConfigInfo {

    private String mWordName;
    private String mWordValueId;
    private String mWordContent;

    public WordConfigInfo() {}

    public WordConfigInfo(String wordName, String wordValueId, String wordContent) {
        mWordName = wordName;
        mWordValueId = wordValueId;
        mWordContent = wordContent;
    }

    public String getmWordName() {
        return mWordName;
    }

    public void setmWordName(String mWordName) {
        this.mWordName = mWordName;
    }

    public String getmWordValueId() {
        return mWordValueId;
    }

    public void setmWordValueId(String mWordValueId) {
        this.mWordValueId = mWordValueId;
    }

    public String getmWordContent() {
        return mWordContent;
    }

    public void setmWordContent(String mWordContent) {
        this.mWordContent = mWordContent;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WordConfigInfo{");
        sb.append("mWordName='").append(mWordName).append('\'');
        // The value ID is printed without quotes while name and content are quoted, so new
        // WordConfigInfo("a", "1", "x") prints WordConfigInfo{mWordName='a', mWordValueId=1,
        // mWordContent='x'}, and null fields print as null.
        sb.append(", mWordValueId=").append(mWordValueId);
        sb.append(", mWordContent='").append(mWordContent).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
