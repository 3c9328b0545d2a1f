/*
 * Displays a two-tab pager for verifying invalid cases, built on ParentActivity's
 * pager-and-buttons frame. The createViewPagerAndButtons override swaps the frame's first child
 * for the statistics_problem layout, and initFragmentList gives a verify tab and an
 * invalid-verification tab the same arguments, built from the launching Intent. The action-bar
 * case item calls caseManager on the verify fragment, so it needs the pager to be built first. The
 * title comes from a string resource.
 */
package com.dallemex.citymanager.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.fragment.StatisticsVerifyFragment;
import com.dallemex.citymanager.fragment.StatisticsVerifyInvalidFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsVerifyInvalidActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener {


    private ViewPager mViewPager = null;
    private FragmentViewPagerAdapter mPRViewPagerAdapter = null;
    private List<Fragment> listFragment = null;

    public StatisticsVerifyInvalidActivity() {
        // Asks ParentActivity for the VIEWPAGER_AND_BUTTONS frame that createViewPagerAndButtons
        // fills.
        super(ParentActivity.ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    private StatisticsVerifyFragment statisticsVerifyFragment = null;
    private StatisticsVerifyInvalidFragment statisticsVerifyInvalidFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_verify_invalid));
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        // No parent is passed, so the XML root's layout params are dropped at inflation time; the
        // view is attached to vg a few lines down.
        View v = getLayoutInflater().inflate(R.layout.statistics_problem, null);//加载自定义的布局
        if (v == null) {
            return;
        }

        ViewGroup vg = (ViewGroup) findViewById(R.id.parent_main_content);
        if (vg == null) {
            return;
        }

        mViewPager = (ViewPager) v.findViewById(R.id.vp_statistics_problem);
        // Takes out the view at index 0 of the content area so the new layout replaces it.
        vg.removeView(vg.getChildAt(0));
        vg.addView(v);

        listFragment = new ArrayList<Fragment>();
        initFragmentList();
        // Title order matches the add order in initFragmentList: tab 0 is the verify fragment, tab
        // 1 the invalid-verification fragment.
        List<String> title = Arrays.asList("下发信息", "上报信息");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), title, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);
        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        listFragment = new ArrayList<Fragment>();

        listFragment.clear();
        // This single Bundle from the launching Intent becomes the arguments of both fragments.
        Bundle bundle = BundleHelper.create(getIntent());

        statisticsVerifyFragment = new StatisticsVerifyFragment();
        statisticsVerifyFragment.setArguments(bundle);
        listFragment.add(statisticsVerifyFragment);

        statisticsVerifyInvalidFragment = new StatisticsVerifyInvalidFragment();
        statisticsVerifyInvalidFragment.setArguments(bundle);
        listFragment.add(statisticsVerifyInvalidFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);
        final MenuItem edit = menu.findItem(R.id.item_case);
        // Keeps the case item visible in the action bar at all times.
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_case:
                // Uses statisticsVerifyFragment, which is only set once initFragmentList has run
                // from createViewPagerAndButtons.
                statisticsVerifyFragment.caseManager();
                break;
            default:
                break;
        }
        // Returning false marks the click as not consumed, so other menu handling can still act on
        // it.
        return false;
    }
}
