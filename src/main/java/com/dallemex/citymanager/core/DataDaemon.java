package com.dallemex.citymanager.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.dallemex.baseui.TaskCountHelper;
import com.dallemex.citymanager.MainApplication;
import com.dallemex.citymanager.util.TextUtil;
import com.dallemex.citymanager.util.TimeUtil;
import com.dallemex.citymanager.util.Utils;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.IDataHandler;
import com.dallemex.datautils.IResult;
import com.dallemex.datautils.LocalData;
import com.dallemex.datautils.LogUtil;
import com.dallemex.datautils.entity.GetMedia;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetMediaResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.MultiMediaResult;
import com.dallemex.datautils.entity.ServerOrder;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UploadLog;
import com.dallemex.datautils.entity.UploadMediaInfo;
import com.dallemex.datautils.entity.UploadSingleMedia;
import com.dallemex.datautils.entity.UploadTask;
import com.dallemex.datautils.entity.UploadTaskResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.dallemex.datautils.entity.VerifyGetTask;
import com.dallemex.datautils.entity.VerifyPDATask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据Daemon
 */
public class DataDaemon {
    /**
     * Set by startDataDaemon and null until then; downloadTasks, prepareTasks and
     * prepareMultimedias return early on null, and stopDataDaemon uses it to unregister.
     */
    private MainApplication mMainApplication;
    private DaemonReceiver mDaemonReceiver;
    /**
     * Built by commitPDATask and read again inside its upload callback, so it must not be replaced
     * until that callback has run.
     */
    private UpLoadPDATask mUpLoadPDATask;
    /**
     * Request for the task whose media are being downloaded; getMultiMediaFiles and
     * downloadMultiMediaFile read its task id, and the retry overload of getMultiMediaRecords
     * reuses it.
     */
    private GetMediaByTaskID mGetMediaByTaskID;
    /**
     * Report for the queued upload currently in flight; the upload callbacks and updateMultimedia
     * read it after the call returns, which works because commitTask sends only one report at a
     * time.
     */
    private UploadTextInfo mUploadTextInfo;
    /**
     * Report rebuilt by each prepareText call on the single-report path; later steps of that path
     * read its task id, event id and upload type.
     */
    private UploadTextInfo mUploadTextInfoSingle;
    /**
     * Queued result that commitTask is currently sending; updateMultimedia takes its media list
     * from here.
     */
    private UploadTaskResult mUploadTaskResult;
    /**
     * Queue of pending reports; commitTask removes the head on each call and sets the field to
     * null once it is empty.
     */
    private List<IResult> mUploadTaskResults;
    /**
     * Queue of pending media uploads, drained head first by commitMultimedia.
     */
    private List<IResult> mMultiMediaResults;
    /**
     * Media of the current download task that are still to be fetched; getMultiMediaFiles removes
     * one per call.
     */
    private List<MediaFile> mMediaFiles;
    /**
     * Task ids waiting for a media download, paired by position with mEventIdList. An id already
     * in the list is not added again, but once it has been removed it can be queued anew.
     */
    private List<String> mTaskList = new ArrayList<>();
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static DataDaemon mDataDaemon;
    /**
     * Built without arguments at class load, so it is bound to the looper of the thread that loads
     * this class; it only carries the delayed runnable.
     */
    private static Handler mHandler = new Handler();
    /**
     * Each of these flags is true when its chain is idle and false while it runs; the matching
     * entry point returns at once while it is false.
     */
    private boolean mIsDownloadingTaskFinished = true;
    private boolean mIsUploadingTaskFinished = true;
    private boolean mIsDownloadingMultimediaFinished = true;
    private boolean mIsUploadingLogsFinished = true;
    private boolean mIsUploadingSingleMediaFinished = true;
    /**
     * Log files chosen by uploadLogs, uploaded one per uploadLog call.
     */
    private List<File> mLogFiles;
    /**
     * Filled by prepareText (never null after it, an empty list when the record has no media);
     * uploadSingleMedia searches it by name and updateSingleMedia walks it.
     */
    private List<MediaFile> mediaFileListSingle;//单个上报的多媒体
    private static final String TAG = "DataDaemon";
    /**
     * Receives the alarm broadcast and starts a new cycle.
     */
    private TaskReceiver reportReceiver;
    /**
     * Action of the alarm PendingIntent and of the TaskReceiver filter, so each alarm lands in
     * executeTask.
     */
    public static final String taskAction = "com.dallemex.task.TASK";
    /**
     * Media entry currently being uploaded by commitMultimedia; its failure callback reads this
     * field before the next step overwrites it.
     */
    private MultiMediaResult multiMediaResult;

    /**
     * With the default 120, setWaitTime waits 100 s by Handler when the screen is off and not
     * charging, and sets the alarm 120 s ahead otherwise.
     */
    private int wakeUpTime = 120;//闹钟唤醒间隔，单位秒
    private ScreenReceiver screenReceiver;
    /**
     * True while the device is charging, kept up to date by PowerReceiver; starts false until the
     * first power or battery broadcast.
     */
    private AtomicBoolean powerState = new AtomicBoolean(false);
    private PowerReceiver powerReceiver;
    /**
     * Starts true, so the device counts as screen-on until a SCREEN_OFF broadcast arrives.
     */
    private AtomicBoolean screenState = new AtomicBoolean(true);
    /**
     * Created in startDataDaemon with request code 2 and flags 0; setWaitTime schedules it and
     * stopDataDaemon cancels it.
     */
    private PendingIntent broadcast;//闹钟广播
    /**
     * Sentinel id: when passed to sendComprehensiveBroadcast it shows a failure toast instead of
     * broadcasting.
     */
    private static final String ERROR = "ERROR";
    /**
     * Event id of the task whose media list is being fetched, taken from mEventIdList together
     * with the task id.
     */
    private String downloadMediaEventId;
    /**
     * Event ids parallel to mTaskList; every add and remove on one list is paired with the other
     * so both heads belong to the same request.
     */
    private List<String> mEventIdList = new ArrayList<>();


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DataDaemon getInstance() {
        if (mDataDaemon == null) {
            mDataDaemon = new DataDaemon();
        }

        return mDataDaemon;
    }

    /**
     * Registers the four receivers, builds the alarm broadcast, then runs the first cycle
     * immediately; a null application makes the call return without doing anything.
     */
    public void startDataDaemon(MainApplication mainApplication) {
        if (mainApplication == null) {
            return;
        }

        mMainApplication = mainApplication;

        mDaemonReceiver = new DaemonReceiver();
        // Requests from the rest of the app arrive as "ACTION_DATA_DAEMON" broadcasts and are
        // dispatched by DaemonReceiver.
        IntentFilter intentFilter = new IntentFilter("ACTION_DATA_DAEMON");
        mainApplication.registerReceiver(mDaemonReceiver, intentFilter);

        reportReceiver = new TaskReceiver();
        IntentFilter reportIntentFilter = new IntentFilter(taskAction);
        mainApplication.registerReceiver(reportReceiver, reportIntentFilter);

        //发送广播
        Intent intentTask = new Intent();
        intentTask.setAction(DataDaemon.taskAction);
        // Alarm target: firing it broadcasts taskAction, which reportReceiver turns into
        // executeTask.
        broadcast = PendingIntent.getBroadcast(mainApplication, 2, intentTask, 0);

        //锁屏监听
        screenReceiver = new ScreenReceiver();
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mainApplication.registerReceiver(screenReceiver, screenIntentFilter);

        //充电监听
        powerReceiver = new PowerReceiver();
        IntentFilter powerIntentFilter = new IntentFilter();
        powerIntentFilter.addAction( "android.intent.action.ACTION_POWER_CONNECTED");
        powerIntentFilter.addAction( "android.intent.action.ACTION_POWER_DISCONNECTED");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state at once and powerState is set from the start.
        powerIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mainApplication.registerReceiver(powerReceiver, powerIntentFilter);

        // Later cycles are scheduled by setWaitTime, which executeTask calls after starting the
        // download.
        executeTask();

    }

