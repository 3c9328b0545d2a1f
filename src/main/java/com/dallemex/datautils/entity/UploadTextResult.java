/*
 * Result object that carries only a task ID, set and read through plain accessors.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class UploadTextResult implements IResult
{

	private String mTaskID;

	public String getmTaskID()
	{
		return mTaskID;
	}

	public void setmTaskID(String id)
	{
		mTaskID = id;
	}
	
}
