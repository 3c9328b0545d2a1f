package com.dallemex.citymanager.dialog;

/**
 * 用于监听选择结果
 *
 */

public interface OnSelectedListener {
	/**
	 * 选择
	 * @param button  按钮
	 * @param indexes 索引
	 * @param objs 内容
	 */
	public void onSelectedResult(int button , int[] indexes, Object[] objs);

}
