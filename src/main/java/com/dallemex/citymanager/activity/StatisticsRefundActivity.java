/*
 * Builds a two-tab refund statistics screen on ParentActivity's pager-and-buttons frame.
 * createViewPagerAndButtons swaps the frame's first child for the statistics_problem layout, then
 * initFragmentList creates a dispose tab and a refund tab that share one argument Bundle built
 * from the launching Intent. The always-shown case menu item calls caseManager on the dispose
 * fragment, which exists only after the pager has been built.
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
import com.dallemex.citymanager.fragment.StatisticsRefundFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsRefundActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener {


    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mPRViewPagerAdapter;
    private List<Fragment> listFragment;

    public StatisticsRefundActivity() {
        // Selects the frame with a pager and buttons; ParentActivity invokes the overridden
        // createViewPagerAndButtons to fill it.
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    private StatisticsRefundFragment statisticsRefundFragment;
    private StatisticsDisposeFragment statisticsDisposeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("申请退单");
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        // With a null root, the layout's own root layout params are ignored at inflation; it is
        // added to vg afterwards.
        View v = getLayoutInflater().inflate(R.layout.statistics_problem, null);//加载自定义的布局
        if (v == null) {
            return;
        }

        ViewGroup vg = (ViewGroup) findViewById(R.id.parent_main_content);
        if (vg == null) {
            return;
        }

        mViewPager = (ViewPager) v.findViewById(R.id.vp_statistics_problem);
        // Removes the container's current first child so the inflated layout replaces it.
        vg.removeView(vg.getChildAt(0));
        vg.addView(v);

        listFragment = new ArrayList<>();
        initFragmentList();
        // Must stay in step with the add order in initFragmentList: the first title goes with the
        // dispose fragment, the second with the refund fragment.
        List<String> title = Arrays.asList("下发信息", "上报信息");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), title, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);
        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {
        listFragment = new ArrayList<>();

        listFragment.clear();

        // Both fragments receive this same Bundle, derived from the Intent that started the
        // activity.
        Bundle bundle = BundleHelper.create(getIntent());
        statisticsDisposeFragment = new StatisticsDisposeFragment();
        statisticsDisposeFragment.setArguments(bundle);
        listFragment.add(statisticsDisposeFragment);

        statisticsRefundFragment = new StatisticsRefundFragment();
        statisticsRefundFragment.setArguments(bundle);
        listFragment.add(statisticsRefundFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);
        final MenuItem edit = menu.findItem(R.id.item_case);
        // Pins the case item to the action bar.
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_case:
                // Depends on initFragmentList having assigned statisticsDisposeFragment.
                statisticsDisposeFragment.caseManager();
                break;
            default:
                break;
        }
        // False leaves the click unconsumed, letting other menu handling run.
        return false;
    }
}
