package com.dallemex.citymanager.core;

/**
 * 系统设置界面监听者
 */
public interface SettingListener {
    void update(String categoryName, String key, String value);
}
