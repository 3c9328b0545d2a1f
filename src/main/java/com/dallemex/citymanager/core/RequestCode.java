package com.dallemex.citymanager.core;

public class RequestCode {
    public static final int TAKING_PIC_REQ_CODE = 111;
    public static final int PICK_PHOTO_REQ_CODE = 222;
    public static final int RECORD_SOUND_REQ_CODE = 333;
    
    public static final int RWXQ_CODE = 327;// 任务详情
    public static final int PROBLEM_DISPOSE_LIST_CODE = 324;// 问题处置列表
    public static final int PROBLEM_DISPOSE_CODE = 354;// 问题处置
    public static final int PROBLEM_INSPECT_LIST_CODE = 334;// 问题巡查列表
    public static final int PROBLEM_INSPECT_CODE = 364;// 问题巡查
    public static final int PROBLEM_VERIFY_LIST_CODE = 344;// 问题审核列表
    public static final int PROBLEM_VERIFY_CODE = 374;// 问题审核
    public static final int ZFZC_UPDATING_REQ_CODE = 380; // 执法取证
    public static final int PROBLEM_INTEREST_POINT_CODE = 390; // 热点问题
    
    public static final int GESTURE_REQ_CODE = 555;
    
    public static final int MAP_LOCATION_REQ_CODE = 777;
    public static final int MAP_LOCATION_AND_FORWARD_REQ_CODE = 888;
    public static final int SETTING_REQ_CODE = 666;
    public static final int HELP_REQ_CODE = 10000;
    
    
}
