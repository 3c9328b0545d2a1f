package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.ResultCode;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.ParentFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

/**
 * 大多数页面的基类：工具栏 + 内容区。
 * FRAGMENT：内容区放 createFragment() 返回的Fragment；
 * VIEWPAGER_AND_BUTTONS：由子类在 createViewPagerAndButtons() 中替换 parent_main_content 的第一个子视图，
 * 再调用 setupWithViewPager() 显示标签。
 */
public abstract class ParentActivity extends BaseActivity {

    public enum ContentFrameType {
        FRAGMENT, VIEWPAGER_AND_BUTTONS
    }

    private final ContentFrameType mContentFrameType;
    private Fragment mFragment;

    public ParentActivity() {
        this(ContentFrameType.FRAGMENT);
    }

    public ParentActivity(ContentFrameType contentFrameType) {
        mContentFrameType = contentFrameType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 列表页用 transform() 把任务转成字符串放进 UPLOAD_TEXT，这里还原成 UploadText，各页面都按 Parcelable 读取
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("UPLOAD_TEXT") instanceof String) {
            getIntent().putExtra("UPLOAD_TEXT", new Gson().fromJson(extras.getString("UPLOAD_TEXT"), UploadText.class));
        }

        setContentView(R.layout.activity_parent);
        setToolbar(R.id.toolbar);
        if (mContentFrameType == ContentFrameType.VIEWPAGER_AND_BUTTONS) {
            createViewPagerAndButtons();
            return;
        }
        // 没有Fragment的子类（如MainActivity）自己设置界面
        mFragment = createFragment();
        if (mFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.parent_main_content, mFragment).commit();
        }
    }

    public Fragment createFragment() {
        return null;
    }

    public void createViewPagerAndButtons() {
    }

    /**
     * 页签与ViewPager联动
     */
    public void setupWithViewPager(ViewPager viewPager) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 地图选点的结果：部件标识码、小类编码、经度、纬度
     */
    public void handleMapLocation(String partSn, String code, double x, double y) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == RequestCode.MAP_LOCATION_REQ_CODE && resultCode == RESULT_OK) {
            handleMapLocation(data.getStringExtra("partSn"), data.getStringExtra("code"),
                    data.getDoubleExtra("x", 0), data.getDoubleExtra("y", 0));
        } else if (requestCode == RequestCode.MAP_LOCATION_AND_FORWARD_REQ_CODE
                && resultCode == ResultCode.MAP_LOCATION_AND_FORWARD_REQ_CODE
                && mFragment instanceof ParentFragment) {
            // 轨迹地图上点选的任务交给列表打开
            ((ParentFragment) mFragment).forward(data);
        }
    }
}
