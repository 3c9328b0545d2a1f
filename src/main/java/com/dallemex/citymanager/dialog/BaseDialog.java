package com.dallemex.citymanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带标题、图标、内容视图和两个按钮的对话框基类。
 * 第二个按钮（取消）即 AlertDialog 的 setButton2，点击时 which 为 BUTTON_NEGATIVE
 */
public class BaseDialog extends AlertDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * 第一个按钮（确定），点击时 which 为 BUTTON_POSITIVE
     */
    public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
