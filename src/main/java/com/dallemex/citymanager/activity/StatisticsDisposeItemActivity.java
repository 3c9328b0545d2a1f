/*
 * Shows a two-page pager for a disposal case, with StatisticsDisposeFragment first and
 * StatisticsDisposeItemFragment second, both given the same arguments built from the launching
 * intent. The action bar title is a fixed text. A case menu item, always shown, hands clicks to
 * the first page's caseManager.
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
import com.dallemex.citymanager.fragment.StatisticsDisposeItemFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsDisposeItemActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener {

    private ViewPager mViewPager = null;
    private FragmentViewPagerAdapter mPRViewPagerAdapter = null;

    private List<Fragment> listFragment = null;
    private StatisticsDisposeItemFragment statisticsDisposeItemFragment = null;
    private StatisticsDisposeFragment statisticsDisposeFragment = null;

    public StatisticsDisposeItemActivity() {
        // Selects the base activity's pager-and-buttons frame; createViewPagerAndButtons supplies
        // its content.
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // The title is set only when an action bar exists.
            getSupportActionBar().setTitle("进入处置");
        }
    }

    @Override
    public void createViewPagerAndButtons() {
        View viewPagerContent = getLayoutInflater().inflate(R.layout.statistics_problem, null);
        if (viewPagerContent == null) {
            return;
        }

        final ViewGroup parent = (ViewGroup) findViewById(R.id.parent_main_content);
        if (parent == null) {
            return;
        }

        mViewPager = (ViewPager) viewPagerContent.findViewById(R.id.vp_statistics_problem);

        // The inflated layout replaces the container's first child.
        parent.removeView(parent.getChildAt(0));
        parent.addView(viewPagerContent);

        listFragment = new ArrayList<>();

        initFragmentList();

        // Titles are paired with fragments by index, so the first title labels the
        // StatisticsDisposeFragment page and the second the StatisticsDisposeItemFragment page.
        final List<String> mPRtitleList = Arrays.asList("下发信息", "上报信息");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                mPRtitleList, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);

        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {

        listFragment = new ArrayList<>();
        listFragment.clear();

        // One bundle built from the intent is shared as arguments by both pages.
        Bundle bundle = BundleHelper.create(getIntent());

        // New fragment instances are created on every call, without looking up ones the fragment
        // manager may already hold.
        statisticsDisposeFragment = new StatisticsDisposeFragment();
        statisticsDisposeFragment.setArguments(bundle);
        listFragment.add(statisticsDisposeFragment);

        statisticsDisposeItemFragment = new StatisticsDisposeItemFragment();
        statisticsDisposeItemFragment.setArguments(bundle);
        listFragment.add(statisticsDisposeItemFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);

        MenuItem menuItem = menu.findItem(R.id.item_case);
        // SHOW_AS_ACTION_ALWAYS keeps the case item in the action bar instead of the overflow
        // menu.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_case) {
            statisticsDisposeFragment.caseManager();
        }
        // Returning false does not consume the click, so normal menu dispatch such as
        // onOptionsItemSelected still runs after caseManager.
        return false;
    }
}