    /**
     * Undoes startDataDaemon: unregisters each receiver and cancels both scheduling paths, the
     * Handler runnable and the alarm, since either may be pending depending on the screen and
     * power state at the last scheduling.
     */
    public void stopDataDaemon() {
        if (mDaemonReceiver != null)
            mMainApplication.unregisterReceiver(mDaemonReceiver);
        if (reportReceiver != null)
            mMainApplication.unregisterReceiver(reportReceiver);
        if (screenReceiver != null)
            mMainApplication.unregisterReceiver(screenReceiver);
        if (powerReceiver != null)
            mMainApplication.unregisterReceiver(powerReceiver);
        mHandler.removeCallbacks(runnable);
        if (broadcast != null) {
            AlarmManager am = (AlarmManager) mMainApplication.getSystemService(Context.ALARM_SERVICE);
            am.cancel(broadcast);
        }
    }

    /**
     * Each alarm delivery runs a cycle, and that cycle schedules the next alarm or delay, so the
     * loop keeps going until stopDataDaemon.
     */
    public class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            executeTask();
        }
    }

    //监听锁屏广播
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenState.set(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenState.set(false);
            }
        }
    }

    //监听充电广播
    public class PowerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
                powerState.set(true);
            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                powerState.set(false);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    powerState.set(true);
                } else {
                    powerState.set(false);
                }
            }
        }
    }



    /**
     * Chooses how to schedule the next cycle. With the screen off and no charger it posts the
     * runnable after wakeUpTime - 20 seconds; Handler delays do not advance while the device
     * sleeps. Otherwise it sets an exact RTC_WAKEUP alarm wakeUpTime seconds from now. Example:
     * wakeUpTime 120 gives a 100000 ms delay, or an alarm at now + 120000 ms.
     */
    private void setWaitTime() {
        //灭屏且没有充电
        if (!screenState.get() && !powerState.get()) {
            //如果间隔小于20s,那么就设置为100s 的默认值,否则就用用户间隔时长
            if (wakeUpTime - 20 <= 0) {
                wakeUpTime = 100;
            }
            //wakeUpTime - 20秒后再次执行任务
            mHandler.postDelayed(runnable, (wakeUpTime - 20) * 1000);
        } else {
            AlarmManager am = (AlarmManager) mMainApplication.getSystemService(Context.ALARM_SERVICE);
            // Zero or negative intervals fall back to 5 seconds.
            if (wakeUpTime <= 0) {
                wakeUpTime = 5; //设置默认值
            }
            long time = System.currentTimeMillis() + 1000 * wakeUpTime;
            // On API 19 and later a plain set() may be delivered late by the system, so setExact
            // is used there to keep the interval.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP,time,broadcast);
            } else {
                am.set(AlarmManager.RTC_WAKEUP,time,broadcast);
            }
        }
    }

    /**
     * Handler path of the schedule; stopDataDaemon removes it by this same reference.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //要执行的任务
            executeTask();
        }
    };

    /**
     * Checks the extras in a fixed order and acts on the first that equals "RESULT_SUCCESS",
     * returning right after, so one intent starts at most one job. Only when none of the four
     * flags match does a non-empty "EVENT_ID" start the single-report path; an intent that also
     * carries "DOWNLOADING_MULTIMEDIA" never reaches it.
     */
    private class DaemonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("ACTION_DATA_DAEMON")) {
                String state = intent.getStringExtra("DOWNLOADING_TASK");
                if (!TextUtil.isNullOrEmpty(state) && state.equals("RESULT_SUCCESS")) {
                    downloadTasks();
                    return;
                }

                state = intent.getStringExtra("UPLOADING_TASK");
                if (!TextUtil.isNullOrEmpty(state) && state.equals("RESULT_SUCCESS")) {
                    prepareTasks();
                    return;
                }

                state = intent.getStringExtra("DOWNLOADING_MULTIMEDIA");
                if (!TextUtil.isNullOrEmpty(state) && state.equals("RESULT_SUCCESS")) {
                    String taskID = intent.getStringExtra("DOWNLOADING_MULTIMEDIA_TASKID");
                    String eventId = intent.getStringExtra("EVENT_ID");
                    // A task id already waiting in the queue is dropped; otherwise task and event
                    // id are appended together to keep both lists aligned. An empty task id queues
                    // nothing.
                    if (!TextUtil.isNullOrEmpty(taskID) && mTaskList != null) {
                        for (String s : mTaskList) {
                            if (s.equals(taskID)) {
                                return;
                            }
                        }
                        mTaskList.add(taskID);
                        mEventIdList.add(eventId);
                        // If a download chain is already running this call returns at once, and
                        // the running chain still reaches the new entry because
                        // getMultiMediaRecords reads the queue each time.
                        downloadMultimedias();
                    }
                    return;
                }

                state = intent.getStringExtra("UPLOADING_LOG");
                if (!TextUtil.isNullOrEmpty(state) && state.equals("RESULT_SUCCESS")) {
                    uploadLogs();
                    return;
                }
                //单个任务上报
                String eventId_single = intent.getStringExtra("EVENT_ID");
                if (!TextUtil.isNullOrEmpty(eventId_single)) {
                    String multimediaTaskId = intent.getStringExtra("MULTIMEDIA_TASKID");
                    String multimediaName = intent.getStringExtra("MULTMEDIANAME");
                    int uploadFlag = intent.getIntExtra("UPLOADFLAG", 0);
                    // A missing "UPLOADFLAG" extra is read as 0.
                    checkSingleMedia(multimediaTaskId, eventId_single, multimediaName, uploadFlag);
                }

            }
        }
    }

    /**
     * Scheduling happens whether or not downloadTasks actually started, so a cycle that finds a
     * download still running still books the next one.
     */
    private void executeTask() {
        downloadTasks();
        setWaitTime();
    }

    /**
     * Starts the single-report path: an empty file name fails at once with a toast, otherwise the
     * stored record is loaded and a single result goes to prepareText. A list result is ignored
     * and the request ends there with no broadcast.
     */
    private void checkSingleMedia(String multimediaTaskId, String eventId, final String name, int uploadFlag) {
        if (TextUtil.isNullOrEmpty(name)) {
            sendComprehensiveBroadcast(ERROR, ERROR, null);
            return;
        }
        UploadSingleMedia uploadSingleMedia = new UploadSingleMedia(multimediaTaskId, eventId, name, uploadFlag);
        DataManager.getInstance().getData(uploadSingleMedia, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {

            }

            @Override
            public void onSuccess(IResult result) {
                prepareText(result, name);
            }

            @Override
            public void onFailure(String error) {
                sendComprehensiveBroadcast(ERROR, ERROR, null);
            }
        });
    }

    /**
     * 准备文字信息
     */
    private void prepareText(IResult iResult, final String multimame) {
        if (iResult instanceof UploadTaskResult) {
            UploadTaskResult uploadTaskResult = (UploadTaskResult) iResult;
            HistoryResult historyResult = uploadTaskResult.getmHistoryResult();

            // The event id is captured before the upload so the broadcast can pair it with the id
            // read back from the report afterwards.
            String originalEventId = historyResult.getmEventID();
            final String orgTaskId = historyResult.getmTaskID();
            mUploadTextInfoSingle = new UploadTextInfo();
            mUploadTextInfoSingle.setmTaskID(orgTaskId);
            mUploadTextInfoSingle.setmKeeperSN(historyResult.getmKeeperSN());
            mUploadTextInfoSingle.setmUploadType(historyResult.getmUploadType());
            mUploadTextInfoSingle.setmInfoTypeID(historyResult.getmInfoTypeID());
            mUploadTextInfoSingle.setmPartSN(historyResult.getmPartSN());
            mUploadTextInfoSingle.setmBCCODE(historyResult.getmBCCODE());
            mUploadTextInfoSingle.setmSCCODE(historyResult.getmSCCODE());
            mUploadTextInfoSingle.setmCoordX(historyResult.getmCoordX());
            mUploadTextInfoSingle.setmCoordY(historyResult.getmCoordY());
            mUploadTextInfoSingle.setmUploadResult(historyResult.getmUploadResult());
            mUploadTextInfoSingle.setmUploadTime(historyResult.getmUploadTime());
            mUploadTextInfoSingle.setmUploadText(historyResult.getmUploadText());
            mUploadTextInfoSingle.setmAddress(historyResult.getmAddress());
            mUploadTextInfoSingle.setmPhotoNumber(historyResult.getmPhotoNumber());
            mUploadTextInfoSingle.setmVoiceNumber(historyResult.getmVoiceNumber());
            mUploadTextInfoSingle.setNotReportNumber(historyResult.getNotUploadNumber());
            mUploadTextInfoSingle.setmEventID(originalEventId);
            mUploadTextInfoSingle.setmDelayTime(historyResult.getmDelayTime());
            mUploadTextInfoSingle.setmExtendedInfo(historyResult.getmExtendedInfo());


            GetMediaByTaskIDResult mediaByTaskIDResult = uploadTaskResult.getMediaByTaskIDResult();
            // A missing media list becomes an empty list so updateSingleMedia and
            // uploadSingleMedia can loop over it without null checks.
            mediaFileListSingle = mediaByTaskIDResult == null ? null : mediaByTaskIDResult.getmMediaFiles();
            if (mediaFileListSingle == null) mediaFileListSingle = new ArrayList<>();

            DataManager.getInstance().uploadTask(Utils.isNetworkConnected(mMainApplication), mUploadTextInfoSingle, new IDataHandler() {
                @Override
                public void onSuccess(List<IResult> results) {
                    // A null or empty list result ends the path silently, without a broadcast or
                    // toast.
                    if (results != null && results.size() > 0) {
                        int uploadType = mUploadTextInfoSingle.getmUploadType();
                        // Upload types 0, 6, 9, 10, 11 and 16 rewrite the media rows before the
                        // file upload, the same set commitTask uses. Example: type 9 goes through
                        // updateSingleMedia then uploadSingleMedia; type 3 uploads the file
                        // directly.
                        if (uploadType == 0
                                || uploadType == 6
                                || uploadType == 9
                                || uploadType == 10
                                || uploadType == 11
                                || uploadType == 16) {
                            updateSingleMedia(orgTaskId, originalEventId, multimame);
                        } else {
                            uploadSingleMedia(multimame);
                        }
                        // Sent as soon as the media step has been started, not when it completes;
                        // the media upload sends its own broadcast later.
                        sendComprehensiveBroadcast(originalEventId, mUploadTextInfoSingle.getmEventID(), null);
                    }
                }

                @Override
                public void onSuccess(IResult result) {
                    sendComprehensiveBroadcast(originalEventId, mUploadTextInfoSingle.getmEventID(), null);
                }

                @Override
                public void onFailure(String error) {
                    sendComprehensiveBroadcast(ERROR, ERROR, null);
                }
            });
        } else if (iResult instanceof MultiMediaResult) {
            uploadMediaSingle(iResult);
        }
    }

    /**
     * 更新多媒体
     */
    private void updateSingleMedia(final String orgTaskId, final String originalEventId, final String multimame) {
        MultiMediaCondition multiMediaCondition;
        MediaFile mediaFile;
        String s;
        List<MultiMediaCondition> multiMediaList = new ArrayList<>();
        for (int i = 0; i < mediaFileListSingle.size(); i++) {
            mediaFile = mediaFileListSingle.get(i);
            multiMediaCondition = new MultiMediaCondition();
            multiMediaCondition.setS_KEEPERSN(mMainApplication.getKeeperSn());
            multiMediaCondition.setS_TASKID(mUploadTextInfoSingle.getmTaskID());
            multiMediaCondition.setS_EVENTID(mUploadTextInfoSingle.getmEventID());
            s = mediaFile.getmPhase();
            // Null or "" gives phase 0, "2" gives 2; a non-numeric phase throws
            // NumberFormatException.
            multiMediaCondition.setI_PHASE(s == null || s.equals("") ? 0 : Integer.parseInt(s));
            multiMediaCondition.setOriginalTaskId(orgTaskId);
            multiMediaCondition.setOriginalEventId(originalEventId);
            multiMediaCondition.setD_CREATETIME(mediaFile.getmTime());

            // A file with no type is left out, after its other fields were already filled into a
            // condition that is discarded.
            if (mediaFile.getmType() == null)
                continue;

            // Type "1" is stored as 1 and any other non-null type as 2.
            multiMediaCondition.setI_FILETYPE(mediaFile.getmType().equals("1") ? 1 : 2);
            multiMediaCondition.setS_FILENAME(mediaFile.getName());
            multiMediaCondition.setmCondition(MultiMediaCondition.Condition.DELETE_INSERT);
            multiMediaList.add(multiMediaCondition);
        }

        DataManager.getInstance().updateMultiMedia(multiMediaList, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                uploadSingleMedia(multimame);
            }

            @Override
            public void onSuccess(IResult result) {
                uploadSingleMedia(multimame);
            }

            @Override
            public void onFailure(String error) {
                sendComprehensiveBroadcast(ERROR, ERROR, null);
            }
        });
    }

    /**
     * 单个上传多媒体
     */
    private void uploadSingleMedia(String multiName) {
        //找到当前多媒体
        MediaFile media = null;
        for (MediaFile mediaFile : mediaFileListSingle) {
            if (multiName.equals(mediaFile.getName())) {
                media = mediaFile;
                break;
            }
        }
        if (media == null)
            return;
        MultiMediaResult multiMediaResult = new MultiMediaResult();
        multiMediaResult.setS_TASKID(mUploadTextInfoSingle.getmTaskID());
        multiMediaResult.setS_EVENTID(mUploadTextInfoSingle.getmEventID());
        multiMediaResult.setI_UPLOADEDFLAG(0);
        multiMediaResult.setS_FILENAME(multiName);
        multiMediaResult.setD_CREATETIME(media.getmTime());
        multiMediaResult.setI_FILETYPE(Integer.parseInt(media.getmType()));
        multiMediaResult.setI_PHASE(TextUtil.isNullOrEmpty(media.getmPhase()) ? 0 : Integer.parseInt(media.getmPhase()));
        multiMediaResult.setS_KEEPERSN(mMainApplication.getKeeperSn());

        uploadMediaSingle(multiMediaResult);
    }

    /**
     * 上传多媒体
     */
    private void uploadMediaSingle(IResult iResult) {
        final MultiMediaResult multiMediaResult = (MultiMediaResult) iResult;
        if (multiMediaResult.getI_UPLOADEDFLAG() == 1) {
            sendComprehensiveBroadcast(ERROR, ERROR, null);
            return;
        }
        int phase = multiMediaResult.getI_PHASE();
        final String uploadTime = mMainApplication.getTimeString();
        if (mIsUploadingSingleMediaFinished) {
            mIsUploadingSingleMediaFinished = false;
        } else {
            Toast.makeText(mMainApplication, "后台正在上报多媒体，请稍后上报。", Toast.LENGTH_SHORT).show();
            return;
        }
        final UploadMediaInfo uploadMediaInfo = new UploadMediaInfo();
        uploadMediaInfo.setUploadType(phase);
        uploadMediaInfo.setMediaFile(multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setTaskID(multiMediaResult.getS_TASKID());
        uploadMediaInfo.setCreateTime(multiMediaResult.getD_CREATETIME());
        uploadMediaInfo.setmUploadTime(uploadTime);
        uploadMediaInfo.setKeeperSN(mMainApplication.getKeeperSn());
        uploadMediaInfo.setmFileName(multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setNumber(multiMediaResult.getNumber());
        uploadMediaInfo.setEventId(multiMediaResult.getS_EVENTID());

        // File type 1 resolves to the image folder and any other type to the sound folder; for
        // example type 1 with name "a.jpg" gives "<image path>/a.jpg".
        String mediaFile = multiMediaResult.getI_FILETYPE() == 1
                ? String.format("%s/%s", ConfigHelper.getImagePath(), multiMediaResult.getS_FILENAME())
                : String.format("%s/%s", ConfigHelper.getSoundPath(), multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setmFilePath(mediaFile);
        final String name = multiMediaResult.getS_FILENAME();
        DataManager.getInstance().uploadMultiMedia(Utils.isNetworkConnected(mMainApplication), uploadMediaInfo, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // Both success forms broadcast the same event id twice with the file name, so
                // listeners can mark that file as sent.
                sendComprehensiveBroadcast(uploadMediaInfo.getmEventId(), uploadMediaInfo.getmEventId(), uploadMediaInfo.getmFileName());
                mIsUploadingSingleMediaFinished = true;
            }

            @Override
            public void onSuccess(IResult result) {
                sendComprehensiveBroadcast(uploadMediaInfo.getmEventId(), uploadMediaInfo.getmEventId(), name);
                mIsUploadingSingleMediaFinished = true;
            }

            @Override
            public void onFailure(String error) {
                sendComprehensiveBroadcast(ERROR, ERROR, null);
                mIsUploadingSingleMediaFinished = true;
            }
        });
    }

    /**
     * An ERROR sentinel in either id shows the "upload failed" toast and sends nothing. Otherwise
     * it broadcasts "ACTION_COMMITTING" with both ids and the media name, which is null for
     * text-only results.
     */
    private void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName) {
        if (ERROR.equals(originalEventId) || ERROR.equals(eventId)) {
            Toast.makeText(mMainApplication, "上传失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_COMMITTING");
        intent.putExtra("ORIGINALEVENTID", originalEventId);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("MULTMEDIANAME",mediaName);
        mMainApplication.sendBroadcast(intent);
    }

    /**
     * Starts the download chain: all tasks, then their verification, then the type 5 tasks and
     * their verification. The flag stays false through the whole chain and is set back only by a
     * non-list reply here or by the end steps in getPDATask and verifyAllPDATasks.
     */
    private void downloadTasks() {
        if (mMainApplication == null) {
            return;
        }

        if (!mIsDownloadingTaskFinished) {
            return;
        }

        mIsDownloadingTaskFinished = false;
        GetTask getTask = new GetTask();
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        DataManager.getInstance().getAllTasks(Utils.isNetworkConnected(mMainApplication), getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // Pending server orders are checked before verification so ExecSqliteService can
                // start alongside it.
                judgeIsNeedExecSqliteOrder();
                verifyAllTasks(results);
            }

            @Override
            public void onSuccess(IResult result) {
                mIsDownloadingTaskFinished = true;
            }

            @Override
            public void onFailure(String error) {
                mIsDownloadingTaskFinished = true;
            }
        });

    }

    /**
     * Starts ExecSqliteService only when at least one server order is queued.
     */
    private void judgeIsNeedExecSqliteOrder() {
        List<ServerOrder> orders = DataManager.getInstance().getServerOrders();
        if (orders != null && orders.size() > 0) {
            Intent intent = new Intent(mMainApplication, ExecSqliteService.class);
            mMainApplication.startService(intent);
        }
    }

    /**
     * Joins the event ids and task ids of each GetTaskResult into comma lists, adds each task to a
     * stored counter by type, and verifies the lists. Example: (E1, T1, type 1) and (E2, T2, type
     * 2) give "E1,E2" and "T1,T2", raising 1004 by one and 1003 by one. Types 1, 2, 5, 8 and 9 map
     * to 1004, 1003, 1005, 1006 and 1008; other types join the lists but no counter.
     */
    private void verifyAllTasks(List<IResult> results) {
        if (results != null && results.size() > 0) {
            StringBuilder eventIdsBuilder = new StringBuilder();
            StringBuilder taskIdsBuilder = new StringBuilder();
            int taskType;

            int count1003 = TaskCountHelper.get().getCountWithId(1003);
            int count1004 = TaskCountHelper.get().getCountWithId(1004);
            int count1005 = TaskCountHelper.get().getCountWithId(1005);
            int count1006 = TaskCountHelper.get().getCountWithId(1006);
            int count1008 = TaskCountHelper.get().getCountWithId(1008);
            for (IResult iResult : results) {
                if (iResult instanceof GetTaskResult) {
                    GetTaskResult taskResult = (GetTaskResult) iResult;

                    // Results without an event id are skipped entirely, from both lists and the
                    // counts, so the two lists always have the same number of entries.
                    if (TextUtil.isNullOrEmpty(taskResult.getmEventID())) continue;

                    if (eventIdsBuilder.length() > 0) eventIdsBuilder.append(",");
                    eventIdsBuilder.append(taskResult.getmEventID());

                    if (taskIdsBuilder.length() > 0) taskIdsBuilder.append(",");
                    taskIdsBuilder.append(taskResult.getTaskId());

                    taskType = taskResult.getmTaskType();
                    if (taskType == 1) {
                        ++count1004;
                    } else if (taskType == 2) {
                        ++count1003;
                    } else if (taskType == 5) {
                        ++count1005;
                    } else if (taskType == 8) {
                        ++count1006;
                    } else if (taskType == 9) {
                        ++count1008;
                    }
                }
            }

            String eventIds = eventIdsBuilder.toString();
            String taskIds = taskIdsBuilder.toString();
            // Counters are stored only when at least one id was collected, and before the verify
            // call, so they stay raised whatever the verification returns.
            if (eventIds.length() > 0 && taskIds.length() > 0) {
                TaskCountHelper.get().setForId(1003, count1003);
                TaskCountHelper.get().setForId(1004, count1004);
                TaskCountHelper.get().setForId(1005, count1005);
                TaskCountHelper.get().setForId(1006, count1006);
                TaskCountHelper.get().setForId(1008, count1008);
                VerifyGetTask verifyGetTask = new VerifyGetTask(eventIds, mMainApplication.getKeeperSn(), taskIds);
                DataManager.getInstance().verifyTask(Utils.isNetworkConnected(mMainApplication), verifyGetTask, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        // Only the list form sends the count update broadcast; every branch goes
                        // on to the type 5 query so the chain always reaches its end step.
                        sendMessageOfTaskCount();
                        getPDATask();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        getPDATask();
                    }

                    @Override
                    public void onFailure(String error) {
                        getPDATask();
                    }
                });
            } else {
                getPDATask();
            }
        } else {
            getPDATask();
        }
    }

    /**
     * Second query of the chain, restricted to type 5; a non-list reply or failure ends the chain
     * by setting the download flag back.
     */
    private void getPDATask() {
        GetTask getTask = new GetTask();
        getTask.setType(5);
        getTask.setKeeperSN(mMainApplication.getKeeperSn());
        DataManager.getInstance().getAllTasks(Utils.isNetworkConnected(mMainApplication), getTask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                verifyAllPDATasks(results);
            }

            @Override
            public void onSuccess(IResult result) {
                mIsDownloadingTaskFinished = true;
            }

            @Override
            public void onFailure(String error) {
                mIsDownloadingTaskFinished = true;
            }
        });
    }

    /**
     * Same pattern as verifyAllTasks for the type 5 tasks: only event ids are joined, and each
     * counted task raises counter 1005 whatever its own type. Every path here ends the download
     * chain by setting the flag back to true.
     */
    private void verifyAllPDATasks(List<IResult> results) {
        if (results != null && results.size() > 0) {
            StringBuilder eventIdsBuilder = new StringBuilder();

            int count1005 = TaskCountHelper.get().getCountWithId(1005);
            for (IResult iResult : results) {
                if (iResult instanceof GetTaskResult) {
                    GetTaskResult taskResult = (GetTaskResult) iResult;

                    if (TextUtil.isNullOrEmpty(taskResult.getmEventID())) continue;

                    if (eventIdsBuilder.length() > 0) eventIdsBuilder.append(",");
                    eventIdsBuilder.append(taskResult.getmEventID());

                    ++count1005;
                }
            }

            String eventIds = eventIdsBuilder.toString();

            if (eventIds.length() > 0) {
                TaskCountHelper.get().setForId(1005, count1005);
                VerifyPDATask verifyGetTask = new VerifyPDATask(eventIds, mMainApplication.getKeeperSn());
                DataManager.getInstance().verifyTask(Utils.isNetworkConnected(mMainApplication), verifyGetTask, new IDataHandler() {
                    @Override
                    public void onSuccess(List<IResult> results) {
                        // The flag is reset before the count broadcast, so a listener that starts
                        // a new download is not turned away.
                        mIsDownloadingTaskFinished = true;
                        sendMessageOfTaskCount();
                    }

                    @Override
                    public void onSuccess(IResult result) {
                        mIsDownloadingTaskFinished = true;
                    }

                    @Override
                    public void onFailure(String error) {
                        mIsDownloadingTaskFinished = true;
                    }
                });
            } else {
                mIsDownloadingTaskFinished = true;
            }
        } else {
            mIsDownloadingTaskFinished = true;
        }
    }

    /**
     * Starts the upload chain: queued reports through commitTask first, then pending media through
     * prepareMultimedias and commitMultimedia, with mIsUploadingTaskFinished held false across
     * both stages.
     */
    private void prepareTasks() {
        if (mMainApplication == null) {
            return;
        }


        if (!mIsUploadingTaskFinished) {
            return;
        }

        mIsUploadingTaskFinished = false;
        final UploadTask task = new UploadTask();
        task.setmKeeperSN(mMainApplication.getKeeperSn());
        DataManager.getInstance().getUploadTaskList(task, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // With no pending reports the chain goes straight to the media stage.
                if (results == null || results.size() <= 0) {
                    prepareMultimedias();
                } else {
                    // The returned list itself becomes the queue and is consumed in place by
                    // commitTask.
                    mUploadTaskResults = results;
                    commitTask();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                mIsUploadingTaskFinished = true;
            }

            @Override
            public void onFailure(String error) {
                mIsUploadingTaskFinished = true;
            }
        });

    }

    /**
     * Sends one queued report per call and calls itself again from every callback, so a failure
     * does not stop the queue. Non-UploadTaskResult entries and entries without history are
     * skipped, upload type 5 goes to commitPDATask, and an empty queue moves on to the media
     * stage.
     */
    private void commitTask() {
        if (mUploadTaskResults == null || mUploadTaskResults.size() <= 0) {
            mUploadTaskResults = null;
            prepareMultimedias();
            return;
        }

        IResult iResult = mUploadTaskResults.remove(0);
        if (!(iResult instanceof UploadTaskResult)) {
            commitTask();
            return;
        }

        mUploadTaskResult = (UploadTaskResult) iResult;
        HistoryResult historyResult = mUploadTaskResult.getmHistoryResult();
        if (historyResult == null) {
            commitTask();
            return;
        }

        if (historyResult.getmUploadType() == 5) {
            commitPDATask(historyResult);
            return;
        }

        final String eventId = historyResult.getmEventID();
        final String taskId = historyResult.getmTaskID();
        mUploadTextInfo = new UploadTextInfo();
        mUploadTextInfo.setmTaskID(taskId);
        mUploadTextInfo.setmKeeperSN(historyResult.getmKeeperSN());
        mUploadTextInfo.setmUploadType(historyResult.getmUploadType());
        mUploadTextInfo.setmInfoTypeID(historyResult.getmInfoTypeID());
        mUploadTextInfo.setmPartSN(historyResult.getmPartSN());
        mUploadTextInfo.setmBCCODE(historyResult.getmBCCODE());
        mUploadTextInfo.setmSCCODE(historyResult.getmSCCODE());
        mUploadTextInfo.setmCoordX(historyResult.getmCoordX());
        mUploadTextInfo.setmCoordY(historyResult.getmCoordY());
        mUploadTextInfo.setmUploadResult(historyResult.getmUploadResult());
        mUploadTextInfo.setmUploadTime(historyResult.getmUploadTime());
        mUploadTextInfo.setmUploadText(historyResult.getmUploadText());
        mUploadTextInfo.setmAddress(historyResult.getmAddress());
        mUploadTextInfo.setNotReportNumber(historyResult.getNotUploadNumber());
        mUploadTextInfo.setmPhotoNumber(historyResult.getmPhotoNumber());
        mUploadTextInfo.setmVoiceNumber(historyResult.getmVoiceNumber());
        mUploadTextInfo.setmEventID(eventId);
        mUploadTextInfo.setmDelayTime(historyResult.getmDelayTime());
        mUploadTextInfo.setmExtendedInfo(historyResult.getmExtendedInfo());

        DataManager.getInstance().uploadTask(Utils.isNetworkConnected(mMainApplication), mUploadTextInfo, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                // Moves to the next report without a broadcast unless the task id is set, does not
                // start with "new_", and the uploaded flag is 2. Example: "new_42" is skipped;
                // "T7" with flag 2 is broadcast.
                if (!(mUploadTextInfo.getmTaskID() != null && !mUploadTextInfo.getmTaskID().startsWith("new_") && mUploadTextInfo.getmUploadedFlag() == 2)) {
                    commitTask();
                    return;
                }

                sendComprehensiveBroadcast(eventId, mUploadTextInfo.getmEventID(), null);
                int uploadType = mUploadTextInfo.getmUploadType();
                // Only upload types 0, 6, 9, 10, 11 and 16 rewrite their media rows through
                // updateMultimedia before the queue continues; other types continue at once.
                if (uploadType != 0
                        && uploadType != 6
                        && uploadType != 9
                        && uploadType != 10
                        && uploadType != 11
                        && uploadType != 16) {
                    commitTask();
                } else {
                    updateMultimedia(taskId, eventId);
                }
            }

            @Override
            public void onSuccess(IResult result) {
                // A single-result reply is always broadcast before moving on, while a failure is
                // only logged.
                LogUtil.i(TAG, mUploadTextInfo.getmTaskID() + "---commitTask 7---" + mUploadTextInfo.getmEventID());
                sendComprehensiveBroadcast(eventId, mUploadTextInfo.getmEventID(), null);
                commitTask();
            }

            @Override
            public void onFailure(String error) {
                LogUtil.i(TAG, mUploadTextInfo.getmTaskID() + "---commitTask 8---" + mUploadTextInfo.getmEventID());
                commitTask();
            }
        });
    }

    /**
     * 对人工台任务进行上报
     */
    private void commitPDATask(HistoryResult historyResult) {
        final String eventId = historyResult.getmEventID();
        final String taskId = historyResult.getmTaskID();
        mUpLoadPDATask = new UpLoadPDATask();
        mUpLoadPDATask.setmTaskID(taskId);
        mUpLoadPDATask.setmKeeperSN(historyResult.getmKeeperSN());
        mUpLoadPDATask.setmUploadType(historyResult.getmUploadType());
        mUpLoadPDATask.setmInfoTypeID(historyResult.getmInfoTypeID());
        mUpLoadPDATask.setmPartSN(historyResult.getmPartSN());
        mUpLoadPDATask.setmBCCODE(historyResult.getmBCCODE());
        mUpLoadPDATask.setmSCCODE(historyResult.getmSCCODE());
        mUpLoadPDATask.setmCoordX(historyResult.getmCoordX());
        mUpLoadPDATask.setmCoordY(historyResult.getmCoordY());
        mUpLoadPDATask.setmUploadResult(historyResult.getmUploadResult());
        mUpLoadPDATask.setmUploadTime(historyResult.getmUploadTime());
        mUpLoadPDATask.setmUploadText(historyResult.getmUploadText());
        mUpLoadPDATask.setmAddress(historyResult.getmAddress());
        mUpLoadPDATask.setNotReportNumber(historyResult.getNotUploadNumber());
        mUpLoadPDATask.setmPhotoNumber(historyResult.getmPhotoNumber());
        mUpLoadPDATask.setmVoiceNumber(historyResult.getmVoiceNumber());
        mUpLoadPDATask.setmEventID(eventId);
        mUpLoadPDATask.setmDelayTime(historyResult.getmDelayTime());
        mUpLoadPDATask.setmExtendedInfo(historyResult.getmExtendedInfo());

        DataManager.getInstance().uploadTask(Utils.isNetworkConnected(mMainApplication), mUpLoadPDATask, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                if (!(mUpLoadPDATask.getmTaskID() != null && !mUpLoadPDATask.getmTaskID().startsWith("new_") && mUpLoadPDATask.getmUploadedFlag() == 2)) {
                    commitTask();
                    return;
                }

                sendComprehensiveBroadcast(eventId, mUpLoadPDATask.getmEventID(), null);
                commitTask();
            }

            @Override
            public void onSuccess(IResult result) {
                LogUtil.i(TAG, mUpLoadPDATask.getmTaskID() + "---commitTask 7---" + mUpLoadPDATask.getmEventID());
                sendComprehensiveBroadcast(eventId, mUpLoadPDATask.getmEventID(), null);
                commitTask();
            }

            @Override
            public void onFailure(String error) {
                LogUtil.i(TAG, mUpLoadPDATask.getmTaskID() + "---commitTask 8---" + mUpLoadPDATask.getmEventID());
                commitTask();
            }
        });
    }

    /**
     * Rewrites the media rows of the report just uploaded so they carry its current task and event
     * ids beside the original ones, stamped with the current time rather than the file's time.
     * Every early exit and every callback continues with commitTask, so a failed update does not
     * stop the queue.
     */
    private void updateMultimedia(final String orgTaskId, final String originalEventId) {
        if (mUploadTaskResult == null || mUploadTextInfo == null || mMainApplication == null) {
            LogUtil.i(TAG, "---updateMultimedia 1---");
            commitTask();
            return;
        }

        GetMediaByTaskIDResult result = mUploadTaskResult.getMediaByTaskIDResult();
        if (result == null) {
            LogUtil.i(TAG, "---updateMultimedia 2---");
            commitTask();
            return;
        }

        List<MediaFile> mediaFiles = result.getmMediaFiles();
        if (mediaFiles == null || mediaFiles.size() <= 0) {
            LogUtil.i(TAG, "---updateMultimedia 3---");
            commitTask();
            return;
        }

        LogUtil.i(TAG, "---updateMultimedia 4---");
        MultiMediaCondition condition;
        MediaFile mediaFile;
        String s;
        List<MultiMediaCondition> conditions = new ArrayList<>();
        for (int i = 0; i < mediaFiles.size(); i++) {
            mediaFile = mediaFiles.get(i);
            condition = new MultiMediaCondition();
            condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
            condition.setS_TASKID(mUploadTextInfo.getmTaskID());
            condition.setS_EVENTID(mUploadTextInfo.getmEventID());
            condition.setD_CREATETIME(mMainApplication.getTimeString());
            s = mediaFile.getmPhase();
            // Null or "" gives phase 0; a non-numeric phase throws NumberFormatException.
            condition.setI_PHASE(s == null || s.equals("") ? 0 : Integer.parseInt(s));
            condition.setOriginalTaskId(orgTaskId);
            condition.setOriginalEventId(originalEventId);
            // A file with no type is dropped, discarding the condition already partly filled.
            if (mediaFile.getmType() == null)
                continue;

            condition.setI_FILETYPE(mediaFile.getmType().equals("1") ? 1 : 2);
            condition.setS_FILENAME(mediaFile.getName());
            condition.setmCondition(MultiMediaCondition.Condition.DELETE_INSERT);
            conditions.add(condition);
        }

        // If no file had a type there is nothing to write and the queue moves on.
        if (conditions.size() <= 0) {
            LogUtil.i(TAG, "---updateMultimedia 5---");
            commitTask();
            return;
        }

        DataManager.getInstance().updateMultiMedia(conditions, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                LogUtil.i(TAG, "---updateMultimedia 6---");
                commitTask();
            }

            @Override
            public void onSuccess(IResult result) {
                LogUtil.i(TAG, "---updateMultimedia 7---");
                commitTask();
            }

            @Override
            public void onFailure(String error) {
                LogUtil.i(TAG, "---updateMultimedia 8---");
                commitTask();
            }
        });
    }

    /**
     * Second stage of the upload chain, also reached directly when no reports are pending: loads
     * media still marked for upload and hands them to commitMultimedia, and an empty or non-list
     * reply ends the chain.
     */
    private void prepareMultimedias() {
        if (mMainApplication == null) {
            LogUtil.i(TAG, "---prepareMultimedias 1---");
            mIsUploadingTaskFinished = true;
            return;
        }

        mIsUploadingTaskFinished = false;
        LogUtil.i(TAG, "---prepareMultimedias 2---");
        MultiMediaCondition condition = new MultiMediaCondition();
        condition.setS_KEEPERSN(mMainApplication.getKeeperSn());
        condition.setmCondition(MultiMediaCondition.Condition.SEARCH_UPLOAD);
        DataManager.getInstance().getUploadMultimedias(condition, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                if (results == null || results.size() <= 0) {
                    mIsUploadingTaskFinished = true;
                } else {
                    mMultiMediaResults = results;
                    commitMultimedia();
                }
            }

            @Override
            public void onSuccess(IResult result) {
                mIsUploadingTaskFinished = true;
            }

            @Override
            public void onFailure(String error) {
                mIsUploadingTaskFinished = true;
            }
        });
    }

    /**
     * Uploads one pending media entry per call and calls itself again from every callback. Entries
     * that are not MultiMediaResult, are already flagged 1, or whose attempt count is above 5 are
     * skipped, so counts 0 through 5 are sent; the chain ends when the queue is empty.
     */
    private void commitMultimedia() {
        if (mMainApplication == null || mMultiMediaResults == null || mMultiMediaResults.size() <= 0) {
            mMultiMediaResults = null;
            mIsUploadingTaskFinished = true;
            return;
        }

        IResult iResult = mMultiMediaResults.remove(0);
        if (!(iResult instanceof MultiMediaResult)) {
            commitMultimedia();
            return;
        }
        multiMediaResult = (MultiMediaResult) iResult;
        if (multiMediaResult.getI_UPLOADEDFLAG() == 1) {
            commitMultimedia();
            return;
        }
        int phase = multiMediaResult.getI_PHASE();
        if (multiMediaResult.getNumber() > 5) {
            commitMultimedia();
            return;
        }
        // The count is raised before sending; example: an entry at 5 is sent as 6 and skipped on
        // any later pass.
        multiMediaResult.setNumber(multiMediaResult.getNumber() + 1);
        final String uploadTime = mMainApplication.getTimeString();
        final UploadMediaInfo uploadMediaInfo = new UploadMediaInfo();
        uploadMediaInfo.setUploadType(phase);
        uploadMediaInfo.setMediaFile(multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setTaskID(multiMediaResult.getS_TASKID());
        uploadMediaInfo.setEventId(multiMediaResult.getS_EVENTID());
        uploadMediaInfo.setCreateTime(multiMediaResult.getD_CREATETIME());
        uploadMediaInfo.setmUploadTime(uploadTime);
        uploadMediaInfo.setKeeperSN(mMainApplication.getKeeperSn());
        uploadMediaInfo.setmFileName(multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setNumber(multiMediaResult.getNumber());
        // Type 1 resolves to the image folder and any other type to the sound folder.
        String mediaFile = multiMediaResult.getI_FILETYPE() == 1
                ? String.format("%s/%s", ConfigHelper.getImagePath(), multiMediaResult.getS_FILENAME())
                : String.format("%s/%s", ConfigHelper.getSoundPath(), multiMediaResult.getS_FILENAME());
        uploadMediaInfo.setmFilePath(mediaFile);

        DataManager.getInstance().uploadMultiMedia(Utils.isNetworkConnected(mMainApplication), uploadMediaInfo,  new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                sendComprehensiveBroadcast(uploadMediaInfo.getmEventId(), uploadMediaInfo.getmEventId(), uploadMediaInfo.getmFileName());
                commitMultimedia();
            }

            @Override
            public void onSuccess(IResult result) {
                sendComprehensiveBroadcast(uploadMediaInfo.getmEventId(), uploadMediaInfo.getmEventId(), uploadMediaInfo.getmFileName());
                commitMultimedia();
            }

            @Override
            public void onFailure(String error) {
                // Runs before commitMultimedia, because that call replaces the multiMediaResult
                // field with the next entry.
                updateMediaUploadNumber(multiMediaResult);
                commitMultimedia();
            }
        });
    }

    /**
     * Passes the failed entry to addMediaUploadNumber; all callbacks are empty, so its outcome has
     * no effect on the chain.
     */
    private void updateMediaUploadNumber(MultiMediaResult multiMediaResult) {
        DataManager.getInstance().addMediaUploadNumber(multiMediaResult, new LocalData.LocalHandler() {
            @Override
            public void onSuccess(List<IResult> results) {

            }

            @Override
            public void onSuccess(IResult result) {

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Starts the download chain unless one is running; a running chain picks up queued tasks on
     * its own.
     */
    private void downloadMultimedias() {
        if (!mIsDownloadingMultimediaFinished) {
            return;
        }

        mIsDownloadingMultimediaFinished = false;
        getMultiMediaRecords();
    }

    /**
     * Takes the next task and event id pair, removed together to keep the lists aligned, and asks
     * for that task's download records. A single result with files goes to the file step, an empty
     * single result is retried through the overload that passes the network state, and any other
     * outcome moves to the next task; an empty queue ends the chain.
     */
    private void getMultiMediaRecords() {
        if (mTaskList == null || mTaskList.size() <= 0) {
            mIsDownloadingMultimediaFinished = true;
            return;
        }

        String taskId = mTaskList.remove(0);
        downloadMediaEventId = mEventIdList.remove(0);
        mGetMediaByTaskID = new GetMediaByTaskID();
        mGetMediaByTaskID.setmTaskID(taskId);
        mGetMediaByTaskID.setMediaType(GetMediaByTaskID.MediaType.DOWNLOAD);
        mGetMediaByTaskID.setmEventID(downloadMediaEventId);
        mGetMediaByTaskID.setmKeeperSN(mMainApplication.getKeeperSn());

        DataManager.getInstance().getMultiMediaRecords(mGetMediaByTaskID, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                getMultiMediaRecords();
            }

            @Override
            public void onSuccess(IResult result) {
                if (result instanceof GetMediaByTaskIDResult) {
                    List<MediaFile> files = ((GetMediaByTaskIDResult) result).getmMediaFiles();
                    if (files == null || files.size() <= 0) {
                        // The retry keeps the same request object, including the event id set
                        // above.
                        getMultiMediaRecords(mGetMediaByTaskID);
                    } else {
                        mMediaFiles = files;
                        getMultiMediaFiles();
                    }
                } else {
                    getMultiMediaRecords();
                }
            }

            @Override
            public void onFailure(String error) {
                getMultiMediaRecords();
            }
        });
    }

    /**
     * Retry query with the network state; a null request, an empty or unexpected reply, an empty
     * file list, a single result or a failure all move on to the next task. Only the first list
     * entry is read.
     */
    private void getMultiMediaRecords(GetMediaByTaskID get) {
        if (get == null) {
            getMultiMediaRecords();
            return;
        }

        DataManager.getInstance().getMultiMediaRecords(Utils.isNetworkConnected(mMainApplication), get, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                if (results == null || results.size() <= 0 || !(results.get(0) instanceof GetMediaByTaskIDResult)) {
                    getMultiMediaRecords();
                    return;
                }

                List<MediaFile> files = ((GetMediaByTaskIDResult) results.get(0)).getmMediaFiles();
                if (files == null || files.size() <= 0) {
                    getMultiMediaRecords();
                    return;
                }

                mMediaFiles = files;
                getMultiMediaFiles();
            }

            @Override
            public void onSuccess(IResult result) {
                getMultiMediaRecords();
            }

            @Override
            public void onFailure(String error) {
                getMultiMediaRecords();
            }
        });
    }

    /**
     * Handles one file per call: files without a name, with a type other than "1" or "2", with a
     * path outside the media folder, or already on disk are skipped. When the files run out it
     * returns to the next task, so the chain ends only when the task queue is empty.
     */
    private void getMultiMediaFiles() {
        if (mGetMediaByTaskID == null || mMediaFiles == null || mMediaFiles.size() <= 0) {
            getMultiMediaRecords();
            return;
        }

        MediaFile mediaFile = mMediaFiles.remove(0);
        String name = mediaFile.getName();
        String type = mediaFile.getmType();
        if (TextUtil.isNullOrEmpty(name) || TextUtil.isNullOrEmpty(type)
                || !(type.equals("1") || type.equals("2"))) {
            getMultiMediaFiles();
            return;
        }

        // Type "1" files go to the image folder and type "2" to the sound folder.
        String path = type.equals("1") ? ConfigHelper.getImagePath() : ConfigHelper.getSoundPath();
        File audio = new File(path, name);
        // The name is resolved against the folder and must stay inside it; a name such as "../x"
        // resolves outside and the file is skipped.
        if (!isInsideFolder(new File(path, "."), audio)) {
            getMultiMediaFiles();
            return;
        }

        // Files already present are not downloaded again.
        if (audio.exists()) {
            getMultiMediaFiles();
            return;
        }

        downloadMultiMediaFile(mediaFile, audio.getPath());
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so "/media/img2/a" does not
     * count as inside "/media/img". If resolving either path throws IOException the file counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Re-checks the file, skipping it when the type or phase is empty, then downloads it to the
     * given path. A single GetMediaResult with a non-empty name is announced by broadcast, and
     * every callback goes on to the next file.
     */
    private void downloadMultiMediaFile(MediaFile mediaFile, String path) {
        if (mGetMediaByTaskID == null || mediaFile == null || TextUtil.isNullOrEmpty(mediaFile.getName())
                || TextUtil.isNullOrEmpty(path)) {
            getMultiMediaFiles();
            return;
        }

        final String type = mediaFile.getmType();
        if (TextUtil.isNullOrEmpty(type)) {
            getMultiMediaFiles();
            return;
        }

        final String phase = mediaFile.getmPhase();
        if (TextUtil.isNullOrEmpty(phase)) {
            getMultiMediaFiles();
            return;
        }

        GetMedia getMedia = new GetMedia();
        getMedia.setKeeperSN(mMainApplication.getKeeperSn());
        getMedia.setMediaFile(mediaFile.getName());

        DataManager.getInstance().downloadMultiMediaFile(Utils.isNetworkConnected(mMainApplication), getMedia, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                getMultiMediaFiles();
            }

            @Override
            public void onSuccess(IResult result) {
                if (result instanceof GetMediaResult) {
                    GetMediaResult getMediaResult = (GetMediaResult) result;
                    if (!TextUtil.isNullOrEmpty(getMediaResult.getMediaFile())) {
                        // mGetMediaByTaskID still holds the current task here, because the next
                        // task is only fetched after this task's files are exhausted.
                        sendMessageOfDownloadingMultimedia(mGetMediaByTaskID.getmTaskID(), type, phase, getMediaResult.getMediaFile());
                    }
                }

                getMultiMediaFiles();
            }

            @Override
            public void onFailure(String error) {
                getMultiMediaFiles();
            }
        }, path);
    }

    /**
     * Announces a downloaded file as "ACTION_MULTIMEDIA"; any null argument suppresses the
     * broadcast.
     */
    private void sendMessageOfDownloadingMultimedia(String taskId, String type, String phase, String name) {
        if (taskId == null || type == null || phase == null || name == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("MULTIMEDIA_TASKID", taskId);
        intent.putExtra("MULTIMEDIA_TYPE", type);
        intent.putExtra("MULTIMEDIA_PHASE", phase);
        intent.putExtra("MULTIMEDIA_NAME", name);
        intent.setAction("ACTION_MULTIMEDIA");
        mMainApplication.sendBroadcast(intent);
    }

    /**
     * Tells listeners through "ACTION_UPDATING" that task counts changed and new tasks exist.
     */
    private void sendMessageOfTaskCount() {
        Intent intent = new Intent();
        intent.putExtra("UPDATING_TASK_COUNT", true);
        intent.putExtra("NEW_TASK", true);
        intent.setAction("ACTION_UPDATING");
        mMainApplication.sendBroadcast(intent);
    }

    /**
     * Collects the files in the log folder modified at or after midnight of the app's current day,
     * excluding names ending in "lck", and uploads them one by one. Example: a file last changed
     * at 23:59 the day before is left out. A missing folder, an empty folder or no matching file
     * resets the flag at once.
     */
    private void uploadLogs() {
        if (!mIsUploadingLogsFinished) {
            return;
        }

        mIsUploadingLogsFinished = false;
        File logFolder = new File(ConfigHelper.getLogPath());
        if (!logFolder.isDirectory()) {
            mIsUploadingLogsFinished = true;
            return;
        }

        File[] files = logFolder.listFiles();
        if (files == null || files.length <= 0) {
            mIsUploadingLogsFinished = true;
            return;
        }

        long midnight = TimeUtil.getMidnightTime(mMainApplication.getTime());
        mLogFiles = new ArrayList<>();
        for (File file : files) {
            if (midnight > file.lastModified() || file.getName().endsWith("lck"))
                continue;
            mLogFiles.add(file);
        }

        if (mLogFiles.size() <= 0) {
            mIsUploadingLogsFinished = true;
            return;
        }

        uploadLog();
    }

    /**
     * Uploads one collected log per call; each callback moves on to the next file without
     * retrying, and an empty list ends the chain by resetting the flag.
     */
    private void uploadLog() {
        if (mLogFiles == null || mLogFiles.size() <= 0) {
            mLogFiles = null;
            mIsUploadingLogsFinished = true;
            return;
        }

        File logFile = mLogFiles.remove(0);
        // A file removed since it was listed is skipped.
        if (!logFile.exists()) {
            uploadLog();
            return;
        }

        UploadLog uploadLog = new UploadLog();
        uploadLog.setmKeeperSN(mMainApplication.getKeeperSn());
        uploadLog.setmLogFile(logFile.getName());
        // The creation time comes from the file's last change; if formatting gives an empty
        // string, the current app time is used instead.
        String createTime = TextUtil.format(logFile.lastModified(), "yyyy-MM-dd HH:mm:ss");
        uploadLog.setmCreateTime(TextUtil.isNullOrEmpty(createTime) ? mMainApplication.getTimeString() : createTime);
        uploadLog.setmUploadTime(mMainApplication.getTimeString());
        uploadLog.setmFilePath(logFile.getPath());

        DataManager.getInstance().uploadLog(Utils.isNetworkConnected(mMainApplication), uploadLog, new IDataHandler() {
            @Override
            public void onSuccess(List<IResult> results) {
                uploadLog();
            }

            @Override
            public void onSuccess(IResult result) {
                uploadLog();
            }

            @Override
            public void onFailure(String error) {
                uploadLog();
            }
        });
    }
}
