package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemVerifyListFragment;

/**
 * 问题核实任务列表页面
 */
public class ProblemVerifyListActivity extends ParentActivity {

    private ProblemVerifyListFragment mProblemVerifyListFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemVerifyListFragment == null) {
            mProblemVerifyListFragment = new ProblemVerifyListFragment();
        }
        return mProblemVerifyListFragment;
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
            mProblemVerifyListFragment.trackMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页核实完成后，从列表去掉该任务
        if (resultCode == ResultCode.PROBLEM_VERIFY_LIST_CODE) {
            mProblemVerifyListFragment.refresh();
        }
    }
}
