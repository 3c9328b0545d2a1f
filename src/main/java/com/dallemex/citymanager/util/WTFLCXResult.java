package com.dallemex.citymanager.util;

/**
 * 问题分类查询的结果：小类、大类、类型在各级列表中的位置
 */
public interface WTFLCXResult {
    void sendPositon(int sPosition, int cPosition, int tPosition);
}
