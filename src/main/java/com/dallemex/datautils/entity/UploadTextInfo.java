/*
 * Holds one text upload record (task, keeper, part, codes, coordinates, media counts, text,
 * address, event, delay) and turns it into an "UploadText" XML request through xml(). Every setter
 * stores its argument unchanged except setmUploadText, which first runs it through filter to strip
 * the characters in regEx and trim the ends. The upload flag starts at UPLOADED_FLAG_LOCAL and
 * changes only through setmUploadedFlag. Task and event IDs that begin with "new_" are sent as
 * empty elements.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

import java.util.regex.Pattern;

public class UploadTextInfo implements IMerge
{

    /**
     * Allowed values for mUploadedFlag; the constructor starts every instance at
     * UPLOADED_FLAG_LOCAL.
     */
    public static final int UPLOADED_FLAG_LOCAL = 0;
    public static final int UPLOADED_FLAG_TEMPORARY = 1;
    public static final int UPLOADED_FLAG_SERVER = 2;

    /**
     * Character class used by filter: each single character listed here is deleted wherever it
     * appears, including '<', '>' and '&'.
     */
    public static final String regEx="[`~!#$%^&*+=|:;.<>/?~！#￥%……&*（）——+|{}【】]";  //要过滤掉的字符串

    private String zcCode;

    public String getZcCode() {
        return zcCode;
    }

    public void setZcCode(String zcCode) {
        this.zcCode = zcCode;
    }

    private String mTaskID;

	private String mKeeperSN;
	private String mPartSN;
	
	private int mUploadType;
	private int mInfoTypeID;
	
	private String mBCCODE;
	private String mSCCODE;

	private double mCoordX;
	private double mCoordY;
	
	private int mUploadResult;
	private String mUploadTime;
	private String mUploadText;
	private String mAddress;
	
	private int mPhotoNumber;
	private int mVoiceNumber;
	private int notReportNumber;
	
	private String mEventID;
	
	private String mDelayTime;

	private int mUploadedFlag;  //0 == local, 1 == temporary, 2 == server

    private boolean mIsNewTask;

    private String mExtendedInfo;

    /**
     * Fields not set here keep Java defaults, so the int and double fields start at 0 and the
     * strings at null.
     */
    public UploadTextInfo()
    {
        mUploadedFlag = UPLOADED_FLAG_LOCAL;
        mIsNewTask = false;
        mExtendedInfo = null;
    }

    public String getmTaskID()
    {
        return mTaskID;
    }

    public void setmTaskID(String id)
    {
        mTaskID = id;
    }

    public String getmKeeperSN()
    {
        return mKeeperSN;
    }

    public void setmKeeperSN(String keeperSN)
    {
        mKeeperSN = keeperSN;
    }

    public String getmPartSN()
    {
        return mPartSN;
    }

    public void setmPartSN(String partSN)
    {
        mPartSN = partSN;
    }

    public int getmUploadType()
    {
        return mUploadType;
    }

    public void setmUploadType(int uploadType)
    {
        mUploadType = uploadType;
    }

    public int getmInfoTypeID()
    {
        return mInfoTypeID;
    }

    public void setmInfoTypeID(int infoTypeID)
    {
        mInfoTypeID = infoTypeID;
    }

    public double getmCoordX()
    {
        return mCoordX;
    }

    public void setmCoordX(double coordX)
    {
        mCoordX = coordX;
    }

    public double getmCoordY()
    {
        return mCoordY;
    }

    public void setmCoordY(double coordY)
    {
        mCoordY = coordY;
    }

    public int getmUploadResult()
    {
        return mUploadResult;
    }

    public void setmUploadResult(int uploadResult)
    {
        mUploadResult = uploadResult;
    }

    public int getmPhotoNumber()
    {
        return mPhotoNumber;
    }

    public void setmPhotoNumber(int photoNumber)
    {
        mPhotoNumber = photoNumber;
    }

    public int getmVoiceNumber()
    {
        return mVoiceNumber;
    }

    public void setmVoiceNumber(int voiceNumber)
    {
        mVoiceNumber = voiceNumber;
    }

    public String getmBCCODE()
    {
        return mBCCODE;
    }

    public void setmBCCODE(String bCCode)
    {
        mBCCODE = bCCode;
    }

    public String getmSCCODE()
    {
        return mSCCODE;
    }

    public void setmSCCODE(String sCCode)
    {
        mSCCODE = sCCode;
    }

    public String getmUploadTime()
    {
        return mUploadTime;
    }

    public void setmUploadTime(String uploadTime)
    {
        mUploadTime = uploadTime;
    }

    public String getmUploadText()
    {
        return mUploadText;
    }

    /**
     * A null argument fails with NullPointerException because filter calls length() on it, so
     * mUploadText stays null only if this setter is never called.
     */
    public void setmUploadText(String uploadText)
    {
        mUploadText = filter(uploadText);
    }

    /**
     * Returns an empty string unchanged; otherwise deletes every regEx match and trims surrounding
     * whitespace, e.g. " a.b? " becomes " ab " and then "ab", while "Hello, world!" becomes
     * "Hello, world" because the comma is not in the class.
     */
    private String filter(String str) {
        if (str.length() == 0) {
            return str;
        }

        // The pattern is compiled again on every call rather than cached.
        Pattern   p   =   Pattern.compile(regEx);
        java.util.regex.Matcher m   =   p.matcher(str);
        return  m.replaceAll("").trim();
    }

    /**
     * '&' is replaced first so the ampersands added by "&lt;" and "&gt;" are not escaped again:
     * "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c"; quotes are left as they are.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getmAddress()
    {
        return mAddress;
    }

    public void setmAddress(String address)
    {
        mAddress = address;
    }

    public String getmEventID()
    {
        return mEventID;
    }

    public void setmEventID(String eventID)
    {
        mEventID = eventID;
    }

    public int getmUploadedFlag()
    {
        return mUploadedFlag;
    }

    public void setmUploadedFlag(int uploadedFlag)
    {
        mUploadedFlag = uploadedFlag;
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



    /**
     * Element order is fixed. Null strings become empty elements. The int and double fields are
     * always written, so unset values appear as "0" or "0.0". Strings are appended exactly as
     * stored, except Address, whose markup characters are escaped.
     */
    @Override
    public String xml()
    {
        // mUploadedFlag, mExtendedInfo and notReportNumber are kept on the object but are never
        // written into the request.
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"UploadText\">\n");

        if (mTaskID != null)
        {
            // A "new_" prefix marks an ID created on the device, so the TaskID element stays empty
            // instead of carrying that value.
            if (mTaskID.startsWith("new_"))
            {
                sb.append("<TaskID></TaskID>\n");
            }
            else
            {
                sb.append("<TaskID>").append(mTaskID).append("</TaskID>\n");
            }
        }
        else
        {
            sb.append("<TaskID></TaskID>\n");
        }

        if (mKeeperSN != null)
        {
            sb.append("<KeeperSN>").append(mKeeperSN).append("</KeeperSN>\n");
        }
        else
        {
            sb.append("<KeeperSN></KeeperSN>\n");
        }

        sb.append("<UploadType>").append(mUploadType).append("</UploadType>\n");
        sb.append("<InfoTypeID>").append(mInfoTypeID).append("</InfoTypeID>\n");

        if (mPartSN != null)
        {
            sb.append("<PartSN>").append(mPartSN).append("</PartSN>\n");
        }
        else
        {
            sb.append("<PartSN></PartSN>\n");
        }

        if (mBCCODE != null)
        {
            sb.append("<BCCODE>").append(mBCCODE).append("</BCCODE>\n");
        }
        else
        {
            sb.append("<BCCODE></BCCODE>\n");
        }

        if (mSCCODE != null)
        {
            sb.append("<SCCODE>").append(mSCCODE).append("</SCCODE>\n");
        }
        else
        {
            sb.append("<SCCODE></SCCODE>\n");
        }

        if (zcCode != null)
        {
            sb.append("<ZCCODE>").append(zcCode).append("</ZCCODE>\n");
        }
        else
        {
            sb.append("<ZCCODE></ZCCODE>\n");
        }

        // Doubles use Double.toString, so 113.5 is written as "113.5", but a value of 10,000,000
        // or more switches to exponent form, e.g. "1.0E7".
        sb.append("<CoordX>").append(mCoordX).append("</CoordX>\n");
        sb.append("<CoordY>").append(mCoordY).append("</CoordY>\n");
        sb.append("<UploadResult>").append(mUploadResult).append("</UploadResult>\n");

        if (mUploadTime != null)
        {
            sb.append("<UploadTime>").append(mUploadTime).append("</UploadTime>\n");
        }
        else
        {
            sb.append("<UploadTime></UploadTime>\n");
        }

        if (mUploadText != null)
        {
            sb.append("<UploadText>").append(mUploadText).append("</UploadText>\n");
        }
        else
        {
            sb.append("<UploadText></UploadText>\n");
        }

        if (mAddress != null)
        {
            // Upload text needs no escaping because filter has already removed '<', '>' and '&'
            // from it; the address has not been filtered, so it is escaped here.
            sb.append("<Address>").append(escapeXml(mAddress)).append("</Address>\n");
        }
        else
        {
            sb.append("<Address></Address>\n");
        }

        sb.append("<PhotoNumber>").append(mPhotoNumber).append("</PhotoNumber>\n");
        sb.append("<VoiceNumber>").append(mVoiceNumber).append("</VoiceNumber>\n");

        if (mEventID != null)
        {
            // Follows the same rule as TaskID: an event ID that begins with "new_" produces an
            // empty EventID element.
            if (mEventID.startsWith("new_"))
            {
                sb.append("<EventID></EventID>\n");
            }
            else
            {
                sb.append("<EventID>").append(mEventID).append("</EventID>\n");
            }
        }
        else
        {
            sb.append("<EventID></EventID>\n");
        }

        if (mDelayTime != null) {
            sb.append("<DelayTime>").append(mDelayTime).append("</DelayTime>\n");
        }else {
            sb.append("<DelayTime></DelayTime>\n");
        }

        sb.append("</Req>\n");
        return sb.toString();
    }

}
