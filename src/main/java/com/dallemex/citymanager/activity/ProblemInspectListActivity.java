package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemInspectListFragment;

/**
 * 问题核查任务列表页面
 */
public class ProblemInspectListActivity extends ParentActivity {

    private ProblemInspectListFragment mProblemInspectListFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemInspectListFragment == null) {
            mProblemInspectListFragment = new ProblemInspectListFragment();
        }
        return mProblemInspectListFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 地图上显示全部任务，点选的任务由 ParentActivity 交给列表打开
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "地图").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            mProblemInspectListFragment.trackMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页核查完成后，从列表去掉该任务
        if (resultCode == ResultCode.PROBLEM_INSPECT_LIST_CODE) {
            mProblemInspectListFragment.refresh();
        }
    }
}
