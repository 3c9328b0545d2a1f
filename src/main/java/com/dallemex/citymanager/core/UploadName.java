/*
 * Declares thirteen public String constants, each holding a short Chinese label; the class has no
 * state or behaviour of its own.
 */
package com.dallemex.citymanager.core;

public class UploadName {

	public static final String WTSB = "问题上报";
	public static final String WTCZ = "进入处置";
	public static final String WTHC = "问题核查";
	public static final String WTHS = "问题核实";
	public static final String ZFZC = "自发自处";
	public static final String DKQD = "打卡签到";
	public static final String GZRZ = "工作日志";
	public static final String BRBQ = "百人百企";
	public static final String ZXDC = "专项调查";
	public static final String QJDC = "区级督查";
	public static final String SQTD = "申请退单";
	public static final String SQYQ = "申请延期";
	public static final String WGXS = "网格心声";
}
