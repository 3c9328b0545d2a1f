package com.dallemex.citymanager.activity;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.fragment.NotificationMessageFragment;

/**
 * 通知消息列表页面
 */
public class NotificationMessageActivity extends ParentActivity {

    private NotificationMessageFragment mNotificationMessageFragment = null;

    @Override
    public Fragment createFragment() {
        if (mNotificationMessageFragment == null) {
            mNotificationMessageFragment = new NotificationMessageFragment();
        }
        return mNotificationMessageFragment;
    }
}
