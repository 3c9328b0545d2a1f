package com.dallemex.citymanager.core;

import android.content.Intent;

/**
 * 监听数据更新
 *
 * 当数据更新，通过广播来通知其它界面
 */
public interface MainUpdateListener {
        void onReceive(String action, Intent intent);
}
