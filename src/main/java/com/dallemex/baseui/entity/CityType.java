/*
 * Indexes category entries for lookup by unique key and for listing by item type, split into shown
 * and hidden groups. put records each entry in a flat map under infoId + id and appends it to a
 * show or hide list keyed by item type. getShow and getTypeList read those lists, while the
 * getBc/getBcSc overloads build a key and read the flat map.
 */
package com.dallemex.baseui.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类信息
 */
public class CityType {

    private HashMap<String, List<TypeInfo>> mShowListMap;
    private HashMap<String, List<TypeInfo>> mHideListMap;
    private HashMap<String, TypeInfo> mTypeMap;

    public CityType() {
        //隐藏分类与显示分类
        mHideListMap = new HashMap<>();
        mShowListMap = new HashMap<>();
        //所有分类
        mTypeMap = new HashMap<>();
    }

    /**
     * 添加类型参数
     *
     * @param itemType 分类项类型
     * @param type     分类
     */
    public void put(String itemType, TypeInfo type) {
        // A later entry with the same unique key replaces the earlier one in this map, but both
        // stay in the lists. Hide "1", item type "T" with id "5", or infoId "5" send an entry to
        // the hidden lists; e.g. type "S" with infoId "2" and hide null is shown.
        mTypeMap.put(type.getUnique(), type);
        //隐藏的分类，以及分类项为T且ID为5的分类，归入隐藏
        if ("1".equals(type.getHide())//验证是否为隐藏工单
                || (itemType.equals("T") && type.getId().equals("5"))) {
            putInMap(itemType, type, mHideListMap);
        } else if (type.getInfoId().equals("5")//排除信息ID为5的分类
                || "1".equals(type.getHide())) {
            putInMap(itemType, type, mHideListMap);
        } else {
            putInMap(itemType, type, mShowListMap);
        }
    }

    /**
     * Creates the list the first time an item type is seen; lists keep insertion order and can
     * hold duplicates.
     */
    private void putInMap(String itemType, TypeInfo type, HashMap<String, List<TypeInfo>> map) {
        List<TypeInfo> list;
        if (!map.containsKey(itemType)) {
            list = new ArrayList<>();
            map.put(itemType, list);
        } else {
            list = map.get(itemType);
        }
        list.add(type);
    }

    /**
     * 获取显示分类List
     *
     * @param infoID 分类项类型
     * @return 显示分类
     */
    public List<TypeInfo> getShow(String infoID) {
        // Keyed by item type; gives null, not an empty list, when nothing shown exists for that
        // type.
        List<TypeInfo> list = mShowListMap.get(infoID);
        return list;
    }

    /**
     * 获取分类项T的显示分类及隐藏分类List
     *
     * @return 分类列表
     */
    public List<TypeInfo> getTypeList() {
        List<TypeInfo> list = new ArrayList<>();
        List<TypeInfo> showList = mShowListMap.get("T");
        if (showList != null && showList.size() > 0) {
            list.addAll(showList);
        }
        List<TypeInfo> hideList = mHideListMap.get("T");
        if (hideList != null && hideList.size() > 0) {
            list.addAll(hideList);
        }
        return list;
    }

    /**
     * Keys on item type plus the most specific level: a six-character level3 alone, a
     * four-character level2 alone, a two-character level2 after level1, else level1. E.g. "3",
     * "01", "02", "" gives "30102". An empty item type gives null.
     */
    private TypeInfo get(String itemType, String level1, String level2, String level3) {
        String key = "";
        if (TextUtils.isEmpty(itemType)) {
            return null;
        }
        if (!TextUtils.isEmpty(level3) && level3.length() == 6) {
            key = itemType + level3;
        } else if (!TextUtils.isEmpty(level2) && level2.length() == 4) {
            key = itemType + level2;
        } else if (!TextUtils.isEmpty(level2) && level2.length() == 2) {
            key = itemType + level1 + level2;
        } else if (!TextUtils.isEmpty(level1)) {
            key = itemType + level1;
        }
        return mTypeMap.get(key);
    }

    /**
     * @param ccID  类型ID
     * @param bc_ID 类型二级ID字符串
     * @return 二级类型
     */
    public TypeInfo getBc(int ccID, String bc_ID) {
        return getBc(String.valueOf(ccID), bc_ID);
    }

    /**
     * @param ccID  类型ID
     * @param bc_ID 类型二级ID字符串
     * @return 二级类型
     */
    public TypeInfo getBc(String ccID, String bc_ID) {
        return getBcSc(ccID, bc_ID, "");
    }

    /**
     * @param ccID  类型ID
     * @param bc_ID 类型二级ID字符串
     * @param sc_ID 类型三级ID字符串
     * @return 三级类型
     */
    public TypeInfo getBcSc(int ccID, String bc_ID, String sc_ID) {
        return getBcSc(String.valueOf(ccID), bc_ID, sc_ID);
    }

    /**
     * @param ccID  类型ID
     * @param bcID  类型二级ID字符串
     * @param scId 类型三级ID字符串
     * @return 三级类型
     */
    public TypeInfo getBcSc(String ccID, String bcID, String scId) {
        // Arguments shift down a level: bcID becomes level1 and scId level2. So getBc, which
        // passes an empty scId, keys on ccID + bcID.
        return get(String.valueOf(ccID), bcID, scId, "");
    }

    /**
     * 根据唯一ID获取分类
     *
     * @param uniqueId 唯一ID
     * @return 分类
     */
    public TypeInfo getType(String uniqueId) {
        if (mTypeMap.keySet().contains(uniqueId)) {
            return mTypeMap.get(uniqueId);
        }
        return null;
    }
}
