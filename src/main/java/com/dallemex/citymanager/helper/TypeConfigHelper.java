/*
 * Loads type_config.xml rows, each carrying tId/tName, cId/cName and sId/sName, and answers
 * lookups over them with linear scans of getConfig(). Most list queries keep rows in first-seen
 * order and drop duplicates with contains(), and the getDY*position methods return indexes into
 * those same lists. Ids are compared as strings; a one-digit cId is left-padded with "0" before it
 * is compared or returned. The scans iterate getConfig() without a null check, so they need a
 * config that has loaded.
 */
package com.dallemex.citymanager.helper;

import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.XmlParser;
import com.dallemex.datautils.entity.TypeConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TypeConfigHelper extends FileHelper<List<TypeConfigInfo>> {

    public TypeConfigHelper(String username) {
        super(username);
    }

    @Override
    public String getFileName() {
        return "type_config.xml";
    }

    @Override
    public List<TypeConfigInfo> parse(File file) {
        return XmlParser.getTypeConfig(file);
    }

    /**
     * tId is turned into a string for comparison; if several rows match, the last one's sName
     * wins, and null means no match.
     */
    public String selectSingleSNameById(int tId, String sId) {
        List<TypeConfigInfo> items = getConfig();
        String singleSName = null;
        for (TypeConfigInfo info : items) {
            if (info.getSId().equals(sId) && info.getTId().equals(String.valueOf(tId))) {
                singleSName = info.getSName();
            }
        }
        return singleSName;
    }

    /**
     * 查询类型名称(去重)
     */
    public ArrayList<String> selectTypeName() {
        // Distinct tNames in first-seen order; getDYTposition indexes into this exact list.
        ArrayList<String> mTypeName = new ArrayList<>();
        List<TypeConfigInfo> items = getConfig();
        for (TypeConfigInfo info : items) {
            if (!mTypeName.contains(info.getTName())) {
                mTypeName.add(info.getTName());
            }
        }
        return mTypeName;
    }

    public ArrayList<String> selectTypeName(String selectTName) {
        // The argument is compared against tId; rows whose tId differs contribute their distinct
        // tNames. Null or empty input returns null, not an empty list.
        if (TextUtil.isNullOrEmpty(selectTName)) return null;
        ArrayList<String> mTypeName = new ArrayList<>();
        List<TypeConfigInfo> items = getConfig();
        for (TypeConfigInfo info : items) {
            if (!selectTName.equals(info.getTId())) {
                if (!mTypeName.contains(info.getTName())) {
                    mTypeName.add(info.getTName());
                }
            }
        }
        return mTypeName;
    }

    /**
     * 根据上报类型名称查询二级故障类型名称
     */
    public List<String> selectCName(String tName) {
        // An unknown tName gives an empty list.
        List<TypeConfigInfo> items = getConfig();
        List<String> mCName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getTName().equals(tName)) {
                if (!mCName.contains(info.getCName())) {
                    mCName.add(info.getCName());
                }
            }
        }
        return mCName;
    }

    public List<String> selectCNameById(int tId) {
        // Matches the tId string exactly: tId 3 matches "3" but not "03".
        List<TypeConfigInfo> items = getConfig();
        List<String> mCName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getTId().equals(String.valueOf(tId))) {
                if (!mCName.contains(info.getCName())) {
                    mCName.add(info.getCName());
                }
            }
        }
        return mCName;
    }

    /**
     * 根据上报类型名称查询三级故障类型名称
     */
    public List<String> selectSName(String tName, String cName) {
        List<TypeConfigInfo> items = getConfig();
        List<String> mSName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getTName().equals(tName) && info.getCName().equals(cName)) {
                if (!mSName.contains(info.getSName())) {
                    mSName.add(info.getSName());
                }
            }
        }
        return mSName;
    }

    public List<String> selectSNameById(int tId, String cId) {
        // Pads "5" to "05" so it matches stored two-digit cIds; longer values are left as they
        // are, and a null cId fails here.
        if (cId.length() == 1) {
            cId = "0" + cId;
        }
        List<TypeConfigInfo> items = getConfig();
        List<String> mSName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getTId().equals(String.valueOf(tId)) && info.getCId().equals(cId)) {
                if (!mSName.contains(info.getSName())) {
                    mSName.add(info.getSName());
                }
            }
        }
        return mSName;
    }

    public List<String> getAllSName(String tId) {
        // Collects distinct sNames from every row outside the given tId.
        List<TypeConfigInfo> items = getConfig();
        List<String> mSName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (!info.getTId().equals(tId)) {
                if (!mSName.contains(info.getSName())) {
                    mSName.add(info.getSName());
                }
            }
        }
        return mSName;
    }

    public List<String> getAllSName(){
        // Distinct sNames across all rows in first-seen order.
        List<TypeConfigInfo> items = getConfig();
        List<String> mSName = new ArrayList<>();
        if (mSName.size() == 0) {
            for (TypeConfigInfo info : items) {
                if (!mSName.contains(info.getSName())) {
                    mSName.add(info.getSName());
                }
            }
        }
        return mSName;
    }

    public String getDYCName(String selectDeviceCode) {
        List<String> mDycName = new ArrayList<>();
        List<TypeConfigInfo> items = getConfig();
        for (TypeConfigInfo info : items) {
            if (info.getSName().equals(selectDeviceCode)) {
                mDycName.add(info.getCName());
            }
        }
        // Takes the first match, unlike selectSingleSNameById, which keeps the last.
        return mDycName.size() > 0 ? mDycName.get(0) : null;
    }

    public String getDYTName(String selectDeviceCode) {
        List<TypeConfigInfo> items = getConfig();
        List<String> mDytName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getSName().equals(selectDeviceCode)) {
                mDytName.add(info.getTName());
            }
        }
        // Same first-match rule as getDYCName, but returns the row's tName.
        return mDytName.size() > 0 ? mDytName.get(0) : null;
    }

    /**
     * 获取动态的二级故障类型名称列表
     */
    public List<String> getDYCNameList(String defaultCode) {
        // Finds the tName of the last row that has both the derived cName and defaultCode as its
        // sName, then lists the distinct cNames under that tName. Returns null when no row
        // matches, which getDYCposition handles.
        String dycName = getDYCName(defaultCode);
        List<TypeConfigInfo> items = getConfig();
        String dytName = null;
        List<String> mCName = new ArrayList<>();
        for (TypeConfigInfo info : items) {
            if (info.getCName().equals(dycName)) {
                if (info.getSName().equals(defaultCode)) {
                    dytName = info.getTName();
                }
            }
        }
        if (dytName == null) return null;
        for (TypeConfigInfo info : items) {
            if (info.getTName().equals(dytName)) {
                if (!mCName.contains(info.getCName())) {
                    mCName.add(info.getCName());
                }
            }
        }
        return mCName;
    }

    /**
     * 获取动态的三级故障类型名称在列表中的位置
     */
    public int getDYSposition(String defaultCode) {
        // With sNames [a, b, c] under the derived tName and cName, a defaultCode of c gives 2. If
        // there is no match, the list is empty and the result is 0, which cannot be told apart
        // from a real first position.
        String dycName = getDYCName(defaultCode);
        String dytName = getDYTName(defaultCode);
        List<String> selectSName = selectSName(dytName, dycName);
        int sPosition = 0;
        for (int i = 0; i < selectSName.size(); i++) {
            if (selectSName.get(i).equals(defaultCode)) {
                sPosition = i;
            }
        }
        return sPosition;
    }

    public int getDYCposition(String defaultCode) {
        String dycName = getDYCName(defaultCode);
        List<String> selectDYCne = getDYCNameList(defaultCode);
        int cPosition = 0;
        // Both null and empty lists fall back to position 0.
        if (selectDYCne == null || selectDYCne.size() == 0) {
            return cPosition;
        }
        for (int i = 0; i < selectDYCne.size(); i++) {
            if (selectDYCne.get(i).equals(dycName)) {
                cPosition = i;
            }
        }
        return cPosition;
    }

    public int getDYTposition(String defaultCode) {
        // Finds the tName the same way as getDYCNameList, then returns its index in
        // selectTypeName(), or 0 when it is not found.
        String dycName = getDYCName(defaultCode);
        List<String> mTypeName = selectTypeName();
        List<TypeConfigInfo> items = getConfig();
        int tPosition = 0;
        String dytName = null;
        for (TypeConfigInfo info : items) {
            if (info.getCName().equals(dycName)) {
                if (info.getSName().equals(defaultCode)) {
                    dytName = info.getTName();
                }
            }
        }
        for (int i = 0; i < mTypeName.size(); i++) {
            if (mTypeName.get(i).equals(dytName)) {
                tPosition = i;
            }
        }
        return tPosition;
    }

    public List<String> getDYID(String deviceCode) {
        List<TypeConfigInfo> items = getConfig();
        // Appends tId, padded cId and sId for every matching row, so the list has three entries
        // per match, and indexes 0 to 2 belong to the first match.
        List<String> ids = new ArrayList<>();
        String sId, cId, tId;
        for (TypeConfigInfo info : items) {
            if (info.getSName().equals(deviceCode)) {
                tId = String.valueOf(info.getTId());
                cId = String.valueOf(info.getCId());
                sId = String.valueOf(info.getSId());
                if (cId.length() == 1) {
                    cId = "0" + cId;
                }
                ids.add(tId);
                ids.add(cId);
                ids.add(sId);
            }
        }
        return ids;
    }

    public String getAllSID(String cName) {
        List<TypeConfigInfo> items = getConfig();
        // sIds 1, 2 and 3 under that cName give "1,2,3"; no match gives "".
        String sId = "";
        for (TypeConfigInfo info : items) {
            if (info.getCName().equals(cName)) {
                sId += info.getSId() + ",";
            }
        }
        if (sId.endsWith(",")) {
            sId = sId.substring(0, sId.length() - 1);
        }
        return sId;
    }

    public String getDYCID(String deviceName) {
        List<TypeConfigInfo> items = getConfig();
        // Keeps the last matching row's cId. An empty result has length 0, so it is not padded and
        // "" is returned.
        String cId = "";
        for (TypeConfigInfo info : items) {
            if (info.getCName().equals(deviceName)) {
                cId = String.valueOf(info.getCId());
            }
        }
        if (cId.length() == 1) {
            cId = "0" + cId;
        }
        return cId;
    }
}
