/*
 * Shows and edits the app's settings inside a SettingActivity, using three ConfigHelper stores:
 * per-user, system and map. onViewCreated loads the stores first and then fills the labels from
 * them. onClick sends each row to a handler, and every choice is written back to its store's file
 * at once. Logout, restore-factory and style changes end the host activity with result code 666
 * and one boolean extra. The version check fills updateList from the server reply, and each
 * update() call starts UpdateService for one queued item. Clearing history deletes old image and
 * sound files, then chains two local database deletes before it hides the progress dialog.
 */
package com.dallemex.citymanager.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.activity.InterestPointActivity;
import com.dallemex.citymanager.activity.ResetPasswordActivity;
import com.dallemex.citymanager.activity.SettingActivity;
import com.dallemex.citymanager.activity.UpdateJournalActivity;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.UpdateService;
import com.dallemex.citymanager.dialog.ListDialog;
import com.dallemex.citymanager.dialog.OnSelectedListener;
import com.dallemex.citymanager.dialog.SimpleDialog;
import com.dallemex.citymanager.util.AppUtil;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.UpdateUtil;
import com.dallemex.citymanager.util.Utils;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.LogUtil;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.VersionUpdate;
import com.dallemex.datautils.entity.VersionUpdateResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on mMainApplication, showProgress, hideProgress, isNetworkConnected and the file-path
 * getters from ParentFragment. All clicks on its rows come to the single onClick switch.
 */
