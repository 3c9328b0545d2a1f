package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.fragment.ProblemDisposeListFragment;

/**
 * 问题处置任务列表页面，菜单的“删除”由列表按条件删除任务
 */
public class ProblemDisposeListActivity extends ParentActivity {

    private ProblemDisposeListFragment mProblemDisposeListFragment = null;

    @Override
    public Fragment createFragment() {
        if (mProblemDisposeListFragment == null) {
            mProblemDisposeListFragment = ProblemDisposeListFragment.newInstance();
        }
        return mProblemDisposeListFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, "删除");
        // 地图上显示全部任务，点选的任务由 ParentActivity 交给列表打开
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "地图").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            mProblemDisposeListFragment.trackMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页处理完任务后重新加载列表
        if (resultCode == ResultCode.PROBLEM_DISPOSE_LIST_CODE) {
            mProblemDisposeListFragment.refresh();
        }
    }
}
