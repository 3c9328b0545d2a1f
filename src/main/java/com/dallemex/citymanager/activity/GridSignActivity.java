/*
 * Shows the start-record and end-record pages of a grid sign task as two tabs in a view pager.
 * Both pages are built from the launching intent's extras. The integer "state" extra picks which
 * page gets "use" set true (0 the start page, 1 the end page, any other value neither). The same
 * state later decides which page receives map location results. createViewPagerAndButtons calls
 * initFragmentList, which fills the fragment fields that handleMapLocation relies on.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.fragment.GridEndFragment;
import com.dallemex.citymanager.fragment.GridStartFragment;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridSignActivity extends ParentActivity {
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mViewPagerAdapter;
    private List<Fragment> mFragmentList;

    private GridStartFragment startFragment;
    private GridEndFragment endFragment;

    /**
     * Workflow stage read from the intent: 0 targets the start page, 1 the end page, and anything
     * else leaves both pages inactive.
     */
    private int state = 0;

    public GridSignActivity() {
        // Asks the parent activity for the layout variant with a view pager and buttons, which
        // this class fills in through createViewPagerAndButtons.
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    public void createViewPagerAndButtons() {
        View view = getLayoutInflater().inflate(R.layout.activity_gird_sign, null);
        if (view == null) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.parent_main_content);
        if (viewGroup == null) {
            return;
        }

        mViewPager = (ViewPager) view.findViewById(R.id.gird_sign_viewPager);

        // Replaces the container's first child with the inflated pager layout so that the pager
        // takes that slot.
        viewGroup.removeView(viewGroup.getChildAt(0));
        viewGroup.addView(view);

        initFragmentList();

        // Two tab titles, in the same order as the fragments added in initFragmentList, so that
        // title index matches page index.
        List<String> tagList = Arrays.asList("开始记录", "结束记录");
        mViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                tagList,
                mFragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Links the parent's tab or button strip to this pager once the adapter is set.
        this.setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        mFragmentList = new ArrayList<>();
        mFragmentList.clear();

        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no task to show, so the activity closes and the fragment list
        // stays empty.
        if (bundle == null) {
            this.finish();
            return;
        } else {
            state = bundle.getInt("state", 0);
            String task_start = bundle.getString("task_start", "");
            String task_end = bundle.getString("task_end", "");

            // Each page gets only its own task id, under the same "task_id" key, with an empty
            // string when the extra is missing.
            Bundle bundle_start = new Bundle();
            bundle_start.putString("task_id", task_start);
            Bundle bundle_end = new Bundle();
            bundle_end.putString("task_id", task_end);

            // Only the fragment matching the current state is editable
            if (state == 0) {
                bundle_start.putBoolean("use", true);
                bundle_end.putBoolean("use", false);
            } else if (state == 1) {
                bundle_start.putBoolean("use", false);
                bundle_end.putBoolean("use", true);
            } else {
                bundle_start.putBoolean("use", false);
                bundle_end.putBoolean("use", false);
            }

            startFragment = new GridStartFragment();
            startFragment.setArguments(bundle_start);
            mFragmentList.add(startFragment);

            endFragment = new GridEndFragment();
            endFragment.setArguments(bundle_end);
            mFragmentList.add(endFragment);
        }

    }

    @Override
    public void handleMapLocation(String tag, String addess, double longitude, double latitude) {
        // Sends the picked location only to the page that the state made active; for any other
        // state the result is dropped.
        switch (state) {
            case 0:
                startFragment.setLongitude(tag,addess,longitude,latitude);
                break;
            case 1:
                endFragment.setLongitude(tag,addess,longitude,latitude);
                break;
            default:
        }
    }

}
