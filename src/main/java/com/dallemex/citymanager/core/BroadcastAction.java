package com.dallemex.citymanager.core;

/**
 * 广播类型
 *
 */
public class BroadcastAction {
    public static final String UPDATING_TASK_COUNT = "UPDATING_TASK_COUNT";
    public static final String NEW_TASK = "NEW_TASK";
    public static final String REFRESH_TASK_COUNT = "REFRESH_TASK_COUNT";

    public static final String UPDATING_CONFIG = "UPDATING_CONFIG";
    public static final String UPDATING_MAP = "UPDATING_MAP";
    public static final String UPDATING_HYBRID = "hybrid";
    public static final String ADJUSTING_TIME = "ADJUSTING_TIME";

    public static final String UPLOADING_TASK = "UPLOADING_TASK";
    public static final String UPLOADING_LOG = "UPLOADING_LOG";
    public static final String DOWNLOADING_TASK = "DOWNLOADING_TASK";
    public static final String COMMITTING_TASK = "COMMITTING_TASK";
    public static final String COMPLETING_INIT = "COMPLETING_INIT";

    public static final String UPDATING_APP = "UPDATING_APP";

    public static final String RESULT_FAILURE = "RESULT_FAILURE";
    public static final String RESULT_SUCCESS = "RESULT_SUCCESS";

    public static final String MULTIMEDIA_TASKID = "MULTIMEDIA_TASKID";
    public static final String MULTIMEDIA_NAME = "MULTIMEDIA_NAME";
    public static final String MULTIMEDIA_TYPE = "MULTIMEDIA_TYPE";
    //执行结果
    public static final String MULTIMEDIA_PHASE = "MULTIMEDIA_PHASE";

    //定位方式
    public static final String GPS_TYPE = "GPS_TYPE";
    public static final String GPS_STATUS = "GPS_STATUS";
    public static final String CHECKGPS = "CHECKGPS";

    //文件版本
    public static final String FILE_VERSION = "FILE_VERSION";


    public static final String DOWNLOADING_MULTIMEDIA = "DOWNLOADING_MULTIMEDIA";
    //获取多媒体ID
    public static final String DOWNLOADING_MULTIMEDIA_TASKID="DOWNLOADING_MULTIMEDIA_TASKID";

    public static final String ACTION_COMMITTING = "ACTION_COMMITTING";
    public static final String ACTION_UPDATING = "ACTION_UPDATING";
    public static final String ACTION_DATA_DAEMON = "ACTION_DATA_DAEMON";
    public static final String ACTION_MULTIMEDIA = "ACTION_MULTIMEDIA";
    /**
     * 结束Activity
     */
    public static final String TAG_EXIT = "exit";
    //更新任务上传标識符
    public static final String UPLOADFLAG="UPLOADFLAG";
    //更新数据库返回条数
    public static final String VALIDCOUNT="VALIDCOUNT";

    //底层告警业务
    //告警id
    public static final String EVENTID = "EVENT_ID";
    //告警原始ID
    public static final String ORIGINALEVENTID = "ORIGINALEVENTID";

    //多媒体图片名称
    public static final String MULTMEDIANAME="MULTMEDIANAME";

}
