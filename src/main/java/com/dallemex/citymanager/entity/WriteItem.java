package com.dallemex.citymanager.entity;

/**
 * 信息列表的一行：标题和副标题
 */
public class WriteItem {
    public String title;
    public String subhead;
}
