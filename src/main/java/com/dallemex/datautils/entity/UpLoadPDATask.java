/*
 * Collects a task report through setters and serializes it with xml() into one UpLoadPDATask
 * request whose elements follow a fixed order. Upload text is cleaned when it is set, by deleting
 * the punctuation listed in regEx, so the getter already returns the filtered text and xml() only
 * HTML-encodes it. An event ID that begins with new_ is sent as an empty element. The uploaded
 * flag and notReportNumber never reach the XML; they live only on the object.
 */
package com.dallemex.datautils.entity;

import android.text.TextUtils;

import com.dallemex.datautils.IMerge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Request body for a task upload. xml() requires a task ID and a keeper SN. Every other string
 * field is written as an empty element when null, and int fields are written as numbers, so an
 * unset one shows as 0. The extended info is not sent, as in UploadTextInfo: only the local
 * history row keeps it.
 */
public class UpLoadPDATask implements IMerge {
    private String mTaskID;              //任务ID
    private String mKeeperSN;            //监督员编号
    private String mPartSN;              //工区编号
    private int mUploadType;             //上传类型
    private int mInfoTypeID;             //信息类别编号
    private double mCoordX, mCoordY;    //坐标(X, Y)
    private int mUploadResult;           //上传结果
    private String mUploadTime;          //上传时间
    private String mBCCODE;              //重大事件编号
    private String mUploadText;          //上传内容
    private String mAddress;             //填写内容为获取定位的详细地址或用户填写地址
    private int mPhotoNumber;     //  对应图片数量
    private int mVoiceNumber;     //  对应语音数量
    private String mEventID;             //事件编号  任务处理时填写
    private String mSCCODE;              //小类编码
    private String mDelayTime;
    private String mExtendedInfo; //扩展字段，同BCCODE，如果为用火，传用火的类型
    /**
     * Values for mUploadedFlag; the constructor starts every new task at UPLOADED_FLAG_LOCAL.
     */
    public static final int UPLOADED_FLAG_LOCAL = 0;//本地生成
    public static final int UPLOADED_FLAG_TEMPORARY = 1;//服务器生成，本地维护，上次还未完成
    public static final int UPLOADED_FLAG_SERVER = 2;//服务器生成，本地与服务端都完成。
    private int mUploadedFlag;

    private int notReportNumber; //抄表未抄数量，用于抄表结果为成功时判断
    /**
     * One character class, so each listed symbol is removed on its own; &, double quotes, commas,
     * colons, hyphens and @ are not in it and survive filtering, while the period is in it, so
     * "3.5" becomes "35".
     */
    public static final String regEx = "[`~!#$%^*()+=|{}';'\\[\\].<>/?~！#￥%……*（）+|{}【】]";

    /**
     * This is the only constructor, so every task starts as locally generated until
     * setmUploadedFlag changes the flag.
     */
    public UpLoadPDATask() {
        mUploadedFlag = UpLoadPDATask.UPLOADED_FLAG_LOCAL;
    }

    public String getmTaskID() {
        return mTaskID;
    }

    public void setmTaskID(String mTaskID) {
        this.mTaskID = mTaskID;
    }

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmPartSN() {
        return mPartSN;
    }

    public void setmPartSN(String mPartSN) {
        this.mPartSN = mPartSN;
    }

    public int getmUploadType() {
        return mUploadType;
    }

    public void setmUploadType(int mUploadType) {
        this.mUploadType = mUploadType;
    }

    public int getmInfoTypeID() {
        return mInfoTypeID;
    }

    public void setmInfoTypeID(int mInfoTypeID) {
        this.mInfoTypeID = mInfoTypeID;
    }

    public double getmCoordX() {
        return mCoordX;
    }

    public void setmCoordX(double mCoordX) {
        this.mCoordX = mCoordX;
    }

    public double getmCoordY() {
        return mCoordY;
    }

    public void setmCoordY(double mCoordY) {
        this.mCoordY = mCoordY;
    }

    public int getmUploadResult() {
        return mUploadResult;
    }

    public void setmUploadResult(int mUploadResult) {
        this.mUploadResult = mUploadResult;
    }

    public int getmPhotoNumber() {
        return mPhotoNumber;
    }

    public void setmPhotoNumber(int mPhotoNumber) {
        this.mPhotoNumber = mPhotoNumber;
    }

    public int getmVoiceNumber() {
        return mVoiceNumber;
    }

    public void setmVoiceNumber(int mVoiceNumber) {
        this.mVoiceNumber = mVoiceNumber;
    }

    public String getmBCCODE() {
        return mBCCODE;
    }

    public void setmBCCODE(String mBCCODE) {
        this.mBCCODE = mBCCODE;
    }

    public String getmSCCODE() {
        return mSCCODE;
    }

    public void setmSCCODE(String mSCCODE) {
        this.mSCCODE = mSCCODE;
    }

    public String getmUploadTime() {
        return mUploadTime;
    }

    public void setmUploadTime(String mUploadTime) {
        this.mUploadTime = mUploadTime;
    }

    public String getmUploadText() {
        return mUploadText;
    }

    /**
     * The filtered text is what gets stored, so "Pipe leak! (north)" is kept as "Pipe leak north".
     */
    public void setmUploadText(String mUploadText) {
        this.mUploadText = filter(mUploadText);
    }

