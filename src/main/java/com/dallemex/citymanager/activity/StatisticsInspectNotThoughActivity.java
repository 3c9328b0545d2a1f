/*
 * Shows the result of an inspection check as a two-page pager, with StatisticsInspectFragment
 * first and StatisticsInspectNotThoughFragment second, both given arguments built from the
 * launching intent. onCreate reads the UploadText passed under UPLOAD_TEXT, keeps it for
 * getUploadText and sets the action bar title from its upload result. A case menu item, always
 * shown, forwards clicks to the first page's caseManager.
 */
package com.dallemex.citymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.entity.UploadText;
import com.dallemex.citymanager.fragment.StatisticsInspectFragment;
import com.dallemex.citymanager.fragment.StatisticsInspectNotThoughFragment;
import com.dallemex.citymanager.helper.BundleHelper;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsInspectNotThoughActivity extends ParentActivity implements MenuItem.OnMenuItemClickListener{
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mPRViewPagerAdapter;

    private List<Fragment> listFragment;
    /**
     * Set in onCreate from the UPLOAD_TEXT extra and null before that.
     */
    private UploadText uploadText;
    private StatisticsInspectFragment statisticsInspectFragment;
    private StatisticsInspectNotThoughFragment statisticsInspectNotThoughFragment;

    public StatisticsInspectNotThoughActivity() {
        super(ContentFrameType.VIEWPAGER_AND_BUTTONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra is required, because the title choice below reads it straight away.
        this.uploadText = intent.getParcelableExtra("UPLOAD_TEXT");

        // Only an upload result of exactly 1 selects the first title; any other value, such as 0
        // or 2, selects the second.
        if(1==uploadText.getUploadResult()){
            getSupportActionBar().setTitle("核查通过");
        }
        else{
            getSupportActionBar().setTitle("核查不通过");
        }
    }

    /**
     * Public accessor for the parcel read in onCreate; it returns null if called before onCreate
     * has run.
     */
    public UploadText getUploadText(){
        return this.uploadText;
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

        // Titles pair with fragments by index: the first labels StatisticsInspectFragment and the
        // second StatisticsInspectNotThoughFragment.
        final List<String> mPRtitleList = Arrays.asList("下发信息", "上报信息");
        mPRViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                mPRtitleList, listFragment);
        mViewPager.setAdapter(mPRViewPagerAdapter);

        setupWithViewPager(mViewPager);
    }

    private void initFragmentList() {

        listFragment = new ArrayList<>();
        listFragment.clear();

        // Both pages receive the same bundle built from the intent, and new fragment instances are
        // made on every call.
        Bundle bundle = BundleHelper.create(getIntent());
        statisticsInspectFragment = new StatisticsInspectFragment();
        statisticsInspectFragment.setArguments(bundle);
        listFragment.add(statisticsInspectFragment);

        statisticsInspectNotThoughFragment = new StatisticsInspectNotThoughFragment();
        statisticsInspectNotThoughFragment.setArguments(bundle);
        listFragment.add(statisticsInspectNotThoughFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_case, menu);

        MenuItem menuItem = menu.findItem(R.id.item_case);
        // Keeps the case item visible in the action bar rather than the overflow menu.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_case) {
            statisticsInspectFragment.caseManager();
        }
        // Returning false leaves the click unconsumed, so normal menu dispatch still runs after
        // caseManager.
        return false;
    }
}
