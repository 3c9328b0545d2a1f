/*
 * Presents verification of a report as a three-tab pager on ParentActivity's pager-and-buttons
 * frame. createViewPagerAndButtons replaces the frame's first child with the statistics_problem
 * layout, then initFragmentList adds a verify tab, a report-info tab and a media-report tab. All
 * three share one argument Bundle built from the launching Intent. The case menu item forwards to
 * the verify fragment and therefore needs the pager built first. The screen title comes from a
 * string resource.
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
import com.dallemex.citymanager.fragment.StatisticsVerifyMediaReportFragment;
import com.dallemex.citymanager.fragment.StatisticsVerifyReportInfoFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsVerifyReportActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener {


    private ViewPager mViewPager = null;
    private FragmentViewPagerAdapter mPRViewPagerAdapter = null;
    private List<Fragment> listFragment = null;

    public StatisticsVerifyReportActivity() {
        // Requests the pager-and-buttons frame; ParentActivity calls the createViewPagerAndButtons
        // override to populate it.
        super(ParentActivity.ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    private StatisticsVerifyFragment statisticsVerifyFragment = null;
    private StatisticsVerifyReportInfoFragment statisticsVerifyReportFragment_info = null;
    /**
     * Third tab; unlike its siblings this field has no explicit null initializer, but as an
     * instance field it still starts as null.
     */
    private StatisticsVerifyMediaReportFragment statisticsVerifyReportFragment_media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_verify_report));
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        // Inflated with a null root, so the layout's root params are not applied at inflation; it
        // is added to vg below.
        View v = getLayoutInflater().inflate(R.layout.statistics_problem, null);//加载自定义的布局
        if (v == null) {
            return;
        }

        ViewGroup vg = (ViewGroup) findViewById(R.id.parent_main_content);
        if (vg == null) {
            return;
        }

        mViewPager = (ViewPager) v.findViewById(R.id.vp_statistics_problem);
        // Removes the container's first child so the inflated layout stands in its place.
        vg.removeView(vg.getChildAt(0));
        vg.addView(v);

        listFragment = new ArrayList<Fragment>();
        initFragmentList();
        // Three titles for three fragments, in add order: index 0 is verify, 1 is report info and
        // 2 is media report. Adding or removing a tab means editing both lists together.
        List<String> title = Arrays.asList("下发信息", "上报信息 - 1", "上报信息 - 2");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), title, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);
        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        listFragment = new ArrayList<Fragment>();

        listFragment.clear();
        // Each of the three fragments gets this same Bundle, built from the starting Intent.
        Bundle bundle = BundleHelper.create(getIntent());

        statisticsVerifyFragment = new StatisticsVerifyFragment();
        statisticsVerifyFragment.setArguments(bundle);
        listFragment.add(statisticsVerifyFragment);

        statisticsVerifyReportFragment_info = new StatisticsVerifyReportInfoFragment();
        statisticsVerifyReportFragment_info.setArguments(bundle);
        listFragment.add(statisticsVerifyReportFragment_info);

        statisticsVerifyReportFragment_media = new StatisticsVerifyMediaReportFragment();
        statisticsVerifyReportFragment_media.setArguments(bundle);
        listFragment.add(statisticsVerifyReportFragment_media);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);
        final MenuItem edit = menu.findItem(R.id.item_case);
        // Shows the case item in the action bar instead of the overflow.
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_case:
                // Relies on statisticsVerifyFragment, which initFragmentList assigns.
                statisticsVerifyFragment.caseManager();
                break;
            default:
                break;
        }
        // Returns false, so the click is not treated as consumed and further menu handling may
        // run.
        return false;
    }
}