public class SettingFragment extends ParentFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";
    /**
     * Cast from getActivity() in initData, so this fragment assumes it is always hosted by a
     * SettingActivity. Later calls use it for toasts, starting services and activities, and
     * setResult/finish.
     */
    private SettingActivity mSettingActivity;
    private TextView mSystemStyleTextView, mImageQualityTextView,  mSoundQualityTextView,mMapPathTextView; //系统风格，图片质量，录音质量，地图保存路径
    /**
     * Per-user store from the application. Each write goes to
     * ConfigHelper.getUserSettingPath(keeperSn), so every keeper serial number has its own file.
     */
    private ConfigHelper mUserConfigHelper;
    /**
     * System-wide store holding image_quality and sound_quality. It is written to
     * ConfigHelper.getSystemSettingPath().
     */
    private ConfigHelper mSysConfigHelper;
    /**
     * Holds map.path, which is either "inner" or "outer", and is written to
     * ConfigHelper.getMapSettingPath().
     */
    private ConfigHelper mMapConfig;

    /**
     * Queue of pending downloads, rebuilt by updateVersion(List) and drained one item per update()
     * call. It is only created in initViews, so it is null until the view exists.
     */
    private List<UpdateUtil> updateList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before initViews, because initViews reads all three config helpers to
        // pick the label texts.
        initData();
        initViews(view);
    }

    /**
     * Only looks up the host activity and the config stores; no file is written here.
     */
    private void initData() {
        mSettingActivity = (SettingActivity) getActivity();
        mUserConfigHelper = mMainApplication.getUserConfig();//初始化本地配置文件
        mSysConfigHelper = ConfigHelper.getSystemConfig();//系统配置文件
        mMapConfig = ConfigHelper.getMapConfig();
    }

    /**
     * Registers this fragment as the click handler for every row, caches the value labels, and
     * sets each label from its stored setting.
     */
    private void initViews(View view) {
        //设置点击监听
        view.findViewById(R.id.fs_system_style).setOnClickListener(this);
        view.findViewById(R.id.fs_logout).setOnClickListener(this);
        view.findViewById(R.id.fs_restore_factory).setOnClickListener(this);
        view.findViewById(R.id.fs_clear_history).setOnClickListener(this);
        view.findViewById(R.id.fs_image_quality).setOnClickListener(this);
        view.findViewById(R.id.fs_sound_quality).setOnClickListener(this);
        view.findViewById(R.id.fs_interest_point).setOnClickListener(this);
        view.findViewById(R.id.fs_reset_password).setOnClickListener(this);
        view.findViewById(R.id.fs_mapSave_path).setOnClickListener(this);

        view.findViewById(R.id.fs_update_config).setOnClickListener(this);
        view.findViewById(R.id.fs_versionMsg).setOnClickListener(this);
        view.findViewById(R.id.fs_updateversion).setOnClickListener(this);
        view.findViewById(R.id.fs_update_info).setOnClickListener(this);
        //初始化
        mSystemStyleTextView = (TextView) view.findViewById(R.id.tv_system_style);
        mImageQualityTextView = (TextView) view.findViewById(R.id.tv_image_quality);

        mSoundQualityTextView = (TextView) view.findViewById(R.id.tv_sound_quality);
        mMapPathTextView = (TextView) view.findViewById(R.id.set_mapSave_path);
        //系统风格
        if (mUserConfigHelper.getInteger("sys.display_style") == 2) {
            // A stored display style of 2 means grid; any other value, including one that is not
            // set, shows the list label.
            mSystemStyleTextView.setText(R.string.set_face_grid);
        } else {
            mSystemStyleTextView.setText(R.string.set_face_list);
        }
        //图片质量
        String imageQuality = mSysConfigHelper.getString("image_quality");
        // An old "super_clear" value is rewritten to "high_definition" and saved to the system
        // file right away, so the stored value and the label agree from now on.
        if (imageQuality.equals("super_clear")) {//“超清像素”自动改成“高清像素”
            mSysConfigHelper.set("image_quality", "high_definition");
            mSysConfigHelper.writeToFile(ConfigHelper.getSystemSettingPath().getPath());
            mImageQualityTextView.setText(R.string.set_high_definition);
        } else if (imageQuality.equals("high_definition")) {
            mImageQualityTextView.setText(R.string.set_high_definition);
        } else {
            mImageQualityTextView.setText(R.string.set_common);
        }
        //录音质量
        String soundQuality = mSysConfigHelper.getString("sound_quality");
        // Only "high_definition" shows the high label; "common" and any other value show the
        // common label.
        if (soundQuality.equals("high_definition")) {
            mSoundQualityTextView.setText(R.string.set_high_definition);
        } else {
            mSoundQualityTextView.setText(R.string.set_common);
        }
        //地图保存路径
        String path = mMapConfig.getString("map.path");
        // A missing path counts as internal storage, matching the default that setMapPath
        // preselects.
        if (TextUtil.isNullOrEmpty(path) || path.equals("inner")) {
            mMapPathTextView.setText(getString(R.string.text_inner_storage));
        } else {
            mMapPathTextView.setText(getString(R.string.text_outer_storage));
        }

        // Starts empty; it only fills after a successful version check.
        updateList = new ArrayList<>();
    }


    //监听的事件
    @Override
    public void onClick(View v) {
        // Unknown ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.fs_image_quality://图片质量

                setImageQuality();
                break;
            case R.id.fs_sound_quality://录音质量

                setSoundQuality();
                break;
            case R.id.fs_system_style://系统风格
                changeSystemStyle();
                break;
            case R.id.fs_clear_history://清空历史记录
                clearHistory();
                break;
            case R.id.fs_reset_password://修改密码
                resetPassword();
                break;
            case R.id.fs_logout://注销
                logout();
                break;
            case R.id.fs_restore_factory://恢复出厂设置
                restoreFactory();
                break;
            case R.id.fs_interest_point://兴趣点设置
                setInterestPoint();
                break;
            case R.id.fs_mapSave_path:
                setMapPath();
                break;
            case R.id.fs_update_config:
                updateConfig();
                break;
            case R.id.fs_updateversion:
                updateVersion();
                break;
            case R.id.fs_versionMsg:
                showVersionMsg();
                break;
            case R.id.fs_update_info:
                updateInfo();
                break;
            default:
                break;
        }
    }

    /*****************************************
     * 选择修改密码
     *****************************************/
    private void resetPassword() {
        startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
    }

    /*****************************************
     * 更新日志
     *****************************************/
    private void updateInfo() {
        startActivity(new Intent(getActivity(), UpdateJournalActivity.class));
        // getActivity() is null-checked here because the transition call needs a live activity.
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


    }

    /*****************************************
     * config更新
     *****************************************/
    private void updateConfig() {
        // Checks only the config component: it sends key "1" with a fixed "V1.0" and downloads the
        // first file the server returns. JSONException and every other failure are caught and only
        // printed.
        try {
            JSONObject u_config = new JSONObject();
            u_config.put("1", "V1.0");
            VersionUpdate versionUpdate = new VersionUpdate(mMainApplication.getKeeperSn(), u_config);
            // Without a network it only shows a toast, and no progress dialog is opened.
            if (!isNetworkConnected(mSettingActivity)) {
                Toast.makeText(mSettingActivity, R.string.approve_network, Toast.LENGTH_SHORT).show();
            } else {
                showProgress(R.string.updating_version);
                // The connectivity state is checked a second time and passed to DataManager
                // together with the request.
                DataManager.getInstance().updateVersion(isNetworkConnected(mSettingActivity),
                        versionUpdate, new IDataHandler() {
                            @Override
                            public void onSuccess(List<IResult> results) {
                                hideProgress();
                                // An empty list means nothing newer is available, so the user gets
                                // a toast and nothing is downloaded.
                                if (results.size() == 0) {
                                    Toast.makeText(mSettingActivity, "版本无需更新", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only the first result is used, and it is cast straight to
                                    // VersionUpdateResult. Any further results are ignored.
                                    VersionUpdateResult result = (VersionUpdateResult) results.remove(0);
                                    String url = result.getmFileUrl();
                                    if (url == null) {
                                        return;
                                    }
                                    // The file name is the text after the last backslash, or
                                    // after the last slash when there is none, e.g.
                                    // "a\b\cfg.zip" or "http://h/cfg.zip" gives "cfg.zip".
                                    String fileName = url.substring((url.contains("\\") ? url.lastIndexOf("\\") : url.lastIndexOf("/")) + 1);
                                    // A URL that ends in a separator gives an empty file name, so
                                    // nothing is downloaded.
                                    if (TextUtils.isEmpty(fileName)) {
                                        return;
                                    }
                                    // The extras use the same keys as startUpdate, but the type is
                                    // fixed to "config". The download then runs in UpdateService,
                                    // not in this fragment.
                                    Intent intent = new Intent(getActivity(), UpdateService.class);
                                    intent.putExtra("Key_File_Name", fileName);
                                    intent.putExtra("Key_Down_Url",result.getmFileUrl());
                                    intent.putExtra("Key_Down_Type","config");
                                    intent.putExtra("Key_Down_Version", result.getmVersionCode());
                                    intent.putExtra("keeperSn", mMainApplication.getKeeperSn());
                                    getActivity().startService(intent);
                                }
                            }

                            @Override
                            public void onSuccess(IResult result) {

                            }

                            @Override
                            public void onFailure(String message) {
                                // Hides the progress dialog before showing the error toast, so a
                                // failed request does not leave it open.
                                hideProgress();
                                //request error
                                Toast.makeText(mSettingActivity, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************
     * 更新
     *****************************************/
    private void updateVersion() {
        // Asks the server about three components at once: "0" is this app's version, "1" is the
        // config version from the user config, "2" is the installed version of package
        // com.dallemex.citymap. For example, config 1.0 and that package at 2.1 give
        // {"0":"V1.3.0","1":"V1.0","2":"V2.1"}.
        try {
            // The app's own version is a fixed literal that is not read from the package;
            // showVersionMsg shows the same V1.3.0.
            String appVersionCode = "1.3.0";
            if (TextUtil.isNullOrEmpty(appVersionCode)) {
                return;
            }
            // Without a stored config version, no request is sent and nothing is shown.
            String configVersionCode = mMainApplication.getUserConfig().getString("type.config.version");
            if (TextUtil.isNullOrEmpty(configVersionCode)) {
                return;
            }
            // If package com.dallemex.citymap is not found, its version is sent as "0.0" (giving
            // "V0.0") so the request is still made.
            String appVer = AppUtil.getVer(getActivity(), "com.dallemex.citymap");
            if (TextUtil.isNullOrEmpty(appVer)) {
                appVer = "0.0";
            }
            // Builds the JSON text by concatenation, so a version string that contains a quote
            // would make the JSONObject constructor throw, and the outer catch would swallow it.
            String dString = "{\"0\":\"V" + appVersionCode + "\", \"1\":\"V" + configVersionCode + "\", \"2\":\"V" + appVer + "\"}";
            JSONObject u_config = new JSONObject(dString);
            VersionUpdate versionUpdate = new VersionUpdate(mMainApplication.getKeeperSn(), u_config);
            if (!isNetworkConnected(mSettingActivity)) {
                Toast.makeText(mSettingActivity, R.string.approve_network, Toast.LENGTH_SHORT).show();
            } else {
                showProgress(R.string.updating_version);
                DataManager.getInstance().updateVersion(isNetworkConnected(mSettingActivity),
                        versionUpdate, new IDataHandler() {
                            @Override
                            public void onSuccess(List<IResult> results) {
                                hideProgress();
                                if (results.size() == 0) {
                                    Toast.makeText(mSettingActivity, "版本无需更新", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Fills updateList from the results before the dialog opens.
                                    // The dialog still appears even when no result has type "0" or
                                    // "2"; update() then does nothing.
                                    updateVersion(results);
                                    // Confirming starts only the first queued download; any
                                    // further items wait for later update() calls.
                                    new SimpleDialog(getActivity(), R.string.text_update, R.string.if_update_application)
                                            .setAlertDialogUser(new SimpleDialog.OkDialogUser() {
                                                @Override
                                                public void onOk(Bundle bundle) {
                                                    update();
                                                }
                                            }).show();
                                }
                            }

                            @Override
                            public void onSuccess(IResult result) {

                            }

                            @Override
                            public void onFailure(String message) {
                                hideProgress();
                                //request error
                                Toast.makeText(mSettingActivity, R.string.verfity_fData, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers see how many queued downloads update() has not started yet.
     */
    public int getUpdateSize() {
        return updateList.size();
    }

    /**
     * synchronized so that the size check and remove(0) happen as one step when update() is called
     * more than once on this fragment. Each call removes and starts at most one item.
     */
    public synchronized void update() {
        LogUtil.i(TAG, "---update----");
        if (updateList.size() <= 0) {
            return;
        }

        // Items are taken in the order updateVersion(List) added them, which is the server's
        // result order.
        startUpdate(updateList.remove(0));
    }

    /**
     * Sends one queued item to UpdateService with the same extra keys as updateConfig. Its type is
     * "app" or "map", taken from the item.
     */
    private void startUpdate(UpdateUtil util) {
        Intent intent = new Intent(mSettingActivity, UpdateService.class);
        intent.putExtra("Key_File_Name", util.getName());
        intent.putExtra("Key_Down_Url", util.getUrl());
        intent.putExtra("Key_Down_Type", util.getType());
        intent.putExtra("Key_Down_Version", util.getVersionCode());
        intent.putExtra("keeperSn", mMainApplication.getKeeperSn());
        // The progress text is the string resource that updateVersion(List) stored for this item's
        // type.
        showProgress(util.getUpdateInfo());
        mSettingActivity.startService(intent);
    }

    /**
     * Rebuilds updateList from the server results, mapping update type "0" to an app download and
     * "2" to a map download. Any other type, such as "1", is skipped.
     */
    private void updateVersion(List<IResult> results) {
        updateList.clear();
        if (results != null && results.size() > 0) {
            updateList.clear();
            for (IResult result : results) {
                // Processing stops at the first entry that is not a VersionUpdateResult, has a
                // null URL or has an empty file name. Items added before that entry stay queued.
                if (!(result instanceof VersionUpdateResult)) {
                    return;
                }
                VersionUpdateResult tmpResult = (VersionUpdateResult) result;
                String url = tmpResult.getmFileUrl();
                if (url == null) {
                    return;
                }
                // Takes the file name the same way as updateConfig: the text after the last
                // backslash if the URL has one, otherwise after the last slash.
                String fileName = url.substring((url.contains("\\") ? url.lastIndexOf("\\") : url.lastIndexOf("/")) + 1);
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                String fileUrl = tmpResult.getmFileUrl();
                String updateType = tmpResult.getmUpdateType();
                String versionCode = tmpResult.getmVersionCode();
                // Calls equals on getmUpdateType(), so this expects the server to always fill the
                // type.
                if (updateType.equals("0")) {
                    UpdateUtil util = new UpdateUtil();
                    util.setName(fileName);
                    util.setUrl(fileUrl);
                    util.setType("app");
                    util.setVersionCode(versionCode);
                    util.setUpdateInfo(R.string.updating_app);
                    updateList.add(util);
                } else if (updateType.equals("2")) {
                    UpdateUtil util = new UpdateUtil();
                    util.setName(fileName);
                    util.setUrl(fileUrl);
                    util.setType("map");
                    util.setVersionCode(versionCode);
                    util.setUpdateInfo(R.string.updating_map);
                    updateList.add(util);
                }
            }
        }
    }


    /*****************************************
     * 清空历史记录
     *****************************************/
    private void clearHistory() {
        // Nothing is deleted until the user confirms.
        new SimpleDialog(getActivity(), "是否清空历史记录").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                deleteDate();
            }
        }).show();
    }

    /**
     * Removes data older than 31 days before the application's clock, not the device clock. For
     * example, a time of 09:30:00 gives a cutoff at 09:30:00 thirty-one days earlier. The files
     * and the database use the same cutoff.
     */
    private void deleteDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mMainApplication.getTime());
        // Calendar.add steps back across month and year boundaries, so the cutoff is always
        // exactly 31 days back.
        calendar.add(Calendar.DAY_OF_MONTH, -31);
        long d = calendar.getTimeInMillis();
        final String dString = TextUtil.format(d, "yyyy-MM-dd HH:mm:ss");
        // File deletion runs first and finishes before the database deletes start. Files use the
        // millisecond cutoff; the database uses the formatted string.
        deleteFile(d);
        deleteHistory(dString);
        LogUtil.i(TAG, "清空历史记录");
    }

    private void deleteFile(long time) {
        // Opens the progress dialog that deleteMultMedia closes at the end of the chain.
        showProgress(R.string.text_delete_date);
        delete(getImageFilePath(), time);
        delete(getSoundFilePath(), time);
    }

    /**
     * A missing folder or a plain file is skipped; listFiles can also return null on an I/O error,
     * which is handled the same way.
     */
    private void delete(File file, long time) {
        if (!file.isDirectory()) {
            return;
        }
        // Checks only the direct children. java.io.File.delete removes a subfolder only if it is
        // empty, so the contents of a subfolder are not touched.
        final File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File childFile : files) {
            deleteFile(childFile, time);
        }
    }

    private void deleteFile(File file, long time) {
        // Uses <=, so a file last changed exactly at the cutoff is also deleted. Failed deletes
        // are not reported.
        if (file.lastModified() <= time) {
            file.delete();
        }
    }

    /**
     * First step of the database cleanup: removes history rows uploaded at or before the cutoff
     * string, then passes the same cutoff to the media cleanup.
     */
    private void deleteHistory(final String dString) {
        HistoryCondition condition = new HistoryCondition();
        condition.setCondition(HistoryCondition.Condition.DELETE_HISTORY);
        condition.setmUploadTime(dString);

        showProgress(R.string.text_delete_date);
        // All three callbacks go on to deleteMultMedia, so the media cleanup still runs when this
        // delete fails.
        DataManager.getInstance().deleteDate2Local(condition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                deleteMultMedia(dString);
            }

            @Override
            public void onSuccess(IResult result) {
                deleteMultMedia(dString);
            }

            @Override
            public void onFailure(String message) {
                deleteMultMedia(dString);
            }
        });
    }

    /**
     * Last step of the chain: deletes media records by creation time, using the same cutoff string
     * as the history delete.
     */
    private void deleteMultMedia(String dString) {
        MultiMediaCondition condition = new MultiMediaCondition();
        condition.setmCondition(MultiMediaCondition.Condition.DELETE_HISTORY);
        condition.setD_CREATETIME(dString);
        // Whatever the outcome, it hides the progress dialog and shows the "done" toast, so the
        // user sees success even after a failure.
        DataManager.getInstance().deleteDate2Local(condition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                hideProgress();
                show();
            }

            @Override
            public void onSuccess(IResult result) {
                hideProgress();
                show();
            }

            @Override
            public void onFailure(String message) {
                hideProgress();
                show();
            }
        });
    }

    private void show() {
        Toast.makeText(mSettingActivity,"清理完毕",Toast.LENGTH_SHORT).show();
    }

    /*****************************************
     * 设置版本号信息
     *****************************************/
    private void showVersionMsg() {
        // The config version comes from the user store; if it is not set, the text shows "V"
        // followed by null.
        String configVersionCode = mMainApplication.getUserConfig().getString("type.config.version");
        String msg = "";
        msg += "应用程序版本: V1.3.0\n";
        msg += "配置文件版本: V" + configVersionCode;
        new SimpleDialog(getActivity(), R.string.version_msg, msg).show();
    }

    /*****************************************
     * 设置兴趣点设置
     *****************************************/
    private void setInterestPoint() {
        // Started through the host activity, with no result expected.
        Intent intent = new Intent(mSettingActivity, InterestPointActivity.class);
        mSettingActivity.startActivity(intent);
    }
    /*****************************************
     * 设置地图保存位置
     *****************************************/

    private void setMapPath() {
        // If Utils.checkStorageState fails, no choice is offered at all, not even internal
        // storage.
        if (!Utils.checkStorageState()) {
            Toast.makeText(mSettingActivity, R.string.text_not_existing_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            List<String> listData = new ArrayList<String>();
            listData.add(getString(R.string.text_inner_storage));
            listData.add(getString(R.string.text_outer_storage));
            final String path = mMapConfig.getString("map.path");
            boolean isOuterStorage = false;
            // Any stored value other than empty or "inner" counts as outer storage, so index 1 is
            // preselected.
            if (!TextUtil.isNullOrEmpty(path) && !path.equals("inner")) {
                isOuterStorage = true;
            }
            int defalutValue = isOuterStorage ? 1 : 0;
            new ListDialog<String>(mSettingActivity, R.string.dialog_title_setting, listData, defalutValue, false, new OnSelectedListener() {
                @Override
                public void onSelectedResult(int which, int[] selectedIndexs, Object[] selectedObjects) {
                    // The listener may report nothing selected; in that case the stored path and
                    // the label stay as they were.
                    if (selectedObjects.length > 0) {
                        switch (selectedIndexs[0]) {
                            case 0:
                                mMapConfig.set("map.path", "inner");
                                // Each choice is saved to the map file at once, and the label is
                                // updated to match.
                                mMapConfig.writeToFile(ConfigHelper.getMapSettingPath().getPath());
                                mMapPathTextView.setText(getString(R.string.text_inner_storage));
                                break;
                            case 1:
                                mMapConfig.set("map.path", "outer");
                                mMapConfig.writeToFile(ConfigHelper.getMapSettingPath().getPath());
                                mMapPathTextView.setText(getString(R.string.text_outer_storage));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }).show();
        }
    }
    /*****************************************
     * 设置系统风格
     *****************************************/

    private void changeSystemStyle() {
        // Reads with a default of 2, so a user with no saved style sees grid as the current
        // choice.
        int style = mUserConfigHelper.getInteger("sys.display_style", 2);
        // The checked row is 2 - style: style 2 (grid) is row 0, and style 1 (list) is row 1.
        new AlertDialog.Builder(getActivity()).setTitle("设置系统风格").setSingleChoiceItems(R.array.face_style, 2 - style, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mUserConfigHelper.set("sys.display_style", 2);
                        mUserConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
                        mSystemStyleTextView.setText(R.string.set_face_grid);

                        // The host finishes with result 666 and SYSTEM_STYLE=true for both
                        // choices, so the caller cannot tell which style was picked.
                        Intent intent0 = new Intent();
                        intent0.putExtra("SYSTEM_STYLE", true);//ICON
                        // The style is written to the user file before the activity finishes.
                        mSettingActivity.setResult(666, intent0);
                        mSettingActivity.finish();
                        break;
                    case 1:
                        mUserConfigHelper.set("sys.display_style", 1);
                        mUserConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
                        mSystemStyleTextView.setText(getString(R.string.set_face_list));

                        Intent intent = new Intent();
                        intent.putExtra("SYSTEM_STYLE", true);//列表
                        mSettingActivity.setResult(666, intent);
                        mSettingActivity.finish();
                        break;
                    default:
                        break;
                }
                // Dismisses the dialog after finish() has been requested, including when the click
                // matched no case.
                dialog.dismiss();
            }
        }).create().show();
    }

    /*****************************************
     * 设置图像质量
     *****************************************/
    private void setImageQuality() {
        // Only two rows are listed, so the old "super_clear" level cannot be chosen again.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.set_common_photo));
        list.add(getString(R.string.set_high_definition_photo));
        String imageQuality = mSysConfigHelper.getString("image_quality");
        int defalutValue = 0;
        // No value or "common" preselects row 0, "high_definition" preselects row 1, and any other
        // value passes 2.
        if (!TextUtil.isNullOrEmpty(imageQuality) && !"common".equals(imageQuality)) {
            defalutValue = "high_definition".equals(imageQuality) ? 1 : 2;
        }
        new ListDialog<String>(mSettingActivity, R.string.dialog_title_setting, list, defalutValue, false, new OnSelectedListener() {
            @Override
            public void onSelectedResult(int which, int[] selectedIndexs, Object[] selectedObjects) {
                // Only the first selected index is used. Each choice is saved to the system file
                // at once.
                if (selectedObjects.length > 0) {
                    switch (selectedIndexs[0]) {
                        case 0://普通像素
                            mSysConfigHelper.set("image_quality", "common");
                            mSysConfigHelper.writeToFile(ConfigHelper.getSystemSettingPath().getPath());
                            mImageQualityTextView.setText(getString(R.string.set_common));
                            break;
                        case 1://高清像素
                            mSysConfigHelper.set("image_quality", "high_definition");
                            mSysConfigHelper.writeToFile(ConfigHelper.getSystemSettingPath().getPath());
                            mImageQualityTextView.setText(getString(R.string.set_high_definition));
                            // Picking the high setting also shows a toast warning that it uses
                            // more data.
                            Toast.makeText(getActivity(), R.string.high_definition_consumption_flow, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    LogUtil.i(TAG, "setImageQuality" + selectedIndexs[0]);
                }
            }
        }).show();
    }

    /*****************************************
     * 设置录音质量
     *****************************************
     */
    private void setSoundQuality() {
        // Uses the same labels as the status line, not the photo-specific labels that
        // setImageQuality uses.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.set_common));
        list.add(getString(R.string.set_high_definition));
        String soundQuality = mSysConfigHelper.getString("sound_quality");
        int defalutValue = 0;
        // Any stored value other than empty or "common" preselects the high row.
        if (!TextUtil.isNullOrEmpty(soundQuality) && !"common".equals(soundQuality)) {
            defalutValue = 1;
        }
        new ListDialog<String>(mSettingActivity, R.string.dialog_title_setting, list, defalutValue, false, new OnSelectedListener() {
            @Override
            public void onSelectedResult(int which, int[] selectedIndexs, Object[] selectedObjects) {
                if (selectedObjects.length > 0) {
                    switch (selectedIndexs[0]) {
                        case 0:
                            mSysConfigHelper.set("sound_quality", "common");
                            mSysConfigHelper.writeToFile(ConfigHelper.getSystemSettingPath().getPath());
                            mSoundQualityTextView.setText(getString(R.string.set_common));
                            break;
                        case 1:
                            mSysConfigHelper.set("sound_quality", "high_definition");
                            mSysConfigHelper.writeToFile(ConfigHelper.getSystemSettingPath().getPath());
                            mSoundQualityTextView.setText(getString(R.string.set_high_definition));
                            break;
                        default:
                            break;
                    }
                }
            }
        }).show();
    }
    /*****************************************
     * 注销
     *****************************************/

    private void logout() {
        // Nothing changes until the user confirms; the session and config are reset only in onOk.
        new SimpleDialog(getActivity(), R.string.cancelAccount).setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                // The session is cleared before the user config is written, and the config path is
                // still built from getKeeperSn().
                mMainApplication.clearSession();
                // Resets the login method, gesture password and config version to fixed defaults.
                // The next version check then reports config V1.0.
                mUserConfigHelper.set("login_way", "account");
                mUserConfigHelper.set("gesture_password", "000000");
                mUserConfigHelper.set("type.config.version", "1.0");
                mUserConfigHelper.writeToFile(ConfigHelper.getUserSettingPath(mMainApplication.getKeeperSn()).getPath());
                Intent intent = new Intent();
                intent.putExtra("LOGOUT",true );//注销
                // Returns result 666 with LOGOUT=true, the same result code that the style and
                // restore actions use.
                mSettingActivity.setResult(666,intent);
                mSettingActivity.finish();
            }
        }).show();
    }
    /*****************************************
     * 恢复出厂设置
     *****************************************/

    private void restoreFactory() {
        // Nothing is reset here; this only sets a flag and closes the screen, and the caller
        // handles the rest.
        new SimpleDialog(getActivity(), "确认恢复出厂设置?").setAlertDialogUser(new SimpleDialog.OkDialogUser() {
            @Override
            public void onOk(Bundle bundle) {
                // The recovery flag is saved with the session before the activity finishes, so it
                // is stored even if the app stops right after.
                mMainApplication.setRecovery(true);
                mMainApplication.saveUserSession();
                Intent intent0 = new Intent();
                intent0.putExtra("RECOVERY", true);//恢复出厂设置
                // Returns result 666 with RECOVERY=true so the caller can tell a restore apart
                // from a logout.
                mSettingActivity.setResult(666, intent0);
                mSettingActivity.finish();
            }
        }).show();
    }
}
