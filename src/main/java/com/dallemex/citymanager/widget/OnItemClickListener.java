/*
 * Callback taking the clicked view and the index of its item.
 */
package com.dallemex.citymanager.widget;

import android.view.View;

public interface OnItemClickListener {

    void onClick(View v, int index);
}
