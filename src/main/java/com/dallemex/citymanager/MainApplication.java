/*
 * Holds process-wide state for the app. This includes a UserSession restored from shared
 * preferences, config helpers built lazily for the keeper serial number, an in-memory list of
 * interest points, and one broadcast receiver that passes intents on to registered listeners.
 * onCreate reads the session first, so getKeeperSn already has the saved value when a helper is
 * first created. Screens must call initReceiver before adding list listeners, because the add
 * methods do nothing while the lists are null. destroyReceiver drops every listener and
 * unregisters the receiver. Marking a task as read lowers the unread count and broadcasts
 * ACTION_UPDATING, which comes back through the same receiver.
 */
package com.dallemex.citymanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.baseui.entity.CityType;
import com.dallemex.citymanager.core.CityTypeFactory;
import com.dallemex.citymanager.core.ConfigHelper;
import com.dallemex.citymanager.core.MainUpdateListener;
import com.dallemex.citymanager.core.OnReceiverListener;
import com.dallemex.citymanager.core.SettingListener;
import com.dallemex.citymanager.core.UpdateMediaListener;
import com.dallemex.citymanager.entity.UserSession;
import com.dallemex.citymanager.helper.PartTypeHelper;
import com.dallemex.citymanager.helper.TypeConfigHelper;
import com.dallemex.citymanager.helper.ValueConfigHelper;
import com.dallemex.citymanager.helper.WordConfigHelper;
import com.dallemex.citymanager.util.NotificationUtils;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.InterestPointResult;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainApplication extends MultiDexApplication {

    private ValueConfigHelper mValueConfigHelper;
    /**
     * Cached interest points, kept only in memory and matched by name in add, update and remove;
     * it stays null until getInterestPoint first creates it.
     */
    private List<InterestPointResult> mInterestPoint;
    private ConfigHelper mUserHelper;
    private UserSession mSession;
    private TypeConfigHelper mTypeConfigHelper;
    private WordConfigHelper mWordConfigHelper;
    private PartTypeHelper mPartTypeHelper;
    /**
     * Built once and never rebuilt, unlike the config helpers below, which are recreated when not
     * loaded.
     */
    private CityType mCityType;
    private String mRuleId;
    /**
     * Non-null exactly while the receiver is registered, so it also guards initReceiver against
     * registering twice and destroyReceiver against unregistering a receiver that was never
     * registered.
     */
    private CommittingReceiver committingReceiver;
    /**
     * Null before initReceiver and after destroyReceiver; add and remove calls are silently
     * ignored in that state.
     */
    private List<OnReceiverListener> onReceiverListenerList;
    private List<UpdateMediaListener> updateMediaListenerList;
    /**
     * Each of these holds a single listener rather than a list, so adding one replaces whatever
     * was set before.
     */
    private MainUpdateListener mainUpdateListener;
    private SettingListener settingListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new UserSession();
        // Runs before anything else reads the session, so the keeper serial used by the lazily
        // built helpers is the saved one.
        readSharedPreferences();

        /* bugly 注册 */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip
        // creating them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationUtils.Companion.createChannel(this);
        }

        // Registers the ids from the main_ids array; reduceTaskCount later adjusts id 1005 through
        // this same helper.
        TaskCountHelper.init(getApplicationContext(), R.array.main_ids);

        // The database is opened at most once per process, and only when the file exists under
        // external storage; otherwise it is left uninitialised here.
        if (!DataManager.getInstance().isInitDatabase()) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root,"sh3h/citymanager/data");
            File file = new File(dir,"main.cbj");
            if (file.exists()) {
                DataManager.getInstance().init(file.getPath(), getApplicationContext());
            }
        }
    }

    /**
     * Refreshes only the type and word helpers that already exist, in place, for the current
     * serial. Helpers not created yet are built on their first get, and the value and part-type
     * helpers are not touched.
     */
    public void reload() {
        if (mTypeConfigHelper != null) {
            mTypeConfigHelper.reload(getKeeperSn());
        }
        if (mWordConfigHelper != null) {
            mWordConfigHelper.reload(getKeeperSn());
        }
    }

    public TypeConfigHelper getTypeConfigHelper() {
        // A new helper is built when none exists or its config is not loaded, so repeated calls
        // can return different instances. Re-fetch it rather than keeping the reference.
        if (mTypeConfigHelper == null || mTypeConfigHelper.isNotLoaded()) {
            mTypeConfigHelper = new TypeConfigHelper(getKeeperSn());
        }
        return mTypeConfigHelper;
    }

    /**
     * Follows the same rebuild rule as getTypeConfigHelper, so re-fetch the helper instead of
     * keeping the returned reference.
     */
    public WordConfigHelper getWordConfigHelper() {
        if (mWordConfigHelper == null || mWordConfigHelper.isNotLoaded()) {
            mWordConfigHelper = new WordConfigHelper(getKeeperSn());
        }
        return mWordConfigHelper;
    }

    public void readSharedPreferences() {
        mSession.readSharedPreferences(this);
    }

    /**
     * Never returns null, and hands out the cached list itself, so changes a caller makes to it
     * change the cache.
     */
    public List<InterestPointResult> getInterestPoint() {
        if (mInterestPoint == null) mInterestPoint = new ArrayList<>();
        return mInterestPoint;
    }

    /**
     * getInterestPoint also creates the list, so mInterestPoint is non-null below. Example: adding
     * "Home" to an empty list appends it; adding "Home" again with new coordinates updates that
     * entry instead of adding a duplicate.
     */
    public void addPoint(InterestPointResult result) {
        if (getInterestPoint().size() == 0) {
            mInterestPoint.add(result);
        } else {
            if (!updatePoint(result)) {
                mInterestPoint.add(result);
            }
        }
    }

    /**
     * Copies address, coordinates and extended info into every entry with the same name and
     * reports whether any matched. When the argument's extended info is "favor", entries with
     * other names get it cleared, so the mark stays only on this name. The list must already
     * exist, and the names and extended info involved must be non-null for equals.
     */
    public boolean updatePoint(InterestPointResult result) {
        boolean isUpdated = false;
        for (InterestPointResult r : mInterestPoint) {
            if (r.getName().equals(result.getName())) {
                r.setAddress(result.getAddress());
                r.setLongitude(result.getLongitude());
                r.setLatitude(result.getLatitude());
                r.setExtendedInfo(result.getExtendedInfo());
                isUpdated = true;
            } else {
                // 前点设为常用点后, 把之前的常用点清除
                if (result.getExtendedInfo().equals("favor")) {
                    r.setExtendedInfo("");
                }
            }
        }
        return isUpdated;
    }

    /**
     * Removes every entry with a matching name; removing through the iterator avoids
     * ConcurrentModificationException during the loop.
     */
    public void removePoint(InterestPointResult result) {
        Iterator<InterestPointResult> iter=mInterestPoint.iterator();
        while(iter.hasNext()){
            InterestPointResult point=iter.next();
            if (point.getName().equals(result.getName())) {
                iter.remove();
            }
        }
    }

    /**
     * Loaded once, for whatever serial is current at the first call; later serial changes do not
     * reload it.
     */
    public ConfigHelper getUserConfig() {
        if (mUserHelper == null) {
            mUserHelper = ConfigHelper.loadUserSetting(getKeeperSn());
        }
        return mUserHelper;
    }

    /**
     * Local clock corrected by the stored offset. Example: a local time of 1,000,000 ms with a
     * difference of -500 gives 999,500.
     */
    public long getTime() {
        return System.currentTimeMillis() + mSession.getTimeDifference();
    }

    public void setTimeDifference(long difference) {
        mSession.setTimeDifference(difference);
    }

    public String getKeeperSn() {
        return mSession.getKeerperSn();
    }

    public String getPassword() {
        return mSession.getPassword();
    }

    public String getUserName() {
        return mSession.getUserName();
    }

    public void setUserName(String userName) {
        mSession.setUserName(userName);
    }

    public String getPermission() {
        return mSession.getPermission();
    }

    public void setPermission(String permission) {
        mSession.setPermission(permission);
    }

    public String getDeptCode() {
        return mSession.getDeptCode();
    }

    public String getGrid() {
        return mSession.getGridKeepers();
    }

    public void setGrid(String grid) {
        mSession.setGridKeepers(grid);
    }

    /**
     * Sets the in-memory session fields only; nothing here writes them out, and the serial and
     * grid stay unchanged.
     */
    public void updateSession(String account, String password, String userName,
                              String permission, String deptCode, String ruleId) {
        mSession.setAccount(account);
        mSession.setUserName(userName);
        mSession.setPassword(password);
        mSession.setDeptCode(deptCode);
        mSession.setPermission(permission);
        mSession.setRuleId(ruleId);
    }

    public void clearSession() {
        mSession.clearData(this);
    }

    public void resetSession() {
        mSession.resetDate(this);
    }

    public boolean getRecovery() {
        return mSession.getRecovery();
    }

    public void setRecovery(boolean recovery) {
        mSession.setRecovery(recovery);
    }

    public void saveUserSession() {
        mSession.save(this);
    }

    public String getRuleId() {
        return mSession.getRuleId();
    }

    public void setRuleId(String ruleId) {
        mSession.setRuleId(ruleId);
    }

    /**
     * Built on getTime, so the text includes any offset set through setTimeDifference.
     */
    public String getTimeString() {
        return TextUtil.format(getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Rebuilt for the current keeper serial whenever it is missing or not loaded, like the other
     * helpers.
     */
    public ValueConfigHelper getDic() {
        if (mValueConfigHelper == null || mValueConfigHelper.isNotLoaded()) {
            mValueConfigHelper = new ValueConfigHelper(getKeeperSn());
        }
        return mValueConfigHelper;
    }

    public PartTypeHelper getPartType() {
        if (mPartTypeHelper == null || mPartTypeHelper.isNotLoaded()) {
            mPartTypeHelper = new PartTypeHelper(getKeeperSn());
        }
        return mPartTypeHelper;
    }

    public CityType getCityType() {
        if (mCityType == null) {
            mCityType = CityTypeFactory.getCityType();
        }
        return mCityType;
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while system broadcasts such as
     * TIME_SET still arrive. The lists are created only if missing, so listeners added before a
     * repeated call survive.
     */
    public void initReceiver(){
        if (committingReceiver == null) {
            committingReceiver = new CommittingReceiver();
            IntentFilter filter = new IntentFilter("ACTION_COMMITTING");
            filter.addAction("ACTION_MULTIMEDIA");
            filter.addAction("ACTION_UPDATING");
            filter.addAction("GPS_STATUS");
            filter.addAction("android.intent.action.TIME_SET");
            ContextCompat.registerReceiver(this, committingReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (onReceiverListenerList == null){
            onReceiverListenerList = new ArrayList<>();
        }
        if (updateMediaListenerList == null){
            updateMediaListenerList = new ArrayList<>();
        }
    }

    /**
     * Drops the lists, then the single listeners, then unregisters the receiver. Afterwards add
     * calls are ignored until initReceiver runs again.
     */
    public void destroyReceiver(){
        if (onReceiverListenerList != null){
            onReceiverListenerList.clear();
            onReceiverListenerList = null;
        }
        if (updateMediaListenerList != null){
            updateMediaListenerList.clear();
            updateMediaListenerList = null;
        }
        if (settingListener != null){
            settingListener = null;
        }
        if (mainUpdateListener != null){
            mainUpdateListener = null;
        }
        if (committingReceiver != null){
            unregisterReceiver(committingReceiver);
            committingReceiver = null;
        }
    }

    /**
     * Null listeners are ignored, and duplicates are kept, so a listener added twice is called
     * twice per broadcast.
     */
    public void addOnReceiverListener(OnReceiverListener onReceiverListener){
        if (onReceiverListener != null && onReceiverListenerList != null){
            onReceiverListenerList.add(onReceiverListener);
        }
    }

    public void removeOnReceiverListener(OnReceiverListener onReceiverListener){
        if (onReceiverListener != null && onReceiverListenerList != null){
            onReceiverListenerList.remove(onReceiverListener);
        }
    }

    public void addUpdateMediaListener(UpdateMediaListener updateMediaListener){
        if (updateMediaListener != null && updateMediaListenerList != null){
            updateMediaListenerList.add(updateMediaListener);
        }
    }

    public void removeUpdateMediaListener(UpdateMediaListener updateMediaListener){
        if (updateMediaListener != null && updateMediaListenerList != null){
            updateMediaListenerList.remove(updateMediaListener);
        }
    }

    /**
     * Replaces any earlier main listener; removeMainUpdateListener clears the slot without
     * checking which listener holds it.
     */
    public void addMainUpdateListener(MainUpdateListener mainUpdateListener){
        this.mainUpdateListener = mainUpdateListener;
    }

    public void addSettingListener(SettingListener settingListener){
        this.settingListener = settingListener;
    }

    public void removeSettingListener(){
        settingListener = null;
    }

    public void removeMainUpdateListener(){
        mainUpdateListener = null;
    }

    /**
     * 标记任务状态为已阅，更新本地任务工单
     * @param taskId
     */
    public void taskReadStateUpdate(String taskId){
        GetTask param = new GetTask();
        param.setKeeperSN(getKeeperSn());
        param.setTaskId(taskId);
        param.setType(6);
        // Only the list callback lowers the unread count; a single-result success or a failure
        // leaves the count unchanged.
        DataManager.getInstance().readTask(param, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> list) {
                reduceTaskCount();
            }

            @Override
            public void onSuccess(IResult iResult) {

            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    private void reduceTaskCount()
    {
        // Lowers the count stored under id 1005 by one before broadcasting, so receivers read the
        // new value.
        TaskCountHelper.get().addForId(1005, -1);
        sendMessageOfTaskCount();
    }

    /**
     * 发送未读任务数红点广播
     */
    private void sendMessageOfTaskCount(){
        // This ACTION_UPDATING intent also reaches CommittingReceiver when registered. There it
        // goes to settingListener, with null app, map and config extras, or else to
        // mainUpdateListener.
        final Intent intent = new Intent();
        intent.putExtra("UPDATING_TASK_COUNT",true);
        intent.putExtra("NEW_TASK",false);
        intent.setAction("ACTION_UPDATING");
        sendBroadcast(intent);
    }


    /**
     * Chooses a branch by action string. Each listener field is re-checked for null because
     * destroyReceiver can clear it at any time.
     */
    private class CommittingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                String action = intent.getAction();
                if (action == null){
                    return;
                }
                if (action.equals("ACTION_COMMITTING")){
                    if (onReceiverListenerList != null){
                        for (OnReceiverListener onReceiverListener : onReceiverListenerList){
                            // Forwards the three string extras as they are; any of them may be
                            // null if the sender left it out.
                            onReceiverListener.sendComprehensiveBroadcast(intent.getStringExtra("ORIGINALEVENTID"),
                                    intent.getStringExtra("EVENT_ID"),
                                    intent.getStringExtra("MULTMEDIANAME"));
                        }
                    }

                } else if (action.equals("ACTION_MULTIMEDIA")){
                    // 多媒体信息改变
                    if (updateMediaListenerList != null){
                        for (UpdateMediaListener updateMediaListener : updateMediaListenerList) {
                            String taskId = intent.getStringExtra("MULTIMEDIA_TASKID");
                            String type = intent.getStringExtra("MULTIMEDIA_TYPE");
                            String phase = intent.getStringExtra("MULTIMEDIA_PHASE");
                            String mediaName = intent.getStringExtra("MULTIMEDIA_NAME");
                            // Phase may be null or empty, but the task id, type and media name
                            // must all be non-empty for the listener to be called.
                            if (!TextUtil.isNullOrEmpty(taskId) && !TextUtil.isNullOrEmpty(type) &&
                                    !TextUtil.isNullOrEmpty(mediaName)){
                                updateMediaListener.updatingMultimedia(taskId, type, phase, mediaName);
                            }
                        }
                    }

                } else if (action.equals("GPS_STATUS")){
                    //gps状态改变
                    if (mainUpdateListener != null){
                        mainUpdateListener.onReceive(action, intent);
                    }

                } else if (action.equals("ACTION_UPDATING")){
                    //设置界面发来的更新动作和监听到时间变化的反馈结果
                    if (settingListener != null){
                        // settingListener takes priority. While it is set, mainUpdateListener
                        // never sees ACTION_UPDATING, including the task-count and time-change
                        // broadcasts.
                        String updateApp = intent.getStringExtra("UPDATING_APP");
                        String updateMap = intent.getStringExtra("UPDATING_MAP");
                        String updateConfig = intent.getStringExtra("UPDATING_CONFIG");
                        settingListener.update(updateApp, updateMap, updateConfig);
                    }else if (mainUpdateListener != null){
                        mainUpdateListener.onReceive(action, intent);
                    }
                } else if (action.equals("android.intent.action.TIME_SET")){
                    //时间发生改变
                    Intent resIntent = new Intent();
                    // Answers a clock change with an ACTION_UPDATING broadcast carrying
                    // ADJUSTING_TIME, which comes back through this receiver to the settings or
                    // main listener.
                    resIntent.putExtra("ADJUSTING_TIME", "RESULT_SUCCESS");
                    resIntent.setAction("ACTION_UPDATING");
                    context.sendBroadcast(resIntent);
                }
            }
        }
    }
}
