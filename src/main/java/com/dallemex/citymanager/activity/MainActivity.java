/*
 * Runs the main screen of a field-work app: three swipeable pages with a bottom bar, a toolbar
 * with a GPS status icon, and a chain of server calls at startup. onCreate starts the chain with a
 * version check. Any pending downloads run one by one through UpdateService in priority order. It
 * then fetches and verifies tasks, fetches task counts and then interest points, and broadcasts
 * that setup is complete. Results from the update service, setup, task-count changes and GPS
 * status all arrive through onReceive, which decides the next step. The activity state shared
 * across these steps is updateList, mIsInit and mIsActive.
 */
package com.dallemex.citymanager.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.R;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.DataDaemon;
import com.dallemex.citymanager.core.MainUpdateListener;
import com.dallemex.citymanager.core.RequestCode;
import com.dallemex.citymanager.core.UpdateService;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.fragment.InfoConsultationFragment;
import com.dallemex.citymanager.fragment.MyWorkFragment;
import com.dallemex.citymanager.fragment.WorkStatisticsFragment;
import com.dallemex.citymanager.service.GpsService;
import com.dallemex.citymanager.util.AppUtil;
import com.dallemex.citymanager.util.NotificationUtils;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.UpdateUtil;
import com.dallemex.citymanager.widget.FragmentViewPagerAdapter;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;
import com.dallemex.datautils.entity.TaskCount;
import com.dallemex.datautils.entity.TaskCountResult;
import com.dallemex.datautils.entity.VerifyGetTask;
import com.dallemex.datautils.entity.VerifyPDATask;
import com.dallemex.datautils.entity.VersionUpdate;
import com.dallemex.datautils.entity.VersionUpdateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends ParentActivity implements View.OnClickListener, MainUpdateListener {
    private ViewPager mMain_viewPager;
    private Button workTaskButton;
    private Button statisticsButton;
    private MenuItem mGpsMenuItem;
    private List<Fragment> mainFragmentList;
    private MyWorkFragment myWorkFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means the first
     * press always counts as a first press.
     */
    private long exitTime = 0;
    /**
     * Pending downloads sorted by ascending priority (config 1, app 2, map 3); update(true) takes
     * entries from the front, so an empty list means no more downloads.
     */
    private List<UpdateUtil> updateList;
    private static final String TAG = "main";
    /**
     * True until the first COMPLETING_INIT broadcast is handled, so the data daemon starts only
     * once even if setup finishes again.
     */
    private boolean mIsInit = true;
    /**
     * Tracks whether the activity is between onResume and onPause; GPS icon changes are skipped
     * while it is not.
     */
    private boolean mIsActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: the fragment list must exist before initViewPager builds the adapter from
        // it, and the bottom buttons must be found before the page listener toggles them.
        initActionBar();
        initFragmentList();
        initBottomBar();
        initViewPager();
        // Starts the startup chain (version check, tasks, counts, interest points); each step
        // calls the next from its callbacks.
        updateVersion();
        mMainApplication.initReceiver();
        // Registers this activity with the application as its MainUpdateListener, whose onReceive
        // handles the update, setup and GPS actions below.
        mMainApplication.addMainUpdateListener(this);
        startService(GpsService.getStartIntent(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not just creation, so coming back with GPS turned off asks
        // again.
        if(!checkGpsOpen()) {
            checkGps();
        }
    }

    private boolean checkGpsOpen() {
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void checkGps() {
        // OK opens the location settings; cancel closes this activity, so the main screen is never
        // used with the GPS provider off.
        SimpleDialog dialog = new SimpleDialog(this, R.string.text_main_opening_gps);
        dialog.setAlertDialogUser(new SimpleDialog.AlertDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                openGps();
            }

            @Override
            public void onCancel(Bundle bundle) {
                finish();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
    }

    private void initActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // Together with the three leading spaces in the title, this sets the gap between the
        // toolbar edge and the user name.
        toolbar.setTitleMarginStart(8);
        String userName = mMainApplication.getUserName();
        getSupportActionBar().setTitle("   " + userName);
    }
    /**
     * The order fixes page positions: MyWorkFragment at 0, statistics at 1 and info at 2. This matches the
     * bottom buttons and the get(0) cast in onActivityResult.
     */
    private void initFragmentList(){
        mainFragmentList = new ArrayList<Fragment>();

        // add Fragment
        String permission = mMainApplication.getPermission();
        // The permission string is passed as a fragment argument under the key "permission"; it is
        // kept as a field so refreshCount and onReceive can ask it to reload its task numbers.
        myWorkFragment = new MyWorkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("permission",permission);
        myWorkFragment.setArguments(bundle);
        mainFragmentList.add(myWorkFragment);

        WorkStatisticsFragment workStatisticsFragment = new WorkStatisticsFragment();
        mainFragmentList.add(workStatisticsFragment);
        mainFragmentList.add(new InfoConsultationFragment());
    }
    private void initBottomBar(){
        workTaskButton=(Button) findViewById(R.id.parent_work);
        workTaskButton.setOnClickListener(this);
        statisticsButton =(Button)findViewById(R.id.parent_statistics);
        statisticsButton.setOnClickListener(this);
        findViewById(R.id.parent_info).setOnClickListener(this);
    }
    private void initViewPager(){
        // Without the fragment list there is nothing to page, so the pager is left without an
        // adapter.
        if(mainFragmentList ==null) {
            return;
        }
        mMain_viewPager =(ViewPager)findViewById(R.id.main_viewPager);
        FragmentViewPagerAdapter viewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),null, mainFragmentList);
        mMain_viewPager.setAdapter(viewPagerAdapter);
        // Keeps the bottom buttons in step with swipes; page 2 has no tracked button, so both
        // tracked buttons are cleared.
        mMain_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                switch(position){
                    case 0 :
                        workTaskButton.setActivated(true);
                        statisticsButton.setActivated(false);
                        break;
                    case 1 :
                        workTaskButton.setActivated(false);
                        statisticsButton.setActivated(true);
                        break;
                    case 2 :
                        workTaskButton.setActivated(false);
                        statisticsButton.setActivated(false);
                        break;
                }
            }
        });
        mMain_viewPager.setCurrentItem(0);
        // Sets the starting button state directly so it matches page 0 without depending on the
        // listener.
        workTaskButton.setActivated(true);
    }

    private void updateVersion() {
        updateList = new ArrayList<>();
        try {
            ConfigHelper config = mMainApplication.getUserConfig();
            // The stored config version is the value that onReceive writes after a config download
            // succeeds.
            String configVersion = config.getString("type.config.version");
            // A missing version is sent as "0.0", so it is reported as "V0.0".
            configVersion = TextUtil.isNullOrEmpty(configVersion) ? "0.0" : configVersion;

            // Reads the installed version of the separate map package; if that package gives no
            // version, "0.0" is used as for config.
            String mapVersion = AppUtil.getVer(this, "com.dallemex.citymap");
            mapVersion = TextUtil.isNullOrEmpty(mapVersion) ? "0.0" : mapVersion;

            JSONObject versionUpdateParams = new JSONObject();
            // Keys "0", "1" and "2" match the update types the server answers with: app, config
            // and map.
            versionUpdateParams.put(
                    "0",
                    "V" + "1.3.0");
            versionUpdateParams.put("1", "V" + configVersion);
            versionUpdateParams.put("2", "V" + mapVersion);

            final VersionUpdate versionUpdate = new VersionUpdate(mMainApplication.getKeeperSn(), versionUpdateParams);

            // This progress dialog stays up through the rest of the chain until getInterestPoint
            // hides it.
            showProgress(R.string.updating_version);
            DataManager.getInstance().updateVersion(isNetworkConnected(this), versionUpdate, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> listResult) {
                    // The overload updateVersion(List) fills updateList and returns false when the
                    // reply is empty or malformed, and then the app skips straight to fetching
                    // tasks.
                    if (updateVersion(listResult)) {
                        // A lone config update (priority 1) starts silently; any other set of
                        // updates asks the user first.
                        if (updateList.size() == 1 && updateList.get(0).getPriority() == 1) {
                            UpdateUtil util = updateList.remove(0);
                            if (util.getPriority() == 1) {
                                // 仅有配置更新时不显示对话框
                                startUpdate(util);
                                return;
                            }
                        }

                        // Builds the dialog text, for example the header followed by "\n1.<app
                        // text>\n2.<config text>" for an app and a config update.
                        String updateDesc = initUpdateInfo(listResult);

                        new SimpleDialog(MainActivity.this, updateDesc)
                                .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                                    @Override
                                    public void onOk(Bundle bundle) {
                                        ///自动更新
                                        update(true);
                                    }

                                    @Override
                                    public void onCancel(Bundle bundle) {
                                        ///手动更新
                                        update(false);
                                    }
                                })
                                .show();
                    } else {
                        getAllTasks();
                    }
                }

                @Override
                public void onSuccess(IResult result) {
                    // A single result or a failure is treated as "no update" and the chain moves
                    // on.
                    getAllTasks();
                }

                @Override
                public void onFailure(String message) {
                    getAllTasks();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Numbers each VersionUpdateResult line in reply order; the index also counts entries of
     * unknown type, which add no line, so numbers can skip.
     */
    private String initUpdateInfo(List<IResult> listResult) {
        String updateDesc = getString(R.string.if_update_application);
        int index = 0;
        for (IResult item : listResult) {
            if (item instanceof VersionUpdateResult) {
                index++;
                int resId = -1;
                String updateType = ((VersionUpdateResult) item).getmUpdateType();
                switch (updateType) {
                    case "0":   // 程序更新
                        resId = R.string.update_app;
                        break;
                    case "1":   // 配置文件更新
                        resId = R.string.update_config;
                        break;
                    case "2":   // 地图程序更新
                        resId = R.string.update_map;
                        break;
                    default:
                        break;
                }

                if (resId != -1) {
                    // Locale.CHINESE only fixes how %d is formatted; the resource strings decide
                    // the display language.
                    updateDesc = String.format(Locale.CHINESE, "%s\n%d.%s", updateDesc, index, getString(resId));
                }
            }
        }

        return updateDesc;
    }

    /**
     * Called both from the update dialog and from onReceive/success/error after each download, so
     * with true it walks updateList until it is empty and then falls through to getAllTasks.
     */
    private void update(boolean isAutoUpdate) {
        if (isAutoUpdate) {
            if (updateList.size() > 0) {
                // Removing before starting means success() and error() see an empty list once the
                // last download finishes.
                UpdateUtil util = updateList.remove(0);
                startUpdate(util);
            } else {
                getAllTasks();
            }
        } else {
            UpdateUtil temp = null;
            // If several config entries exist, the last one wins; updateList is cleared afterwards
            // so later update(true) calls go straight to getAllTasks.
            for (UpdateUtil util : updateList) {
                if (util.getType().equals("config")) {
                    temp = util;
                }
            }

            if (temp != null){
                startUpdate(temp);
            }
            else {
                getAllTasks();
            }

            updateList.clear();
        }
    }

    /**
     * The extra keys are what UpdateService reads; its result comes back as an ACTION_UPDATING
     * broadcast handled in onReceive.
     */
    private void startUpdate(UpdateUtil updateUtil) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("Key_File_Name", updateUtil.getName());
        intent.putExtra("Key_Down_Url", updateUtil.getUrl());
        intent.putExtra("Key_Down_Type", updateUtil.getType());
        intent.putExtra("Key_Down_Version", updateUtil.getVersionCode());
        intent.putExtra("keeperSn", mMainApplication.getKeeperSn());
        // 启动更新
        showProgress(updateUtil.getUpdateInfo());
        startService(intent);
    }

    /**
     * Rebuilds updateList from the server reply and sorts it; returns false on the first entry
     * that is not a VersionUpdateResult, has no URL or yields an empty file name.
     */
    private boolean updateVersion(List<IResult> listResult) {
        if (listResult == null || listResult.size() <= 0) {
            return false;
        }

        // Cleared only after the empty check, so an empty reply leaves the previous list
        // untouched.
        updateList.clear();

        String fileName;
        for (IResult i : listResult) {
            if (!(i instanceof VersionUpdateResult)) {
                return false;
            }

            VersionUpdateResult res = (VersionUpdateResult) i;

            String url = res.getmFileUrl();
            if (url == null) {
                return false;
            }

            if (url.contains("\\")) {
                fileName = url.substring(url.lastIndexOf("\\") + 1);
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }

            if (TextUtils.isEmpty(fileName)) {
                return false;
            }

            String fileDownLoadUrl = res.getmFileUrl();
            String updateType = res.getmUpdateType();
            String versionCode = res.getmVersionCode();
            // Entries with a type other than "0", "1" or "2" are skipped without failing the whole
            // reply.
            if (updateType.equals("0")) {   // 程序更新
                UpdateUtil appUpdateUtil = new UpdateUtil();
                appUpdateUtil.setName(fileName);
                appUpdateUtil.setUrl(fileDownLoadUrl);
                appUpdateUtil.setType("app");
                appUpdateUtil.setPriority(2);
                appUpdateUtil.setVersionCode(versionCode);
                appUpdateUtil.setUpdateInfo(R.string.updating_app);
                updateList.add(appUpdateUtil);
            } else if (updateType.equals("1")) {    // 配置更新
                UpdateUtil configUpdateUtil = new UpdateUtil();
                configUpdateUtil.setName(fileName);
                configUpdateUtil.setUrl(fileDownLoadUrl);
                configUpdateUtil.setPriority(1);
                configUpdateUtil.setType("config");
                configUpdateUtil.setVersionCode(versionCode);
                configUpdateUtil.setUpdateInfo(R.string.updating_config);
                updateList.add(configUpdateUtil);
            } else if (updateType.equals("2")) {    // 地图更新
                UpdateUtil mapUpdateUtil = new UpdateUtil();
                mapUpdateUtil.setName(fileName);
                mapUpdateUtil.setUrl(fileDownLoadUrl);
                mapUpdateUtil.setPriority(3);
                mapUpdateUtil.setType("map");
                mapUpdateUtil.setVersionCode(versionCode);
                mapUpdateUtil.setUpdateInfo(R.string.updating_map);
                updateList.add(mapUpdateUtil);
            }
        }

        // Ascending priority puts config first, then app, then map; for reply types "2", "0", "1"
        // the list becomes [config, app, map].
        Collections.sort(updateList, new Comparator<UpdateUtil>() {
            @Override
            public int compare(UpdateUtil lhs, UpdateUtil rhs) {
                return lhs.getPriority() - rhs.getPriority();
            }
        });
        return true;
    }

    /**
     * Every branch of the task fetch ends in getPDATask, except the single-result callback, which
     * takes no action.
     */
    private void getAllTasks() {
        GetTask getTask = new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        showProgress(R.string.fetching_tasks);
        DataManager.getInstance().getAllTasks(isNetworkConnected(this), getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> listResult) {
                verifyAllTasks2(listResult);
            }

            @Override
            public void onSuccess(IResult result) {
            }

            @Override
            public void onFailure(String throwable) {
                getPDATask();
            }
        });
    }

    private void getPDATask() {
        GetTask getTask = new GetTask();
        // This second fetch uses the same request with type 5 set; whatever its outcome, the chain
        // continues with getTaskCount.
        getTask.setType(5);
        getTask.setKeeperSN(mMainApplication.getKeeperSn());

        DataManager.getInstance().getAllTasks(isNetworkConnected(this), getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> listResult) {
                if (listResult != null && listResult.size() > 0) {
                    verifyAllPDATasks(listResult);
                } else {
                    getTaskCount();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                getTaskCount();
            }

            @Override
            public void onFailure(String throwable) {
                getTaskCount();
            }
        });
    }

    /**
     * Collects event IDs as one comma-separated string and sends them for verification; any
     * outcome, including no usable IDs, continues with getTaskCount.
     */
    private void verifyAllPDATasks(List<IResult> listResult) {
        if (listResult != null && listResult.size() > 0) {
            StringBuilder sbIds = new StringBuilder();
            for (IResult i : listResult) {
                // Entries that are not GetTaskResult, or that have an empty event ID, are dropped
                // rather than failing the batch.
                if (!(i instanceof GetTaskResult)) {
                    continue;
                }

                GetTaskResult result = (GetTaskResult) i;
                if (TextUtil.isNullOrEmpty(result.getmEventID())) {
                    continue;
                }

                // The comma is added only between IDs, so results with event IDs "E1" and "E2"
                // give "E1,E2".
                if (sbIds.length() > 0) {
                    sbIds.append(",");
                }
                sbIds.append(result.getmEventID());
            }

            String strEventIds = sbIds.toString();
            if (strEventIds.length() <= 0) {
                getTaskCount();
                return;
            }

            VerifyPDATask verifyTask = new VerifyPDATask(strEventIds, mMainApplication.getKeeperSn());
            DataManager.getInstance().verifyTask(isNetworkConnected(this), verifyTask, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> listResult) {
                    getTaskCount();
                }

                @Override
                public void onSuccess(IResult result) {
                    getTaskCount();
                }

                @Override
                public void onFailure(String throwable) {
                    getTaskCount();
                }
            });
        } else {
            getTaskCount();
        }
    }

    /**
     * Like verifyAllPDATasks but sends event IDs and task IDs as two parallel comma-separated
     * lists built from the same entries; with event IDs "E1", "E2" and task IDs 7, 9 it sends
     * "E1,E2" and "7,9". Every path continues with getPDATask.
     */
    private void verifyAllTasks2(List<IResult> listResult) {
        if (listResult != null && listResult.size() > 0) {
            StringBuilder sbIds = new StringBuilder();
            StringBuilder sbTaskIds = new StringBuilder();
            for (IResult i : listResult) {
                if (!(i instanceof GetTaskResult)) {
                    continue;
                }

                GetTaskResult result = (GetTaskResult) i;
                if (TextUtil.isNullOrEmpty(result.getmEventID())) {
                    continue;
                }

                if (sbIds.length() > 0) {
                    sbIds.append(",");
                }
                sbIds.append(result.getmEventID());
                if (sbTaskIds.length() > 0) {
                    sbTaskIds.append(",");
                }
                sbTaskIds.append(result.getTaskId());
            }

            String strEventIds = sbIds.toString();
            String strTaskIds = sbTaskIds.toString();
            // The two lists grow together, so they are both empty or both non-empty.
            if (strEventIds.length() <= 0 || strTaskIds.length() <= 0) {
                getPDATask();
                return;
            }

            VerifyGetTask verifyTask = new VerifyGetTask(strEventIds, mMainApplication.getKeeperSn(), strTaskIds);
            DataManager.getInstance().verifyTask(isNetworkConnected(this), verifyTask, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> listResult) {
                    getPDATask();
                }

                @Override
                public void onSuccess(IResult result) {
                    getPDATask();
                }

                @Override
                public void onFailure(String throwable) {
                    getPDATask();
                }
            });
        } else {
            getPDATask();
        }
    }

    /**
     * Counts are applied only when the reply is exactly one TaskCountResult; in every case the
     * chain moves on to interest points.
     */
    public void getTaskCount() {
        TaskCount taskCount = new TaskCount();
        taskCount.setmKeeperSN(mMainApplication.getKeeperSn());
        // The end time comes from the application's current time value.
        taskCount.setEndTime(mMainApplication.getTime());

        DataManager.getInstance().getTaskCount(taskCount, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> listResult) {
                if (listResult != null && listResult.size() == 1 && listResult.get(0) instanceof TaskCountResult) {
                    TaskCountResult taskCountResult = (TaskCountResult) listResult.get(0);
                    specifyTask(taskCountResult);
                }

                getInterestPoint();
            }

            @Override
            public void onSuccess(IResult result) {
                getInterestPoint();
            }

            @Override
            public void onFailure(String throwable) {
                getInterestPoint();
            }
        });
    }

    /**
     * Stores each count in the shared TaskCountHelper under a fixed numeric ID; the sum read
     * through getCounts is later used for the launcher badge.
     */
    private void specifyTask(TaskCountResult taskCountResult) {
        TaskCountHelper.get().setForId(1003, taskCountResult.getWthsCount());
        TaskCountHelper.get().setForId(1004, taskCountResult.getWthcCount());
        TaskCountHelper.get().setForId(1005, taskCountResult.getWtczCount());
        TaskCountHelper.get().setForId(1006, taskCountResult.getZxdcCount());
        TaskCountHelper.get().setForId(1008, taskCountResult.getQjdcCount());
    }

    /**
     * Same request as getTaskCount but outside the startup chain: it does not go on to interest
     * points and ignores failures, and it only asks the work page to reload its numbers when
     * counts were applied.
     */
    public void refreshCount() {
        TaskCount taskCount = new TaskCount();
        taskCount.setmKeeperSN(mMainApplication.getKeeperSn());
        taskCount.setEndTime(mMainApplication.getTime());

        DataManager.getInstance().getTaskCount(taskCount, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> listResult) {
                if (listResult != null && listResult.size() == 1 && listResult.get(0) instanceof TaskCountResult) {
                    TaskCountResult taskCountResult = (TaskCountResult) listResult.get(0);
                    specifyTask(taskCountResult);

                    if (myWorkFragment != null) {
                        myWorkFragment.getTaskNum();
                    }
                }
            }

            @Override
            public void onSuccess(IResult result) {
            }

            @Override
            public void onFailure(String throwable) {
            }
        });
    }

    /**
     * Last step of the startup chain: every outcome hides the progress dialog and reports that
     * setup is complete.
     */
    private void getInterestPoint() {
        InterestPoint interestPoint = new InterestPoint();
        interestPoint.setKeeperSN(mMainApplication.getKeeperSn());
        interestPoint.setOperation(InterestPoint.Operation.SELECT);

        DataManager.getInstance().getInterestPointList(interestPoint, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> listResult) {
                setInterestPoint(listResult);
                hideProgress();
                completeInitialization();
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                completeInitialization();
            }

            @Override
            public void onFailure(String throwable) {
                hideProgress();
                completeInitialization();
            }
        });
    }

    /**
     * Appends to the application's own interest-point list in place; it does not clear it first,
     * so existing entries stay.
     */
    private void setInterestPoint(List<IResult> listResult) {
        if(listResult == null){
            return;
        }
        List<InterestPointResult> list = mMainApplication.getInterestPoint();
        if(listResult.size() != 0){
            for (IResult item : listResult) {
                if (item instanceof InterestPointResult) {
                    list.add((InterestPointResult)item);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept so updateGpsStatus can change the icon; until the menu is created this field is
        // null.
        mGpsMenuItem = menu.findItem(R.id.menu_gps);
        mGpsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item = menu.findItem(R.id.menu_setting);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_setting) {
            // Settings results, such as logout or a style change, are handled in onActivityResult
            // under SETTING_REQ_CODE.
            startActivityForResult(new Intent(this, SettingActivity.class),RequestCode.SETTING_REQ_CODE);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right_slow);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the background data daemon that onReceive started after setup, then detaches
        // this activity from the application's listener and receiver.
        DataDaemon.getInstance().stopDataDaemon();

        /* 取消主界面更新监听 */
        mMainApplication.removeMainUpdateListener();
        mMainApplication.destroyReceiver();

        DataManager.getInstance().destroy();
        NotificationUtils.Companion.hideNotification(getApplicationContext());
        // Ends the whole process rather than only this activity, so application-level state does
        // not survive into the next launch.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Two back presses within 2000 ms open the exit dialog: a press at 10,000 ms with
            // exitTime 0 only shows the toast and stores 10,000; a press at 11,500 ms (1,500
            // later) shows the dialog.
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(mMainApplication, "再按一次退出程序?", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else{
                SimpleDialog dialog = new SimpleDialog(this, "是否退出程序？");
                dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                    @Override
                    public void onOk(Bundle bundle) {
                        // Stops GPS reporting before registering the off-duty state; the activity
                        // finishes whatever that call returns.
                        stopService(GpsService.getStartIntent(MainActivity.this));
                        registerOnOffDuty("下班", mMainApplication, new IDataHandler() {
                            @Override
                            public void onSuccess(List<IResult> listResult) {
                                finish();
                            }

                            @Override
                            public void onSuccess(IResult result) {
                                finish();
                            }

                            @Override
                            public void onFailure(String throwable) {
                                finish();
                            }
                        });

                    }
                });
                dialog.show();
            }
            // The back key is always consumed, so this screen is never closed by the default back
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Mirrors the page listener; setCurrentItem also triggers onPageSelected, which applies
        // the same button states.
        switch (v.getId()) {
            case R.id.parent_work:
                workTaskButton.setActivated(true);
                statisticsButton.setActivated(false);
                mMain_viewPager.setCurrentItem(0);
                break;
            case R.id.parent_statistics:
                workTaskButton.setActivated(false);
                statisticsButton.setActivated(true);
                mMain_viewPager.setCurrentItem(1);
                break;
            case R.id.parent_info:
                workTaskButton.setActivated(false);
                statisticsButton.setActivated(false);
                mMain_viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(String action, Intent intent) {
        if (action == null) {
            return;
        }

        if (action.equals("ACTION_UPDATING")) {
            String content = intent.getStringExtra("UPDATING_APP");
            if (!TextUtil.isNullOrEmpty(content)) {
                // Any download result closes the progress dialog shown by startUpdate before the
                // next step.
                hideProgress();
                if (content.equals("RESULT_SUCCESS")) {
                    success();
                } else {
                    error();
                }
                return;
            }

            content = intent.getStringExtra("UPDATING_CONFIG");
            if (!TextUtil.isNullOrEmpty(content)) {
                hideProgress();
                if (content.equals("RESULT_SUCCESS")) {
                    // The next download (or the task fetch) starts first; then the new config
                    // version is saved to the user's settings file and the application reloads it,
                    // so the next version check reports it.
                    update(true);
                    content = intent.getStringExtra("FILE_VERSION");
                    if (!TextUtil.isNullOrEmpty(content)) {
                        ConfigHelper config = mMainApplication.getUserConfig();
                        config.set("type.config.version", content);
                        config.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
                        mMainApplication.reload();
                    }
                }
                else {
                    error();
                }
                return;
            }

            content = intent.getStringExtra("UPDATING_MAP");
            if (!TextUtil.isNullOrEmpty(content)) {
                hideProgress();
                if (content.equals("RESULT_SUCCESS")) {
                    success();
                } else {
                    error();
                }
                return;
            }

            // 调整系统时间
            content = intent.getStringExtra("ADJUSTING_TIME");
            if (!TextUtil.isNullOrEmpty(content) && content.equals("RESULT_SUCCESS")) {
                adjustTimer(null);
                return;
            }

            // 完成初始化操作
            content = intent.getStringExtra("COMPLETING_INIT") ;
            if (!TextUtil.isNullOrEmpty(content) && content.equals("RESULT_SUCCESS")) {
                // completeInitialization only broadcasts while mIsInit is true, and this guard
                // makes a repeated broadcast harmless: the daemon starts and ACTION_DATA_DAEMON is
                // sent once.
                if (mIsInit) {
                    DataDaemon.getInstance().startDataDaemon((MainApplication)getApplication());

                    Intent result = new Intent();
                    result.putExtra("UPLOADING_TASK", "RESULT_SUCCESS");
                    result.setAction("ACTION_DATA_DAEMON");
                    mMainApplication.sendBroadcast(result);

                    if (myWorkFragment != null){
                        myWorkFragment.getTaskNum();
                    }
                }
                mIsInit = false;
                return;
            }

            // 更新上方任务条目
            if (intent.getBooleanExtra("UPDATING_TASK_COUNT", false)) {
                if (myWorkFragment != null) {
                    myWorkFragment.getTaskNum();
                }

                // 刷新桌面Badge
                if (intent.getBooleanExtra("NEW_TASK", false)) {
                    int count = TaskCountHelper.get().getCounts();
                    NotificationUtils.Companion.notifyBadge(getApplicationContext(), count);
                    NotificationUtils.Companion.notifyTask(getApplicationContext());
                }
            }
            
            // 刷新首页统计信息
            if (intent.getBooleanExtra("REFRESH_TASK_COUNT", false) && myWorkFragment != null) {
                refreshCount();
            }

        } else if (action.equals("GPS_STATUS")) {
            // GPS_TYPE 1 carries a satellite count for the toolbar icon; any other type only warns
            // if CHECKGPS is set.
            int type = intent.getIntExtra("GPS_TYPE", 0);
            if (type == 1) {
                updateGpsStatus(intent.getIntExtra("VALIDCOUNT", 0));
            } else {
                boolean checkGps = intent.getBooleanExtra("CHECKGPS", false);
                if (checkGps) {
                    Toast.makeText(this, "GPS 未打开", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the broadcast that onReceive handles as COMPLETING_INIT; it runs after both the
     * startup chain and later config updates, but only the first one while mIsInit is true has any
     * effect.
     */
    private void completeInitialization() {
        if (mIsInit) {
            Intent intent = new Intent();
            intent.putExtra("COMPLETING_INIT", "RESULT_SUCCESS");
            intent.setAction("ACTION_UPDATING");
            sendBroadcast(intent);
        }
    }

    private void openGps() {
        Intent myIntent = new Intent();
        myIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        // The settings screen opens in its own task, and the same flags are reused for the
        // fallback intent.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException ex) {
            // Location settings not found, fall back to the general settings
            myIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Lets another screen close this one by starting it with the "exit" extra set to true.
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results from the settings screen that carry data are handled; the checks run in
        // order and LOGIN_STYLE returns before any of the others.
        if (intent != null) {
            if (requestCode == RequestCode.SETTING_REQ_CODE) {
                if(intent.getBooleanExtra("SYSTEM_STYLE", false)){
                    // Index 0 is the work page fixed by initFragmentList; the instanceof check
                    // keeps the cast from failing if that order changes.
                    if(mainFragmentList.get(0) instanceof MyWorkFragment){
                        ((MyWorkFragment)mainFragmentList.get(0)).displayGridViewOrListView();
                    }
                }

                if(intent.getBooleanExtra("LOGIN_STYLE", false)){
                    return;
                }
                else if (intent.getBooleanExtra("LOGOUT", false)) {
                    stopService(GpsService.getStartIntent(this));
                    finish();
                    return;
                }
                else if (intent.getBooleanExtra("RECOVERY", false)) {
                    // Clears the stored session and saves it before finishing; this branch does
                    // not return, so the UPDATE check below still runs.
                    mMainApplication.updateSession(null,null,null,"","","");
                    mMainApplication.saveUserSession();

                    finish();
                }
                if(intent.getBooleanExtra("UPDATE", false)){
                    finish();
                }
            }
        }
    }

    /**
     * Maps 0 to the GPS-off icon and 1–3 to their own icons; any other value, such as 7 or -1,
     * shows icon_gps4.
     */
    public void updateGpsStatus(int gpsStatus) {
        if (mIsActive && mGpsMenuItem != null) {
            if (gpsStatus == 0) {
                mGpsMenuItem.setIcon(R.drawable.icon_gpsoff);
            } else if (gpsStatus == 1) {
                mGpsMenuItem.setIcon(R.drawable.icon_gps1);
            } else if (gpsStatus == 2) {
                mGpsMenuItem.setIcon(R.drawable.icon_gps2);
            } else if (gpsStatus == 3) {
                mGpsMenuItem.setIcon(R.drawable.icon_gps3);
            } else {
                mGpsMenuItem.setIcon(R.drawable.icon_gps4);
            }
        }
    }

    /**
     * Called after an app or map download succeeds: with nothing left in updateList the user must
     * install, and either button closes the activity; otherwise the next download starts.
     */
    private void success() {
        if (updateList.size() == 0) {
            SimpleDialog dialog = new SimpleDialog(this, "请安装新版本");
            dialog.setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                @Override
                public void onOk(Bundle bundle) {
                    finish();
                }

                @Override
                public void onCancel(Bundle bundle) {
                    super.onCancel(bundle);
                    finish();
                }
            });
            dialog.show();
        }
        else {
            update(true);
        }
    }

    /**
     * A failed download ends the activity only when it was the last pending one; otherwise the
     * remaining downloads still run.
     */
    private void error() {
        if (updateList.size() == 0) {
            new SimpleDialog(this, "下载失败~")
                    .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                        @Override
                        public void onOk(Bundle bundle) {
                            finish();
                        }

                        @Override
                        public void onCancel(Bundle bundle) {
                            super.onCancel(bundle);
                            finish();
                        }
                    }).show();
        }
        else {
            update(true);
        }
    }
}
