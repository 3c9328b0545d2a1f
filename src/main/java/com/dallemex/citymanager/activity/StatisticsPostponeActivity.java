/*
 * Shows a two-tab pager for postponement statistics. The constructor asks ParentActivity for the
 * pager-and-buttons frame, and the createViewPagerAndButtons hook replaces that frame's first
 * child with the statistics_problem layout and fills its ViewPager. Both tabs take their arguments
 * from the launching Intent through BundleHelper. The action-bar case item forwards to the dispose
 * fragment, so it depends on createViewPagerAndButtons having run first.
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
import com.dallemex.citymanager.fragment.StatisticsDisposeFragment;
import com.dallemex.citymanager.fragment.StatisticsPostponeFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsPostponeActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener {


    private ViewPager mViewPager = null;
    private FragmentViewPagerAdapter mPRViewPagerAdapter = null;
    private List<Fragment> listFragment = null;

    public StatisticsPostponeActivity() {
        // Requests the VIEWPAGER_AND_BUTTONS frame from ParentActivity, whose
        // createViewPagerAndButtons hook this class overrides below.
        super(ParentActivity.ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    private StatisticsPostponeFragment statisticsPostponeFragment = null;
    private StatisticsDisposeFragment statisticsDisposeFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("申请延期");
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        // Inflated with no parent, so the XML root's layout params are not applied when the view
        // is created; the view is attached to vg further down.
        View v = getLayoutInflater().inflate(R.layout.statistics_problem, null);//加载自定义的布局
        if (v == null) {
            return;
        }

        ViewGroup vg = (ViewGroup) findViewById(R.id.parent_main_content);
        if (vg == null) {
            return;
        }

        mViewPager = (ViewPager) v.findViewById(R.id.vp_statistics_problem);
        // Drops the view at index 0 of the content container, so the inflated pager layout takes
        // its place instead of stacking beside it.
        vg.removeView(vg.getChildAt(0));
        vg.addView(v);

        listFragment = new ArrayList<Fragment>();
        initFragmentList();
        // Titles follow the order in which initFragmentList adds the fragments, so tab 0 is the
        // dispose fragment and tab 1 is the postpone fragment.
        List<String> title = Arrays.asList("下发信息", "上报信息");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), title, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);
        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        listFragment = new ArrayList<Fragment>();

        listFragment.clear();
        // The one Bundle built from the launching Intent is set as the arguments of both
        // fragments.
        Bundle bundle = BundleHelper.create(getIntent());

        statisticsDisposeFragment = new StatisticsDisposeFragment();
        statisticsDisposeFragment.setArguments(bundle);
        listFragment.add(statisticsDisposeFragment);

        statisticsPostponeFragment = new StatisticsPostponeFragment();
        statisticsPostponeFragment.setArguments(bundle);
        listFragment.add(statisticsPostponeFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);
        final MenuItem edit = menu.findItem(R.id.item_case);
        // Keeps the case item in the action bar rather than letting it fall into the overflow
        // menu.
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_case:
                // Relies on the field assigned in initFragmentList, which
                // createViewPagerAndButtons calls.
                statisticsDisposeFragment.caseManager();
                break;
            default:
                break;
        }
        // Returning false reports the click as not consumed, so normal menu handling may still see
        // it.
        return false;
    }
}
