/*
 * Maps upload record codes to display labels. Each constant pairs a label with an upload-type
 * number, an info-type ID and two code strings, and getTypeName turns a stored combination of
 * those four values back into the matching label.
 */
package com.dallemex.citymanager.core;

public class UploadTextType
{

    public enum Type {
        WTSB("问题上报", 0, -1, "-1", "-1"),
        ZFZC(UploadName.ZFZC, 6, -1, "-1", "-1"),
        WTHS("问题核实", 2, -1, "-1", "-1"),
        WTHC("问题核查", 1, -1, "-1", "-1"),
        WTCZ("进入处置", 5, -1, "-1", "-1"),
        SQTD("申请退单", 7, -1, "-1", "-1"),
        SQYQ("申请延期", 8, -1, "-1", "-1"),
        ZXDC("专项调查", 10, -1, "-1", "-1"),
        QJDC("区级督查", 11, -1, "-1", "-1"),
        GZRZ("工作日志", 9, -1, "-1", "-1"),
        WGXS("网格心声", 16, -1, "-1", "-1"),
        DKQD("打卡签到",0, 1, "99", "01,02"),
        BRBQ("百人百企",0, 1, "97", "-1");

        private String mName;
        private int mUploadType;
        private int mInfoTypeID;
        private String mBccode;
        private String mSccode;

        Type(String name, int type, int infoTypeID, String bccode, String sccode)
        {
            this.mName = name;
            this.mUploadType = type;
            this.mInfoTypeID = infoTypeID;
            this.mBccode = bccode;
            this.mSccode = sccode;

        }

        /**
         * Checks the full four-value match for DKQD first, because DKQD shares upload type 0 with
         * WTSB and BRBQ and would otherwise fall into the type-0 branch; each later branch matches
         * on type alone. Example: (0, 1, "99", "01,02") gives DKQD's label, (0, 1, "97", any
         * sccode) gives BRBQ's, (0, -1, "-1", "-1") gives WTSB's, and an unused type such as 3
         * gives an empty string.
         */
        public static String getTypeName(int type, int infoTypeID, String bccode, String sccode)
        {
            if (DKQD.mUploadType == type && DKQD.mInfoTypeID == infoTypeID && DKQD.mBccode.equals(bccode) && DKQD.mSccode.equals(sccode))
            {
                return DKQD.mName;
            }
            else if (WTSB.mUploadType == type)
            {
                // sccode is not checked for BRBQ, and bccode is dereferenced here, so it must be
                // non-null whenever type is 0 and infoTypeID is 1.
                if (infoTypeID == 1 && bccode.equals("97"))
                {
                    return BRBQ.mName;
                }
                else
                {
                    return WTSB.mName;
                }
            }
            else if (ZFZC.mUploadType == type)
            {
                return ZFZC.mName;
            }
            else if (WTHS.mUploadType == type)
            {
                return WTHS.mName;
            }
            else if (WTHC.mUploadType == type)
            {
                return WTHC.mName;
            }
            else if (WTCZ.mUploadType == type)
            {
                return WTCZ.mName;
            }
            else if (SQTD.mUploadType == type)
            {
                return SQTD.mName;
            }
            else if (SQYQ.mUploadType == type)
            {
                return SQYQ.mName;
            }
            else if (GZRZ.mUploadType == type)
            {
                return GZRZ.mName;
            }
            else if (ZXDC.mUploadType == type)
            {
                return ZXDC.mName;
            }
            else if (QJDC.mUploadType == type)
            {
                return QJDC.mName;
            }
            else if (WGXS.mUploadType == type) {
                return WGXS.mName;
            }
            else
                return "";

        }

        /**
         * WTSB, DKQD and BRBQ all return 0, so this value alone does not identify a constant.
         */
        public int getUploadType()
        {
            return mUploadType;
        }
    }
}
