package com.dallemex.citymanager.core;

public class ResultCode {
    public static final int PROBLEM_DISPOSE_LIST_CODE = 2;// 问题处置列表
    public static final int PROBLEM_INSPECT_LIST_CODE = 3;// 问题巡查列表
    public static final int PROBLEM_VERIFY_LIST_CODE = 4;// 问题审核列表
    
    public static final int PROBLEM_DISPOSE_CODE = 5;// 问题处置
    public static final int PROBLEM_INSPECT_CODE = 6;// 问题巡查
    public static final int PROBLEM_VERIFY_CODE = 7;// 问题审核
    public static final int PROBLEM_INTEREST_POINT_CODE = 8; // 热点问题
    
    public static final int MAP_LOCATION_AND_FORWARD_REQ_CODE = 888;
    
    public static final int RWXQ_CODE = 9; // 任务详情
}