    /**
     * Null and empty input come back as given; otherwise every regEx match is deleted and the
     * result trimmed, so " #A1# " becomes "A1". Text made only of listed symbols ends as an empty
     * string, not null.
     */
    private String filter(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmEventID() {
        return mEventID;
    }

    public void setmEventID(String mEventID) {
        this.mEventID = mEventID;
    }

    public int getmUploadedFlag() {
        return mUploadedFlag;
    }

    public void setmUploadedFlag(int uploadFlag) {
        mUploadedFlag = uploadFlag;
    }

    public int getNotReportNumber() {
        return notReportNumber;
    }

    public void setNotReportNumber(int notReportNumber) {
        this.notReportNumber = notReportNumber;
    }

    public String getmDelayTime() {
        return mDelayTime;
    }

    public void setmDelayTime(String mDelayTime) {
        this.mDelayTime = mDelayTime;
    }

    public String getmExtendedInfo() {
        return mExtendedInfo;
    }

    public void setmExtendedInfo(String mExtendedInfo) {
        this.mExtendedInfo = mExtendedInfo;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"UpLoadPDATask\">\n");

        // TextUtils.isEmpty rejects both null and "", while the optional strings below test only
        // for null, so an empty PartSN and a null one both end as <PartSN></PartSN>.
        if (!TextUtils.isEmpty(mTaskID)) {
            sb.append("<TaskID>");
            // htmlEncode escapes characters such as &, < and >, so an ID like "A&B" goes out as
            // "A&amp;B".
            sb.append(TextUtils.htmlEncode(mTaskID));
            sb.append("</TaskID>\n");
        } else {
            throw new IllegalArgumentException("任务编号不能为空");
        }

        if (!TextUtils.isEmpty(mKeeperSN)) {
            sb.append("<KeeperSN>");
            sb.append(TextUtils.htmlEncode(mKeeperSN));
            sb.append("</KeeperSN>\n");
        } else {
            throw new IllegalArgumentException("监督员编号不能为空");
        }

        sb.append("<UploadType>");
        sb.append(mUploadType);
        sb.append("</UploadType>\n");

        sb.append("<InfoTypeID>");
        sb.append(mInfoTypeID);
        sb.append("</InfoTypeID>\n");

        if (mPartSN != null) {
            sb.append("<PartSN>");
            sb.append(TextUtils.htmlEncode(mPartSN));
            sb.append("</PartSN>\n");
        } else {
            sb.append("<PartSN></PartSN>\n");
        }

        if (mBCCODE != null) {
            sb.append("<BCCODE>");
            sb.append(TextUtils.htmlEncode(mBCCODE));
            sb.append("</BCCODE>\n");
        } else {
            sb.append("<BCCODE></BCCODE>\n");
        }

        if (mSCCODE != null) {
            sb.append("<SCCODE>");
            sb.append(TextUtils.htmlEncode(mSCCODE));
            sb.append("</SCCODE>\n");
        } else {
            sb.append("<SCCODE></SCCODE>\n");
        }

        // Coordinates print through Java's double formatting, so a point never set is sent as 0.0
        // and 116.4 stays 116.4.
        sb.append("<CoordX>");
        sb.append(mCoordX);
        sb.append("</CoordX>\n");

        sb.append("<CoordY>");
        sb.append(mCoordY);
        sb.append("</CoordY>\n");

        sb.append("<UploadResult>");
        sb.append(mUploadResult);
        sb.append("</UploadResult>\n");

        // Time strings are sent as stored, after encoding; no format is checked here.
        if (mUploadTime != null) {
            sb.append("<UploadTime>");
            sb.append(TextUtils.htmlEncode(mUploadTime));
            sb.append("</UploadTime>\n");
        } else {
            sb.append("<UploadTime></UploadTime>\n");
        }
        if (mUploadText != null) {
            sb.append("<UploadText>");
            sb.append(TextUtils.htmlEncode(mUploadText));
            sb.append("</UploadText>\n");
        } else {
            sb.append("<UploadText></UploadText>\n");
        }
        if (mAddress != null) {
            sb.append("<Address>");
            sb.append(TextUtils.htmlEncode(mAddress));
            sb.append("</Address>\n");
        } else {
            sb.append("<Address></Address>\n");
        }
        // Photo and voice counts are sent as given, 0 when never set.
        sb.append("<PhotoNumber>");
        sb.append(mPhotoNumber);
        sb.append("</PhotoNumber>\n");

        sb.append("<VoiceNumber>");
        sb.append(mVoiceNumber);
        sb.append("</VoiceNumber>\n");

        // Only the exact lowercase prefix new_ counts, since startsWith is case-sensitive:
        // "new_17" is sent empty, but "NEW_17" would be sent as it is.
        if (mEventID != null) {
            if (mEventID.startsWith("new_")) {
                sb.append("<EventID></EventID>\n"); //本地生成编号的，服务端生成后返回给我们
            } else {
                sb.append("<EventID>");//服务端生成的编号
                sb.append(TextUtils.htmlEncode(mEventID));
                sb.append("</EventID>\n");
            }
        } else {
            sb.append("<EventID></EventID>\n");
        }
        if (mDelayTime != null) {
            sb.append("<DelayTime>");
            sb.append(TextUtils.htmlEncode(mDelayTime));
            sb.append("</DelayTime>\n");
        } else {
            sb.append("<DelayTime></DelayTime>\n");
        }

        sb.append("</Req>\n");
        return sb.toString();
    }
}
