/*
 * Connects the app's request and result entities to the local database reached through
 * CityManagerDataManager.getDataProvider(). Each public entry point (saveData, getData,
 * updateData, deleteDate, deleteTask) wraps its work in a MyTaskItem and queues it on MyTaskQueue.
 * The item's get method picks a private helper by the runtime type of the IMerge argument and
 * stores the outcome with setResult, and its update method turns the value it receives into a
 * LocalHandler onSuccess or onFailure(ERROR) call. The private helpers copy fields between request
 * or result entities and database row classes, and a few of them also change the caller's request
 * object. Saving downloaded tasks fills the shared serverOrders list, which callers read back
 * through getServerOrders.
 */
package com.dallemex.datautils;

import android.content.Context;
import android.text.TextUtils;

import com.dallemex.dataprovider.entity.CM_Histories;
import com.dallemex.dataprovider.entity.CM_Interest;
import com.dallemex.dataprovider.entity.CM_OnOffDuty;
import com.dallemex.dataprovider.entity.LocalTask;
import com.dallemex.dataprovider.entity.MultiMedias;
import com.dallemex.dataprovider.schema.CityManagerDataManager;
import com.dallemex.datautils.entity.DeleteAllTask;
import com.dallemex.datautils.entity.DeleteTask;
import com.dallemex.datautils.entity.GetMediaByTaskID;
import com.dallemex.datautils.entity.GetMediaByTaskIDResult;
import com.dallemex.datautils.entity.GetTask;
import com.dallemex.datautils.entity.GetTaskResult;
import com.dallemex.datautils.entity.HistoryCondition;
import com.dallemex.datautils.entity.HistoryResult;
import com.dallemex.datautils.entity.InterestPoint;
import com.dallemex.datautils.entity.InterestPointResult;
import com.dallemex.datautils.entity.MediaFile;
import com.dallemex.datautils.entity.MediaName;
import com.dallemex.datautils.entity.MultiMedia;
import com.dallemex.datautils.entity.MultiMediaCondition;
import com.dallemex.datautils.entity.MultiMediaResult;
import com.dallemex.datautils.entity.OffDutyInfo;
import com.dallemex.datautils.entity.OffDutyResult;
import com.dallemex.datautils.entity.OnOffDuty;
import com.dallemex.datautils.entity.OnOffDutyResult;
import com.dallemex.datautils.entity.ServerOrder;
import com.dallemex.datautils.entity.TaskCount;
import com.dallemex.datautils.entity.TaskCountResult;
import com.dallemex.datautils.entity.UpLoadPDATask;
import com.dallemex.datautils.entity.UpLoadPDATaskResult;
import com.dallemex.datautils.entity.UploadMediaInfo;
import com.dallemex.datautils.entity.UploadMediaResult;
import com.dallemex.datautils.entity.UploadSingleMedia;
import com.dallemex.datautils.entity.UploadTask;
import com.dallemex.datautils.entity.UploadTaskResult;
import com.dallemex.datautils.entity.UploadTextInfo;
import com.dallemex.datautils.entity.UploadTextResult;
import com.dallemex.datautils.entity.VerifyGetPDATaskResult;
import com.dallemex.datautils.entity.VerifyGetTask;
import com.dallemex.datautils.entity.VerifyGetTaskResult;
import com.dallemex.datautils.entity.VerifyPDATask;
import com.dallemex.thirdparty.task.MyTaskItem;
import com.dallemex.thirdparty.task.MyTaskObjectListener;
import com.dallemex.thirdparty.task.MyTaskPool;
import com.dallemex.thirdparty.task.MyTaskQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalData {
	
	/**
	 * Token that saveAllTasks replaces with the request's keeper SN, only in descriptions of task
	 * results whose type is 90 or 91.
	 */
	private static final String PLACE_HOLDER = "{@USERID}";
	/**
	 * Set by initDataManager together with mContext; the methods below reach the database only
	 * through the provider singleton.
	 */
	private String mPath = null;
	private Context mContext = null;
	/**
	 * Stays null until saveAllTasks meets its first type 90 or 91 result or setServerOrders is
	 * called. saveAllTasks only appends, so orders from successive task downloads pile up in the
	 * same list until a caller replaces it.
	 */
	private List<ServerOrder> serverOrders= null;
	
	
	/**
	 * Path and context are stored before the provider's init runs, so they are kept even when init
	 * returns false.
	 */
	public boolean initDataManager(String path,Context context){
		mPath = path;
		mContext = context;
		return CityManagerDataManager.getDataProvider().init(path,context);
	}
	
	/**
	 * Reports only the provider's own state; it does not look at mPath or mContext.
	 */
	public boolean isInitDatabase(){
		return CityManagerDataManager.getDataProvider().isInit();
	}
	
	/**
	 * 释放进程池所有资源.
	 */
	public void destroy(){
		// The queue and pool are stopped first and the provider is destroyed last, so the database
		// is released only after the task machinery has been told to stop.
		MyTaskQueue.getInstance().quit();
		MyTaskPool.getInstance().shutdownNow();
		CityManagerDataManager.getDataProvider().destroy();
	}
	
	/**
	 * 任务下发后返回的任务内容保存集合
	 * 
	 * @return 服务器命令集合.
	 */
	public List<ServerOrder> getServerOrders() {
		return serverOrders;
	}

	/**
	 * 设置任务下发后的命令集合
	 * 
	 * @param serverOrders 服务器命令集合
	 */
	public void setServerOrders(List<ServerOrder> serverOrders) {
		// Replaces the list that saveAllTasks appends to; passing null makes the next type 90 or
		// 91 result start a new list.
		this.serverOrders = serverOrders;
	}
	
	/**
	 * 保存不需要URL请求的更块数据.
	 * 
	 * @param xmlSerializable 请求参数
	 * @param results 请求的应返回结果
	 * @param localHandler 保存后的回调句柄
	 */
	public void saveData(final IMerge xmlSerializable,final List<IResult> results,final LocalHandler localHandler){
		// A null argument returns without queuing anything, so the handler is never called and the
		// caller gets no failure callback.
		if(xmlSerializable == null || results == null || localHandler == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				// Stays false when no branch matches the request type or when a helper throws, so
				// either case ends in onFailure(ERROR).
				boolean flag = false;
				try {
					if(xmlSerializable instanceof GetTask){ 
						flag = saveAllTasks((GetTask)xmlSerializable,results);
					}else if(xmlSerializable instanceof UploadTextInfo){
						flag = saveUploadTextInfoAndDeleteTask((UploadTextInfo)xmlSerializable,results);
					}else if(xmlSerializable instanceof GetMediaByTaskID){
						flag = saveGetMediaByTaskID((GetMediaByTaskID)xmlSerializable,results);
					}else if(xmlSerializable instanceof OffDutyInfo){
						flag = saveOffDutyInfo((OffDutyInfo)xmlSerializable,results);
					}else if(xmlSerializable instanceof UploadMediaInfo) {
						flag = saveUploadMediaInfo((UploadMediaInfo)xmlSerializable,results);
					}else if(xmlSerializable instanceof VerifyGetTask){
						// VerifyGetTask and VerifyPDATask go to overloads of verifyTask that only
						// read the first server result; the request itself is not stored.
						flag = verifyTask((VerifyGetTask)xmlSerializable,results);
					}else if(xmlSerializable instanceof VerifyPDATask) {
						flag = verifyTask((VerifyPDATask)xmlSerializable,results);
					}else if(xmlSerializable instanceof UpLoadPDATask){
						flag = lockTask((UpLoadPDATask)xmlSerializable,results);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTaskItem.setResult(flag);
				
			}

			@Override
			public <T> void update(T flag) {
				if(localHandler == null){
					return;
				}
				// On success the handler receives the same results list the caller passed in, not
				// new data read from the database.
				if(flag != null){
					if((Boolean)flag){
						localHandler.onSuccess(results);
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
				
				
			}
		});
		// Returns as soon as the item is queued; the outcome reaches the caller only through
		// localHandler.
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	/**
	 * Requires exactly one result and it must be an UpLoadPDATaskResult; any other shape returns
	 * false without saving. The value of saveUploadPDA is not checked, so once the result shape
	 * passes, true is returned even if that save fails.
	 */
	private boolean lockTask(UpLoadPDATask xmlSerializable, List<IResult> results) {
		if(xmlSerializable == null || results == null || results.size() != 1 || !(results.get(0) instanceof UpLoadPDATaskResult)){
			return false;
		}
		// Changes the caller's request object, so the uploaded flag 2 stays on it after this call.
		xmlSerializable.setmUploadedFlag(2);
		saveUploadPDA(xmlSerializable);
		return true;
	}

	/**
	 * 保存不需要URL请求的更块数据.
	 * 
	 * @param xmlSerializable 请求参数
	 * @param localHandler 保存后的回调句柄
	 */
	public void saveData(final IMerge xmlSerializable,final LocalHandler localHandler){
		// Same queue-and-callback pattern as the overload above, but for saves that have no server
		// results to check.
		if(xmlSerializable == null || localHandler == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				// False when no branch matches or a helper throws, which the update method reports
				// as onFailure(ERROR).
				boolean flag = false;
				try {
					if(xmlSerializable instanceof UploadTextInfo){
						// Without server results this overload makes up a local "new_" task id
						// when none is set, unlike the two-argument version, which adopts the
						// server's id.
						flag = saveUploadTextInfoAndDeleteTask((UploadTextInfo)xmlSerializable);
					}else if(xmlSerializable instanceof MultiMedia){
						flag = saveMultiMedia((MultiMedia)xmlSerializable);
					}else if(xmlSerializable instanceof InterestPoint){
						flag = saveInterestPoint((InterestPoint)xmlSerializable);
					}else if(xmlSerializable instanceof MultiMediaResult){
						// A MultiMediaResult is saved back as a media row, carrying its number
						// into the report count.
						flag = updateMediaUploadNumber((MultiMediaResult)xmlSerializable);
					}else if(xmlSerializable instanceof UpLoadPDATask){
						flag = saveUploadPDA((UpLoadPDATask)xmlSerializable);
					}else if(xmlSerializable instanceof GetTask){
						flag = updateTask((GetTask)xmlSerializable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTaskItem.setResult(flag);
				
			}

			@Override
			public <T> void update(T flag) {
				if(localHandler == null){
					return;
				}
				if(flag != null){
					if((Boolean)flag){
						// Success hands over a fresh empty list because these saves produce no
						// result entities.
						localHandler.onSuccess(new ArrayList<IResult>());
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
			}
		});
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	private boolean updateTask(GetTask xmlSerializable) {
		// Only the task id and keeper SN are filled in; which columns the provider changes with
		// them is decided by its updateTask.
		LocalTask cmTasks = new LocalTask();
		cmTasks.setTaskId(xmlSerializable.getTaskId());
		cmTasks.setKeeperSn(xmlSerializable.getKeeperSN());
		return CityManagerDataManager.getDataProvider().updateTask(cmTasks);
	}

	/**
	 * 查询本地保存的各种信息.
	 * 
	 * @param xmlSerializable 查询条件
	 * @param localHandler 查询到结果后的回调
	 */
	public void getData(final IMerge xmlSerializable,final LocalHandler localHandler){
		// A null argument returns with no callback at all, as in saveData.
		if(xmlSerializable == null || localHandler == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				// Each branch stores its helper's return value directly; when no branch matches,
				// setResult is not called here.
				try {
					if(xmlSerializable instanceof GetMediaByTaskID){
						GetMediaByTaskID getMediaByTaskID = (GetMediaByTaskID)xmlSerializable;
						myTaskItem.setResult(getMultiMedias(getMediaByTaskID));
					}else if(xmlSerializable instanceof GetTask){
						GetTask mergeTag = (GetTask)xmlSerializable;
						myTaskItem.setResult(getAllTasks(mergeTag));
					}else if(xmlSerializable instanceof OnOffDuty){
						OnOffDuty onOffDuty = (OnOffDuty)xmlSerializable;
						myTaskItem.setResult(getOnOffDutyResults(onOffDuty));
					}else if(xmlSerializable instanceof HistoryCondition){
						HistoryCondition historyCondition = (HistoryCondition)xmlSerializable;
						myTaskItem.setResult(getHistory(historyCondition));
					}else if(xmlSerializable instanceof MultiMediaCondition){
						MultiMediaCondition multiMediaCondition = (MultiMediaCondition)xmlSerializable;
						myTaskItem.setResult(getMultiMedias(multiMediaCondition));
					}else if(xmlSerializable instanceof InterestPoint){
						InterestPoint interestPoint = (InterestPoint)xmlSerializable;
						myTaskItem.setResult(getInterestPointList(interestPoint));
					}else if(xmlSerializable instanceof UploadTask){
						UploadTask uploadTask = (UploadTask)xmlSerializable;
						myTaskItem.setResult(getUploadTaskList(uploadTask));
					}else if(xmlSerializable instanceof TaskCount){
						TaskCount taskCount = (TaskCount)xmlSerializable;
						myTaskItem.setResult(getTaskCount(taskCount));
					}else if(xmlSerializable instanceof UploadSingleMedia){
						UploadSingleMedia singleMedia = (UploadSingleMedia) xmlSerializable;
						myTaskItem.setResult(checkSingleMedia(singleMedia));
					}else if(xmlSerializable instanceof MediaName){
						MediaName mediaName = (MediaName) xmlSerializable;
						myTaskItem.setResult(isExistMedia(mediaName));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query stores null, which the update method turns into
					// onFailure(ERROR).
					myTaskItem.setResult(null);
				}
				
			}

			@Override
			public <T> void update(T datas) {
				if(localHandler == null){
					return;
				}
				// The request type decides which onSuccess overload runs: GetMediaByTaskID,
				// UploadSingleMedia and MediaName return a single IResult, the other listed types
				// return lists. An empty list still counts as success; only null, produced by an
				// exception, by checkSingleMedia or isExistMedia finding nothing, or by an
				// unlisted request type, becomes a failure.
				if(datas != null){
					if(xmlSerializable instanceof GetMediaByTaskID 
							|| xmlSerializable instanceof UploadSingleMedia
							|| xmlSerializable instanceof MediaName){
						localHandler.onSuccess((IResult)datas);
					}else if(xmlSerializable instanceof GetTask 
							|| xmlSerializable instanceof OnOffDuty 
							|| xmlSerializable instanceof HistoryCondition
							|| xmlSerializable instanceof MultiMediaCondition
							|| xmlSerializable instanceof InterestPoint 
							|| xmlSerializable instanceof UploadTask
							|| xmlSerializable instanceof TaskCount
							){
						localHandler.onSuccess((List<IResult>)datas);
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
				
			}
		});
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	/**
	 * 更新本地保存的多媒体关联信息.
	 * @param xmlSerializateList 多媒体更新条件列表
	 * @param localHandler 更新后的回调句柄
	 */
	public void updateData(final List<? extends IMerge> xmlSerializateList,final LocalHandler localHandler){
		// An empty or null list returns without queuing and without calling the handler.
		if(xmlSerializateList == null || xmlSerializateList.size() <= 0 || localHandler == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				boolean flag = false;
				try {
					// Only the first element's type picks the branch; updateMultiMedia then checks
					// the type of each element again and skips any that are not
					// MultiMediaCondition.
					if(xmlSerializateList.get(0) instanceof MultiMediaCondition){
						flag = updateMultiMedia(xmlSerializateList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTaskItem.setResult(flag);
				
			}

			@Override
			public <T> void update(T flag) {
				if(localHandler == null){
					return;
				}
				if(flag != null){
					if((Boolean)flag){
						localHandler.onSuccess(new ArrayList<IResult>());
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
				
			}
		});
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	/**
	 * 删除历史纪录、多媒体或任务.
	 * 
	 * @param xmlSerializable 删除条件
	 * @param localHandler 删除后的回调句柄
	 */
	public void deleteDate(final IMerge xmlSerializable,final LocalHandler localHandler){
		// Same guard as the other entry points: null arguments produce no callback.
		if(xmlSerializable == null || localHandler == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				boolean flag = false;
				try {
					if(xmlSerializable instanceof HistoryCondition){
						flag = deleteHistory((HistoryCondition)xmlSerializable);
					}else if(xmlSerializable instanceof MultiMediaCondition){
						flag = deleteMultiMedia((MultiMediaCondition)xmlSerializable);
					}else if(xmlSerializable instanceof DeleteTask){
						DeleteTask deleteTask = (DeleteTask)xmlSerializable;
						
						// The keeper SN, task id and event id are passed straight to the provider;
						// the request is not changed.
						flag = CityManagerDataManager.getDataProvider().deleteTask(deleteTask.getKeepSn(), deleteTask.getTaskID(), deleteTask.getEventId());
					}else if(xmlSerializable instanceof DeleteAllTask){
						DeleteAllTask deleteAllTask = (DeleteAllTask)xmlSerializable;
						// Deletes the keeper's tasks that match the request's filter, as the
						// provider's deleteAllTask defines it.
						flag = CityManagerDataManager.getDataProvider().deleteAllTask(deleteAllTask.getKeeperSn(),deleteAllTask.getFilter());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTaskItem.setResult(flag);
				
			}

			@Override
			public <T> void update(T flag) {
				if(localHandler == null){
					return;
				}
				if(flag != null){
					if((Boolean)flag){
						localHandler.onSuccess(new ArrayList<IResult>());
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
				
			}
		});
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	//保存通过下发命令获取的任务详情.
	private boolean saveAllTasks(GetTask xmlSerializable, List<IResult> results){
		if(xmlSerializable == null || results == null){
			return false;
		}
		// Results that are not GetTaskResult are skipped, and the method returns true even when
		// nothing was saved. A throw part-way through, such as from a parseInt below, leaves
		// earlier rows in place and makes saveData report failure.
		for (IResult result : results) {
			if (result instanceof GetTaskResult){
				GetTaskResult getTaskResult = (GetTaskResult)result;
				// && binds tighter than ||, so each of the two alternatives carries its own null
				// check; only types 90 and 91 become server orders, every other type becomes a
				// stored task.
				String type =String.valueOf(getTaskResult.getmTaskType());
				String description =getTaskResult.getmTaskDescription();
				String keeperSn =xmlSerializable.getKeeperSN();
				if(type !=null && type.equals("91") || type != null && type.equals("90")){
					// Example: with keeper SN "K1", a description "open {@USERID}" becomes "open
					// K1" before it is placed in the order.
					if(description != null && description.contains(PLACE_HOLDER)){
						description = description.replace(PLACE_HOLDER, keeperSn);
					}
					if(serverOrders == null){
						serverOrders = new ArrayList<ServerOrder>();
					}
					ServerOrder serverOrder = new ServerOrder();
					// Safe to parse here because only the strings "90" and "91" reach this line.
					serverOrder.setType(Integer.parseInt(type));
					serverOrder.setContent(description);
					serverOrder.setAccount(keeperSn);
					serverOrders.add(serverOrder);
				}else{
					// Tasks of any other type are stored as LocalTask rows, and their media files
					// as MultiMedias rows.
					LocalTask cmTask = new LocalTask();
					String taskId =getTaskResult.getTaskId();
					String eventId =getTaskResult.getmEventID();
					cmTask.setTaskId(taskId);
					cmTask.setKeeperSn(keeperSn);
					cmTask.setEventId(eventId);
					cmTask.setTaskType(getTaskResult.getmTaskType());
					cmTask.setI_INFOTYPE(getTaskResult.getmInfoType());
					cmTask.setS_BCCODE(getTaskResult.getmBCCODE());
					// The stored SC code is the BC code with the SC code appended; for BC "01" and
					// SC "02" the row holds "0102".
					cmTask.setS_SCCODE(getTaskResult.getmBCCODE()+getTaskResult.getmSCCODE());
					cmTask.setD_COORDX(getTaskResult.getmCoordX());
					cmTask.setD_COORDY(getTaskResult.getmCoordY());
					cmTask.setTaskDescription(description);
					cmTask.setS_TASKTIME(getTaskResult.getmTaskTime());
					cmTask.setS_PARTSN(getTaskResult.getmPartSN());
					cmTask.setS_EXTENDEDINFO(getTaskResult.getmTaskExtendedInfo().toString());
					cmTask.setS_ENDTIME(getTaskResult.getmEndTime());
					cmTask.setS_ADDRESS(getTaskResult.getmAddress());				
					List<MediaFile> mediaFiles = getTaskResult.getMediaFiles();
					// The stored media count is the list size; the private deleteTask later
					// rebuilds that many empty MediaFile entries from this number alone.
					cmTask.setI_MEDIACOUNT(mediaFiles.size());
					// One MultiMedias instance is reused for every file in the list; each field is
					// set again before each insert.
					MultiMedias multiMedias = new MultiMedias();
					for (MediaFile mediaFile : mediaFiles) {
						multiMedias.setS_FILENAME(mediaFile.getName());
						// Phase and type are parsed with Integer.parseInt, so a non-numeric value
						// throws and aborts the whole save, unlike saveGetMediaByTaskID, which
						// reads the type through getInt.
						multiMedias.setI_PHASE(Integer.parseInt(mediaFile.getmPhase()));
						multiMedias.setS_TASKID(taskId);
						multiMedias.setD_CREATETIME(mediaFile.getmTime());
						multiMedias.setI_REPORTNUMBER(0);
						// Uploaded flag 2 is the value getMultiMedias(GetMediaByTaskID) queries
						// for when the media type is DOWNLOAD.
						multiMedias.setI_UPLOADEDFLAG(2);
						int intType = Integer.parseInt(mediaFile.getmType());
						multiMedias.setI_FILETYPE(intType);
						multiMedias.setS_EVENTID(eventId);
						multiMedias.setS_EXTENDEDINFO("");
						multiMedias.setS_KEEPERSN(keeperSn);
						CityManagerDataManager.getDataProvider().insertMultiMedias(multiMedias);
					}
					
					// The task row is written after all of its media rows.
					CityManagerDataManager.getDataProvider().saveCm_Tasks(cmTask);				
				}
			}
		}
		return true;
		
	}
	
	//保存通过获取多媒体信息部分信息的获取.
	private boolean saveGetMediaByTaskID(GetMediaByTaskID xmlSerializable,List<IResult> results){
		// Only results are checked for null; the request is read for every file below.
		if(results == null){
			return false;
		}
		for(IResult result:results){
			if(result instanceof GetMediaByTaskIDResult){
				List<MediaFile> mediaFiles = ((GetMediaByTaskIDResult) result).getmMediaFiles();
				// A result without a file list is skipped instead of failing the save.
				if(mediaFiles == null){
					continue;
				}
				String keeperSN =xmlSerializable.getmKeeperSN();
				// A null keeper SN is stored as an empty string so each media row gets a non-null
				// value.
				if(keeperSN == null){
					keeperSN = "";
				}
				for (MediaFile mediaFile : mediaFiles) {
					MultiMedias multiMedia = new MultiMedias();
					multiMedia.setS_KEEPERSN(keeperSN);
					multiMedia.setS_TASKID(xmlSerializable.getmTaskID());
					multiMedia.setS_EVENTID(xmlSerializable.getmEventID());
					// The file type goes through getInt, giving 0 when it is missing or
					// non-numeric, while the phase below uses parseInt and throws on bad input.
					multiMedia.setI_FILETYPE(getInt(mediaFile.getmType()));
					multiMedia.setS_FILENAME(mediaFile.getName());
					multiMedia.setD_CREATETIME(mediaFile.getmTime());
					multiMedia.setI_PHASE(Integer.parseInt(mediaFile.getmPhase()));
					// Stored with flag 2, the flag value the DOWNLOAD media type looks up.
					multiMedia.setI_UPLOADEDFLAG(2);
					CityManagerDataManager.getDataProvider().saveMultiMedias(multiMedia);
				}
			}
		}
		return true;
		
	}

	/**
	 * 保存上/下班打卡信息
	 * @param xmlSerializable 打卡信息
	 * @param results 服务器返回结果
	 * @return 服务器返回成功并已保存时为true
	 */
	private boolean saveOffDutyInfo(OffDutyInfo xmlSerializable,
			List<IResult> results) {
		// Requires exactly one result, of type OffDutyResult; anything else returns false without
		// saving.
		if(results == null || results.size() != 1 || !(results.get(0) instanceof OffDutyResult)){
			return false;
		}
		OffDutyResult offDutyResult = (OffDutyResult) results.get(0);
		// Exact, case-sensitive match on lowercase "true", while saveUploadMediaInfo and
		// verifyTask compare against "True".
		if(offDutyResult.getmOffDutyResult().equals("true")){
			CM_OnOffDuty cmOnOffDuty = new CM_OnOffDuty();
			cmOnOffDuty.setS_KEEPERSN(xmlSerializable.getKeeperSN());
			cmOnOffDuty.setD_SignTime(xmlSerializable.getSignTime());
			cmOnOffDuty.setS_Commute(xmlSerializable.getCommute());
			// The insert's own result is not checked; true is returned once the server answer
			// matched.
			CityManagerDataManager.getDataProvider().insertCM_OnOffDuty(cmOnOffDuty);
			return true;
		}
		return false;
	}
	

	/**
	 * 保存任务,并将此任务置为已办.
	 * taskId 为空时 为信息上报.需携带eventId保存
	 * @param xmlSerializable 上报信息
	 * @return 保存成功时为true
	 */
	private boolean saveUploadTextInfoAndDeleteTask(UploadTextInfo xmlSerializable) {
		if(xmlSerializable == null){
			return false;
		}
		String taskId = xmlSerializable.getmTaskID();
		boolean needDeleteTask = false;
		// With no task id a local id is built from the upload time; an upload time of "123" gives
		// "new_123", which is written back into the request.
		if(taskId == null || taskId.equals("")){
			taskId =String.format("new_%s",xmlSerializable.getmUploadTime());
			xmlSerializable.setmTaskID(taskId);
			String eventId =xmlSerializable.getmEventID();
			// An empty event id takes the made-up task id as well, so a new report stores the same
			// value for both.
			if(eventId == null || eventId.equals("")){
				eventId = taskId;
			}
			xmlSerializable.setmEventID(eventId);
			needDeleteTask = true;
		}else{
			// Uses contains, so an id holding "new_" anywhere counts as local, while the
			// two-argument overload checks startsWith.
			if(taskId.contains("new_")){
				needDeleteTask = true;
			}
		}
		// The history row is written first; if that insert fails, the method returns false before
		// any task is deleted.
		if(!saveUploadTextInfo(xmlSerializable)){
			return false;
		}
		// The provider's deleteTask runs only for a task id the caller supplied that does not
		// contain "new_".
		if(!needDeleteTask){
			CityManagerDataManager.getDataProvider().deleteTask(xmlSerializable.getmKeeperSN(),xmlSerializable.getmTaskID(),xmlSerializable.getmEventID());
		}	
		return true;
	}
	
	public void deleteTask(final IMerge xmlSerializable,final LocalHandler localHandler){
		// Only the request is checked here; a null handler is tolerated and simply means the
		// update method returns without a callback.
		if(xmlSerializable == null){
			return;
		}
		MyTaskItem myTaskItem = new MyTaskItem(new MyTaskObjectListener() {
			@Override
			public void get(MyTaskItem myTaskItem) {
				if(myTaskItem == null){
					return;
				}
				// Stays null when the request is not a GetTask or the helper throws, which becomes
				// onFailure(ERROR).
				List<IResult> results = null;
				try {
					if(xmlSerializable instanceof GetTask){
						results = deleteTask((GetTask)xmlSerializable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTaskItem.setResult(results);
				
			}

			@Override
			public <T> void update(T datas) {
				if(localHandler == null){
					return;
				}
				if(datas != null){
					if(xmlSerializable instanceof GetTask){
						localHandler.onSuccess((List<IResult>)datas);
					}else{
						localHandler.onFailure(LocalHandler.ERROR);
					}
				}else{
					localHandler.onFailure(LocalHandler.ERROR);
				}
				
			}
		});
		MyTaskQueue.getInstance().execute(myTaskItem);
	}
	
	//删除任务结束时间过期的任务
	private List<IResult> deleteTask(GetTask xmlSerializable) throws Exception {
		// Splits the keeper's tasks of the requested type: those still open are returned as
		// GetTaskResult items, those whose end time has passed are deleted from the database as a
		// side effect of this query.
		List<IResult> results = new ArrayList<IResult>();
		List<LocalTask> cmTasks = CityManagerDataManager.getDataProvider().getTasks(xmlSerializable.getType(),xmlSerializable.getKeeperSN());
		if(cmTasks == null){
			return results;
		}
		for(LocalTask cmTask:cmTasks){
			String description =cmTask.getTaskDescription();
			// Tasks with an empty description are neither returned nor deleted.
			if(TextUtils.isEmpty(description)){
				continue;
			}
			// Each description must be JSON holding an "endtime" key in yyyy-MM-dd HH:mm:ss form.
			// A description that is not JSON or lacks the key is skipped, like an empty one.
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(description);
			} catch (JSONException e) {
				continue;
			}
			String endTimeStr = jsonObject.optString("endtime", null);
			if(endTimeStr == null){
				continue;
			}
			// An end time that fails to parse becomes 0, so for any non-negative request time the
			// task falls into the delete branch.
			long endTime = stringTime2Long(endTimeStr, "yyyy-MM-dd HH:mm:ss");
			long localTime = xmlSerializable.getEndTime();
			// Example: with a stored end time of 5000 ms, a request end time of 4000 keeps and
			// returns the task, while 5000 or 6000 deletes it, because equal times also count as
			// expired.
			if(localTime < endTime){
				GetTaskResult mergeTag = new GetTaskResult();
				mergeTag.setTaskId(cmTask.getTaskId());
				mergeTag.setmEventID(cmTask.getEventId());
				mergeTag.setmTaskType(cmTask.getTaskType());
				mergeTag.setmInfoType(cmTask.getI_INFOTYPE());
				mergeTag.setmBCCODE(cmTask.getS_BCCODE());
				mergeTag.setmSCCODE(cmTask.getS_SCCODE());
				mergeTag.setmCoordX(cmTask.getD_COORDX());
				mergeTag.setmCoordY(cmTask.getD_COORDY());
				mergeTag.setmTaskDescription(cmTask.getTaskDescription());
				mergeTag.setmTaskTime(cmTask.getS_TASKTIME());
				mergeTag.setmPartSN(cmTask.getS_PARTSN());
				mergeTag.setmEndTime(cmTask.getS_ENDTIME());
				mergeTag.setmAddress(cmTask.getS_ADDRESS());
				// Only the count of media survives; each MediaFile added here is empty, since the
				// media rows are not read.
				int number = cmTask.getI_MEDIACOUNT();
				for (int i = 0; i < number; i++) {
					MediaFile mediaFile = new MediaFile();
					mergeTag.getMediaFiles().add(mediaFile);
				}
				results.add(mergeTag);
			}else{
				// The deletion's result is ignored, so a failed delete still leaves the task out
				// of the returned list.
				CityManagerDataManager.getDataProvider().deleteTask(cmTask.getKeeperSn(), cmTask.getTaskId(), cmTask.getEventId());
			}
			
		}
		return results;
	}
	
	//保存任务信息.
	private boolean saveUploadTextInfo(UploadTextInfo xmlSerializable){
		if(xmlSerializable == null){
			return false;
		}
		// Null task id, event id and extended info are stored as empty strings through getString;
		// the other fields are copied as they are.
		CM_Histories cmHistories = new CM_Histories();
		cmHistories.setS_KEEPERSN(xmlSerializable.getmKeeperSN());
		cmHistories.setS_TASKID(getString(xmlSerializable.getmTaskID()));
		cmHistories.setI_UPLOADTYPE(xmlSerializable.getmUploadType());
		cmHistories.setI_INFOTYPEID(xmlSerializable.getmInfoTypeID());
		cmHistories.setS_PARTSN(xmlSerializable.getmPartSN());
		cmHistories.setS_BCCODE(xmlSerializable.getmBCCODE());
		cmHistories.setS_SCCODE(xmlSerializable.getmSCCODE());
		cmHistories.setD_COORDX(xmlSerializable.getmCoordX());
		cmHistories.setD_COORDY(xmlSerializable.getmCoordY());
		cmHistories.setI_UPLOADRESULT(xmlSerializable.getmUploadResult());
		cmHistories.setD_UPLOADTIME(xmlSerializable.getmUploadTime());
		cmHistories.setS_UPLOADTEXT(xmlSerializable.getmUploadText());
		cmHistories.setS_ADDRESS(xmlSerializable.getmAddress());
		cmHistories.setI_PHOTONUMBER(xmlSerializable.getmPhotoNumber());
		cmHistories.setI_VOICENUMBER(xmlSerializable.getmVoiceNumber());
		cmHistories.setI_NOTREPORTNUMBER(xmlSerializable.getNotReportNumber());
		cmHistories.setS_EVENTID(getString(xmlSerializable.getmEventID()));
		cmHistories.setI_UPLOADEDFLAG(xmlSerializable.getmUploadedFlag());
		cmHistories.setS_DELAYTIME(xmlSerializable.getmDelayTime());
		cmHistories.setS_EXTENDEDINFO(getString(xmlSerializable.getmExtendedInfo()));
		cmHistories.setS_ZCCODE(xmlSerializable.getZcCode());
        // The method's result is the provider's insert result, which both
        // saveUploadTextInfoAndDeleteTask overloads use to decide whether to go on and delete the
        // task.
        return CityManagerDataManager.getDataProvider().insertCM_Histories(cmHistories);
    }
	
	//保存多媒体的更块信息
	private boolean saveMultiMedia(MultiMedia multiMedia){
		if(multiMedia == null){
			return false;
		}
		// Copies the caller's media fields one by one; the report number is not set here.
		MultiMedias mMultiMedias =new MultiMedias();
		mMultiMedias.setS_KEEPERSN(multiMedia.getS_KEEPERSN());
		mMultiMedias.setS_TASKID(multiMedia.getS_TASKID());
		mMultiMedias.setS_EVENTID(multiMedia.getS_EVENTID());
		mMultiMedias.setI_FILETYPE(multiMedia.getI_FILETYPE());
		mMultiMedias.setS_FILENAME(multiMedia.getS_FILENAME());
		mMultiMedias.setD_CREATETIME(multiMedia.getD_CREATETIME());
		mMultiMedias.setI_PHASE(multiMedia.getI_PHASE());
		mMultiMedias.setI_UPLOADEDFLAG(multiMedia.getI_UPLOADEDFLAG());
		mMultiMedias.setS_EXTENDEDINFO(multiMedia.getS_EXTENDEDINFO());
        return CityManagerDataManager.getDataProvider().insertMultiMedias(mMultiMedias);
    }
	
	//保存感兴趣点.
	private boolean saveInterestPoint(InterestPoint interestPoint){
		if(interestPoint == null){
			return false;
		}
		boolean result = false;
		CM_Interest cmInterest = new CM_Interest();
		cmInterest.set_keeperSN(interestPoint.getKeeperSN());
		cmInterest.set_name(interestPoint.getName());
		cmInterest.set_address(interestPoint.getAddress());
		// Coordinates are stored as text; getInterestPointList turns them back into numbers with
		// getDouble, giving 0.0 for anything unparseable.
		cmInterest.set_coordX(String.valueOf(interestPoint.getLongitude()));
		cmInterest.set_coordY(String.valueOf(interestPoint.getLatitude()));
		cmInterest.set_extendedInfo(interestPoint.getExtendedInfo());
		// A null operation makes the switch throw, which saveData reports as failure; a value not
		// listed falls to default and returns false.
		switch(interestPoint.getOperation()){
		case INSERT:result =  CityManagerDataManager.getDataProvider().insertCM_Interest(cmInterest);
			break;
		case DELETE:
			// Deletes by name alone and returns true whatever the provider does.
			CityManagerDataManager.getDataProvider().delectCM_Interest(cmInterest.get_name());
			return true;
		// UPDATE goes through the same insert call as INSERT.
		case UPDATE:result =  CityManagerDataManager.getDataProvider().insertCM_Interest(cmInterest);
			break;
		default:
		}
		return result;
	}
	
	//保存上报信息并将该任务置为已办
	private boolean saveUploadTextInfoAndDeleteTask(UploadTextInfo xmlSerializable, List<IResult> results){
		// Requires exactly one result, of type UploadTextResult; any other shape returns false and
		// writes nothing.
		if(xmlSerializable == null || results == null || results.size() != 1 || !(results.get(0) instanceof UploadTextResult)){
			return false;
		}
		boolean needDeleteTask = false;
		UploadTextResult uploadTextResult = (UploadTextResult)results.get(0);
		// With no local task id the server's id is adopted, and the event id is replaced by it too
		// when empty or starting with "new_".
		if(xmlSerializable.getmTaskID()== null || xmlSerializable.getmTaskID() .equals("")){
			xmlSerializable.setmTaskID(uploadTextResult.getmTaskID());
			String eventId =xmlSerializable.getmEventID();
			if(eventId == null || "".equals(eventId) || eventId.startsWith("new_")){
				xmlSerializable.setmEventID(uploadTextResult.getmTaskID());
			}else{
				xmlSerializable.setmEventID(eventId);
			}
			needDeleteTask = true;
		}else{
			// A local "new_" id that differs from the server's id has its earlier history row
			// removed while the old ids are still on the request, then the ids switch to the
			// server's. Example: local "new_5" with server "T9" deletes the row for "new_5" and
			// saves a new one under "T9".
			if(xmlSerializable.getmTaskID().startsWith("new_") && !uploadTextResult.getmTaskID().equals(xmlSerializable.getmTaskID())){
				CityManagerDataManager.getDataProvider().deleteCMHistories(xmlSerializable.getmTaskID(), xmlSerializable.getmEventID());
				xmlSerializable.setmTaskID(uploadTextResult.getmTaskID());
				String eventId =xmlSerializable.getmEventID();
				if(eventId == null || "".equals(eventId) || eventId.startsWith("new_")){
					xmlSerializable.setmEventID(uploadTextResult.getmTaskID());
				}else{
					xmlSerializable.setmEventID(eventId);
				}
				needDeleteTask = true;
			}
		}
		// Changes the caller's request object, so the flag 2 is visible to the caller after this
		// call.
		xmlSerializable.setmUploadedFlag(2);
		if(!saveUploadTextInfo(xmlSerializable)){
			return false;
		}
		// The task is deleted only when a task id was supplied and no id swap happened; for a
		// supplied id "T3" the history is saved with flag 2 and then deleteTask runs for "T3" with
		// the request's keeper SN and event id.
		if(!needDeleteTask){
			CityManagerDataManager.getDataProvider().deleteTask(xmlSerializable.getmKeeperSN(),xmlSerializable.getmTaskID(),xmlSerializable.getmEventID());
		}
		return true;
	}
	
	private boolean saveUploadMediaInfo(UploadMediaInfo xmlSerializable, List<IResult> results) {
		// Requires exactly one result, of type UploadMediaResult; other shapes return false.
		if(results == null || results.size() != 1 || !(results.get(0) instanceof UploadMediaResult)){
			return false;
		}
		UploadMediaResult mediaResult = (UploadMediaResult) results.get(0);
		// Exact match on "True"; any other answer returns false without touching the media rows.
		if(mediaResult.getUploadMediaResult().equals("True")){
			String taskId = xmlSerializable.getTaskID();
			String eventId = xmlSerializable.getmEventId();
			String fileName = xmlSerializable.getmFileName();
			// The file's flag is updated first, then updateNotUploadMedia runs for the same task
			// and event; neither call's result affects the returned true.
			CityManagerDataManager.getDataProvider().updateMultiMediasFlag(taskId, eventId, fileName);
			CityManagerDataManager.getDataProvider().updateNotUploadMedia(taskId, eventId);
			return true;
		}
		return false;
	}
	
	//判断任务验证结果是否为True.
	private boolean verifyTask(VerifyGetTask xmlSerializable, List<IResult> results){
		
		// Any exception from reading the first result, such as a wrong type or a null verify
		// value, reaches saveData's catch and is reported as failure.
		VerifyGetTaskResult result = (VerifyGetTaskResult) results.get(0);
		
		return result.getVerifyResult().equals("True");
	}
	
	//判断任务验证结果是否为True.
	private boolean verifyTask(VerifyPDATask xmlSerializable, List<IResult> results){
		
		// Same check as the VerifyGetTask overload, against the PDA verify result type.
		VerifyGetPDATaskResult result = (VerifyGetPDATaskResult) results.get(0);
		
		return result.getVerifyResult().equals("True");
	}
	
	//获取多媒体文件名
	private GetMediaByTaskIDResult getMultiMedias(GetMediaByTaskID xmlSerializable){
		// A null task id returns an empty result object instead of null, so getData still reports
		// success.
		GetMediaByTaskIDResult results = new GetMediaByTaskIDResult();
		String taskId=xmlSerializable.getmTaskID();
		if(taskId == null){
			return results;
		}
		List<MultiMedias> multiMedias = null;
		String eventId = xmlSerializable.getmEventID();
		GetMediaByTaskID.MediaType mediaType = xmlSerializable.getMediaType();
		// The media type picks the uploaded flag to query: REPORT_FAIL reads flag 0,
		// REPORT_SUCCESS flag 1, DOWNLOAD flag 2, and any other value, null included, reads every
		// media row of the task whatever its event.
		if(mediaType == GetMediaByTaskID.MediaType.REPORT_FAIL){
			multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(taskId,eventId, 0);
		}else if(mediaType == GetMediaByTaskID.MediaType.REPORT_SUCCESS){
			multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(taskId,eventId, 1);
		}else if(mediaType == GetMediaByTaskID.MediaType.DOWNLOAD){
			multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(taskId,eventId, 2);
		}else{
			multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(taskId);
		}
		if(multiMedias != null){
			for (MultiMedias multiMedia : multiMedias) {
				MediaFile mediaFile = new MediaFile();
				// Integer columns are turned into strings because MediaFile holds type and phase
				// as text.
				mediaFile.setmType(String.valueOf(multiMedia.getI_FILETYPE()));
				mediaFile.setmPhase(String.valueOf(multiMedia.getI_PHASE()));
				mediaFile.setName(multiMedia.getS_FILENAME());
				mediaFile.setmTime(multiMedia.getD_CREATETIME());
				mediaFile.setmEventId(multiMedia.getS_EVENTID());
				mediaFile.setmUploadedFlag(multiMedia.getI_UPLOADEDFLAG());
				results.getmMediaFiles().add(mediaFile);
			}
		}
		return results;
	}
	
	//获取多媒体文件
	private List<IResult> getMultiMedias(MultiMediaCondition xmlSerializable){
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		List<MultiMedias> multiMedias = null;
		// A null condition makes the switch throw, which getData turns into failure. SEARCH_UPLOAD
		// queries by keeper SN only, REUPLOAD by keeper, task and event, and every other condition
		// by task id alone.
		switch(xmlSerializable.getmCondition()){
		case SEARCH_UPLOAD:multiMedias = CityManagerDataManager.getDataProvider().getUploadMultiMedias(xmlSerializable.getS_KEEPERSN());
			break;
		case REUPLOAD: multiMedias = CityManagerDataManager.getDataProvider().reUploadMedia(xmlSerializable.getS_KEEPERSN(), xmlSerializable.getS_TASKID(), xmlSerializable.getS_EVENTID());
			break;
		default:multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(xmlSerializable.getS_TASKID());
		}
		if(multiMedias != null){
			for (MultiMedias multiMedia : multiMedias) {
				MultiMediaResult multiMediaResult = new MultiMediaResult();
				multiMediaResult.setS_KEEPERSN(multiMedia.getS_KEEPERSN());
				multiMediaResult.setS_TASKID(multiMedia.getS_TASKID());
				multiMediaResult.setS_EVENTID(multiMedia.getS_EVENTID());
				multiMediaResult.setI_FILETYPE(multiMedia.getI_FILETYPE());
				multiMediaResult.setS_FILENAME(multiMedia.getS_FILENAME());
				multiMediaResult.setD_CREATETIME(multiMedia.getD_CREATETIME());
				multiMediaResult.setI_PHASE(multiMedia.getI_PHASE());
				// The stored report count travels as the result's number, which
				// updateMediaUploadNumber later writes back into the report count.
				multiMediaResult.setNumber(multiMedia.getI_REPORTNUMBER());
				multiMediaResult.setI_UPLOADEDFLAG(multiMedia.getI_UPLOADEDFLAG());
				results.add(multiMediaResult);
			}
		}
		return results;
	}
	
	//获取感兴趣点列表
	private List<IResult> getInterestPointList(InterestPoint xmlSerializable) {
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		// Only the keeper SN filters the query; the request's other fields are ignored.
		List<CM_Interest> cmInterests = CityManagerDataManager.getDataProvider().getCM_InterestList(xmlSerializable.getKeeperSN());
		if(cmInterests != null){
			for (CM_Interest cmInterest : cmInterests) {
				InterestPointResult interestPointResult = new InterestPointResult();
				interestPointResult.setKeeperSN(cmInterest.get_keeperSN());
				interestPointResult.setName(cmInterest.get_name());
				interestPointResult.setAddress(cmInterest.get_address());
				interestPointResult.setLongitude(getDouble(cmInterest.get_coordX()));
				interestPointResult.setLatitude(getDouble(cmInterest.get_coordY()));
				interestPointResult.setExtendedInfo(cmInterest.get_extendedInfo());
				results.add(interestPointResult);
			}
		}
		return results;
	}
	
	//获取上报列表.
	private List<IResult> getUploadTaskList(UploadTask xmlSerializable){
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		// The second argument 0 is the same one the WSC_ALL history condition passes.
		List<CM_Histories> cmHistories = CityManagerDataManager.getDataProvider().getAllCMHistories(xmlSerializable.getmKeeperSN(), 0);
		if(cmHistories != null){
			for (CM_Histories cmHistory : cmHistories) {
				HistoryResult historyResult = transFrom(cmHistory);
				GetMediaByTaskIDResult getMediaByTaskIDResult = new GetMediaByTaskIDResult();
				// Media are looked up by task id alone, one provider call per history row, so rows
				// that share a task id get the same media list.
				List<MultiMedias> multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(cmHistory.getS_TASKID());
				if(multiMedias != null){
					for(MultiMedias multiMedia:multiMedias){
						MediaFile mediaFile = new MediaFile();
						mediaFile.setmType(String.valueOf(multiMedia.getI_FILETYPE()));
						mediaFile.setmPhase(String.valueOf(multiMedia.getI_PHASE()));
						mediaFile.setName(multiMedia.getS_FILENAME());
						mediaFile.setmEventId(multiMedia.getS_EVENTID());
						mediaFile.setmUploadedFlag(multiMedia.getI_UPLOADEDFLAG());
						getMediaByTaskIDResult.getmMediaFiles().add(mediaFile);
					}
				}
				UploadTaskResult uploadTaskResult = new UploadTaskResult();
				uploadTaskResult.setmHistoryResult(historyResult);
				uploadTaskResult.setmGetMediaByTaskIDResult(getMediaByTaskIDResult);
				results.add(uploadTaskResult);
			}
		}
		
		return results;
	}
	
	//获取任务列表,返回简单任务列表
	private List<IResult> getAllTasks(GetTask xmlSerializable){
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		List<LocalTask> cmTasks = null;
		// Type 5 goes to getDisposeTasks with the filter and ss values; every other type uses
		// getTasks with just type and keeper SN.
		if(xmlSerializable.getType() == 5){
			cmTasks = CityManagerDataManager.getDataProvider().getDisposeTasks(xmlSerializable.getType(),xmlSerializable.getKeeperSN(),xmlSerializable.getFilter(),xmlSerializable.getSs());
		}else{
			cmTasks = CityManagerDataManager.getDataProvider().getTasks(xmlSerializable.getType(),xmlSerializable.getKeeperSN());
		}
		
		if(cmTasks == null){
			return results;
		}
		for (LocalTask cmTask : cmTasks) {
			// Each row becomes a GetTaskResult through the Builder that takes a LocalTask.
			results.add(new GetTaskResult.Builder(cmTask).build());
		}	
		return results;
	}
	
	//获取任务数量列表
	private List<IResult> getTaskCount(TaskCount xmlSerializable) throws Exception{
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		// Reads all of the keeper's tasks regardless of type; a null list returns an empty list
		// with no count object at all.
		List<LocalTask> cmTasks = CityManagerDataManager.getDataProvider().getTasks(xmlSerializable.getmKeeperSN());
		if(cmTasks == null){
			return results;
		}
		TaskCountResult result = new TaskCountResult();
		int wthsCount = 0;
		int wthcCount = 0;
		int wtczCount = 0;
		int zxdcCount = 0;
		int qjdcCount = 0;
		for (LocalTask cmTask : cmTasks) {
			int type = cmTask.getTaskType();
			// Type 1 counts into wthcCount, 2 into wthsCount, 8 into zxdcCount and 9 into
			// qjdcCount; other types are not counted. Example: types 1, 1, 8 and 7 give wthc 2,
			// zxdc 1 and every other count 0.
			switch (type) {
			case 1:
				wthcCount++;
				break;
			case 2:
				wthsCount++;
				break;
			case 5:
				boolean flag = cmTask.getTaskRead();
				String keeperSn = cmTask.getLockUser();
				// A type 5 task is counted only when it is unread and has a non-empty lock user;
				// read or unlocked ones are left out.
				if(!flag && !TextUtils.isEmpty(keeperSn)){
					wtczCount++;
				}
				break;
			case 8:
				zxdcCount++;
				break;
			case 9:
				qjdcCount++;
				break;
			}
		}	
		result.setWthsCount(wthsCount);
		result.setWthcCount(wthcCount);
		result.setWtczCount(wtczCount);
		result.setZxdcCount(zxdcCount);
		result.setQjdcCount(qjdcCount);
		// The result list holds exactly one TaskCountResult when tasks were found.
		results.add(result);
		return results;
	}
	
	//验证上报表或多媒体表是否存在此记录
	private Object checkSingleMedia(UploadSingleMedia xmlSerializable){
		// The provider returns either a history row, a media row or something else; anything else
		// yields null, which getData reports as onFailure(ERROR).
		Object object = CityManagerDataManager.getDataProvider().checkSingleMedia(xmlSerializable.getTaskId(),xmlSerializable.getEventId(),xmlSerializable.getName(),xmlSerializable.getUploadFlag());
		if(object instanceof CM_Histories){
			CM_Histories cmHistories = (CM_Histories) object;
			HistoryResult historyResult = transFrom(cmHistories);
			GetMediaByTaskIDResult getMediaByTaskIDResult = new GetMediaByTaskIDResult();
			// Media for a matched history are gathered by its task id, and this copy includes the
			// creation time.
			List<MultiMedias> multiMedias = CityManagerDataManager.getDataProvider().getMultiMedias(cmHistories.getS_TASKID());
			if(multiMedias != null){
				for(MultiMedias multiMedia:multiMedias){
					MediaFile mediaFile = new MediaFile();
					mediaFile.setmType(String.valueOf(multiMedia.getI_FILETYPE()));
					mediaFile.setmPhase(String.valueOf(multiMedia.getI_PHASE()));
					mediaFile.setName(multiMedia.getS_FILENAME());
					mediaFile.setmEventId(multiMedia.getS_EVENTID());
					mediaFile.setmUploadedFlag(multiMedia.getI_UPLOADEDFLAG());
					mediaFile.setmTime(multiMedia.getD_CREATETIME());
					getMediaByTaskIDResult.getmMediaFiles().add(mediaFile);
				}
			}
			UploadTaskResult uploadTaskResult = new UploadTaskResult();
			uploadTaskResult.setmHistoryResult(historyResult);
			uploadTaskResult.setmGetMediaByTaskIDResult(getMediaByTaskIDResult);
			return uploadTaskResult;
		}else if(object instanceof MultiMedias){
			// A matched media row comes back as a single MultiMediaResult, with its report count
			// as number.
			MultiMedias multiMedia = (MultiMedias) object;
			MultiMediaResult multiMediaResult = new MultiMediaResult();
			multiMediaResult.setI_FILETYPE(multiMedia.getI_FILETYPE());
			multiMediaResult.setI_PHASE(multiMedia.getI_PHASE());
			multiMediaResult.setS_TASKID(multiMedia.getS_TASKID());
			multiMediaResult.setS_EVENTID(multiMedia.getS_EVENTID());
			multiMediaResult.setD_CREATETIME(multiMedia.getD_CREATETIME());
			multiMediaResult.setS_FILENAME(multiMedia.getS_FILENAME());
			multiMediaResult.setNumber(multiMedia.getI_REPORTNUMBER());
			multiMediaResult.setI_UPLOADEDFLAG(multiMedia.getI_UPLOADEDFLAG());
			return multiMediaResult;
		}
		return null;
	}
	
	//获取上/下班打卡查询结果
	private List<IResult> getOnOffDutyResults(OnOffDuty onOffDuty){
		List<IResult> results = new ArrayList<IResult>();
		if(onOffDuty == null){
			return results;
		}
		// Only the delimitation time is passed to the provider; no keeper SN filter is applied
		// here.
		List<CM_OnOffDuty> cmOnOffDutys = CityManagerDataManager.getDataProvider().getOnOffDuties(onOffDuty.getDelimitationTime());
		if(cmOnOffDutys == null){
			return results;
		}
		for (CM_OnOffDuty cmOnOffDuty : cmOnOffDutys) {
			OnOffDutyResult mergeTag = new OnOffDutyResult();
			mergeTag.setKeeperSN(cmOnOffDuty.getS_KEEPERSN());
			mergeTag.setSignTime(cmOnOffDuty.getD_SignTime());
			mergeTag.setCommute(cmOnOffDuty.getS_Commute());
			results.add(mergeTag);
		}
		return results;
		
	}
	
	//获取历史纪录.
	private List<IResult> getHistory(HistoryCondition xmlSerializable){
		List<IResult> results = new ArrayList<IResult>();
		if(xmlSerializable == null){
			return results;
		}
		List<CM_Histories> cmHistories = null;
		// A null condition throws and getData reports failure; a condition not listed leaves the
		// list null and yields an empty result.
		switch(xmlSerializable.getCondition()){
		case ALL: cmHistories = CityManagerDataManager.getDataProvider().getCMHistories(xmlSerializable.getmKeeperSN());
			break;
		case DKQD:
			String calendar = xmlSerializable.getmUploadTime();
			// The day range is built by appending " 00:00:00" and " 23:59:59" to the upload time,
			// so a date "D" queries from "D 00:00:00" to "D 23:59:59". Info type and BC code go
			// through getInt, becoming 0 when unparseable.
			cmHistories = CityManagerDataManager.getDataProvider().getCMHistoriesByDKQD(xmlSerializable.getmKeeperSN(), getInt(xmlSerializable.getmInfoTypeID()), getInt(xmlSerializable.getmBCCODE()), calendar+ " 00:00:00", calendar + " 23:59:59");
			break;
		case ZFZC_ALL:
			// The constant 1 is passed with the parsed upload type.
			cmHistories = CityManagerDataManager.getDataProvider().getCMHistoriesByZFZC(xmlSerializable.getmKeeperSN(), 1, getInt(xmlSerializable.getmUploadType()));
			break;
		case ZFZC_SEARCH:
			// Single-record lookups are wrapped in a one-element list; when nothing is found the
			// result is an empty list, which still counts as success.
			CM_Histories cmHistory = CityManagerDataManager.getDataProvider().getSingleCMHistories(xmlSerializable.getmTaskID(), xmlSerializable.getmEventID());
			if(cmHistory != null){
				cmHistories = new ArrayList<CM_Histories>();
				cmHistories.add(cmHistory);
			}
			break;
		case WSC_ALL:cmHistories = CityManagerDataManager.getDataProvider().getAllCMHistories(xmlSerializable.getmKeeperSN(), 0);
			break;
		// Paged query: offset and limit come from the request, with null as the second argument.
		case ALL_REFRESH:cmHistories = CityManagerDataManager.getDataProvider().getCMHistories(xmlSerializable.getmKeeperSN(),null, xmlSerializable.getOffset(), xmlSerializable.getLimit());
			break;
		case WTSB_SEARCH: CM_Histories cmHistories2 = CityManagerDataManager.getDataProvider().getSingleCMHistories(xmlSerializable.getmTaskID(), xmlSerializable.getmEventID());
			if(cmHistories2 != null){
				cmHistories = new ArrayList<CM_Histories>();
				cmHistories.add(cmHistories2);
			}
			break;
		case QJDC_SEARCH: CM_Histories cmHistories3 = CityManagerDataManager.getDataProvider().getSingleCMHistories(xmlSerializable.getmTaskID(), xmlSerializable.getmEventID());
			if(cmHistories3 != null){
				cmHistories = new ArrayList<CM_Histories>();
				cmHistories.add(cmHistories3);
			}
			break;
		case GRID_SEARCH:
			cmHistories = CityManagerDataManager.getDataProvider().getGridHistories(xmlSerializable.getmKeeperSN(),xmlSerializable.getStartTime(),xmlSerializable.getEndTime());
			break;
		default:
			break;
		}
		if(cmHistories != null){
			for (CM_Histories cmHistory : cmHistories) {
				results.add(transFrom(cmHistory));
			}
		}
		return results;
	}
	
	//删除历史纪录
	private boolean deleteHistory(HistoryCondition xmlSerializable){
		if(xmlSerializable == null){
			return false;
		}
		// Calls equals on the condition, so a null condition throws and deleteDate reports
		// failure.
		if(xmlSerializable.getCondition().equals(HistoryCondition.Condition.DELETE_HISTORY)){
			String mTimeStr = xmlSerializable.getmUploadTime();
			CityManagerDataManager.getDataProvider().deleteByTime(mTimeStr);
		}else if(xmlSerializable.getCondition().equals(HistoryCondition.Condition.DELETE_ZFZC)){
			CityManagerDataManager.getDataProvider().deleteHistory(xmlSerializable.getmKeeperSN(), xmlSerializable.getmTaskID(), xmlSerializable.getmEventID());
		}
		// Returns true for any condition, including one that matches neither branch, and ignores
		// the provider's delete results.
		return true;
	}
	
	//批量更新多媒体.
	private boolean updateMultiMedia(List<? extends IMerge> xmlSerializateList){
		if(xmlSerializateList == null || xmlSerializateList.size() <= 0){
			return false;
		}
		for (IMerge xmlSerializable:xmlSerializateList) {
			if(xmlSerializable instanceof MultiMediaCondition){
				MultiMediaCondition multiMediaCondition  = (MultiMediaCondition) xmlSerializable;
				// INSERT adds a row, DELETE_INSERT removes the row found by the original task id,
				// original event id and file name before adding the new one, and DELETE removes
				// rows by file name alone.
				if(multiMediaCondition.getmCondition() == MultiMediaCondition.Condition.INSERT){
					CityManagerDataManager.getDataProvider().insertMultiMedias(transform(multiMediaCondition));
				}else if(multiMediaCondition.getmCondition() == MultiMediaCondition.Condition.DELETE_INSERT){
					CityManagerDataManager.getDataProvider().deleteMultiMedias(multiMediaCondition.getOriginalTaskId(), multiMediaCondition.getOriginalEventId(), multiMediaCondition.getS_FILENAME());
					CityManagerDataManager.getDataProvider().insertMultiMedias(transform(multiMediaCondition));
				}else if(multiMediaCondition.getmCondition() == MultiMediaCondition.Condition.DELETE){
					CityManagerDataManager.getDataProvider().deleteMultiMedias(multiMediaCondition.getS_FILENAME());
				}
			}
		}
		// Returns true even if every element was skipped or each provider call failed.
		return true;
	}

	//多媒体对象转换
	private MultiMedias transform(MultiMediaCondition multiMediaCondition){
		MultiMedias multiMedia = new  MultiMedias();
		multiMedia.setS_KEEPERSN(multiMediaCondition.getS_KEEPERSN());
		multiMedia.setS_TASKID(multiMediaCondition.getS_TASKID());
		multiMedia.setS_EVENTID(multiMediaCondition.getS_EVENTID());
		// Rows built here start with report count 1; the uploaded flag is not set, so it keeps
		// whatever MultiMedias starts with.
		multiMedia.setI_REPORTNUMBER(1);
		multiMedia.setD_CREATETIME(multiMediaCondition.getD_CREATETIME());
		multiMedia.setI_FILETYPE(multiMediaCondition.getI_FILETYPE());
		multiMedia.setI_PHASE(multiMediaCondition.getI_PHASE());
		multiMedia.setS_FILENAME(multiMediaCondition.getS_FILENAME());
		multiMedia.setS_EXTENDEDINFO(multiMediaCondition.getS_EXTENDEDINFO());
		return multiMedia;
	}
	//删除多媒体文件
	private boolean deleteMultiMedia(MultiMediaCondition xmlSerializable){
		if(xmlSerializable == null){
			return false;
		}
		// Deletes twice: once with the creation time as given, then with that time converted from
		// yyyy-MM-dd HH:mm:ss into a millisecond string. The converted value is written back into
		// the caller's object; an unparseable time becomes "0" for the second pass.
		if(xmlSerializable.getmCondition() == MultiMediaCondition.Condition.DELETE_HISTORY){
			CityManagerDataManager.getDataProvider().deleteMultiMediasHistory(xmlSerializable.getD_CREATETIME());
			xmlSerializable.setD_CREATETIME(stringTime2String(xmlSerializable.getD_CREATETIME(),"yyyy-MM-dd HH:mm:ss"));
			CityManagerDataManager.getDataProvider().deleteMultiMediasHistory(xmlSerializable.getD_CREATETIME());
		}
		// Returns true for any condition, including ones other than DELETE_HISTORY that delete
		// nothing.
		return true;
	}
	
	/**
	 * Returns 0 for null or non-numeric input; "12" gives 12, "abc" prints a stack trace and gives
	 * 0.
	 */
	private int getInt(String str){
		try {
			if(str != null){
				return Integer.parseInt(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		
	}
	
	/**
	 * Same fallback as getInt: "1.5" gives 1.5, null or "x" gives 0.0.
	 */
	private Double getDouble(String str){
		try {
			if(str != null){
				return Double.parseDouble(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0;
		
	}
	
	//将指定格式的时间转换为毫秒时间.
	private long stringTime2Long(String dateStr,String format){
		if(dateStr == null || format == null){
			return 0l;
		}
		// SimpleDateFormat parses in the JVM's default time zone, so the same text can give
		// different millisecond values on devices set to different zones.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date date = sdf.parse(dateStr);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both null input and a parse failure give 0, which callers treat as a real time value.
		return 0l;
		
	}
	
	//将指定格式的时间转换为毫秒时间字符串.
	private String stringTime2String(String dateStr,String format){
		// A failed parse gives the string "0".
		long times = stringTime2Long(dateStr,format);
		return String.valueOf(times);
	}
	
	//被叫上报保存
	private boolean saveUploadPDA(UpLoadPDATask xmlSerializable) {
		if(xmlSerializable == null){
			return false;
		}
		// Only the upload text before the first "@" is passed as the state; "A@B" gives "A", and
		// text with no "@" is passed whole. A null upload text throws, which the calling saveData
		// reports as failure.
		CityManagerDataManager.getDataProvider().saveTaskState(xmlSerializable.getmUploadText().split("@")[0], xmlSerializable.getmTaskID(),xmlSerializable.getmEventID());
		// The return value is the history insert's result; the outcome of saveTaskState is not
		// checked.
		return saveUploadPDAInfo(xmlSerializable);
	}
	
	//保存任务信息.
	private boolean saveUploadPDAInfo(UpLoadPDATask xmlSerializable){
		if(xmlSerializable == null){
			return false;
		}
		CM_Histories cmHistories = new CM_Histories();
		cmHistories.setS_KEEPERSN(xmlSerializable.getmKeeperSN());
		cmHistories.setS_TASKID(getString(xmlSerializable.getmTaskID()));
		cmHistories.setI_UPLOADTYPE(xmlSerializable.getmUploadType());
		cmHistories.setI_INFOTYPEID(xmlSerializable.getmInfoTypeID());
		cmHistories.setS_PARTSN(xmlSerializable.getmPartSN());
		cmHistories.setS_BCCODE(xmlSerializable.getmBCCODE());
		cmHistories.setS_SCCODE(xmlSerializable.getmSCCODE());
		cmHistories.setD_COORDX(xmlSerializable.getmCoordX());
		cmHistories.setD_COORDY(xmlSerializable.getmCoordY());
		cmHistories.setI_UPLOADRESULT(xmlSerializable.getmUploadResult());
		cmHistories.setD_UPLOADTIME(xmlSerializable.getmUploadTime());
		cmHistories.setS_UPLOADTEXT(xmlSerializable.getmUploadText());
		cmHistories.setS_ADDRESS(xmlSerializable.getmAddress());
		cmHistories.setI_PHOTONUMBER(xmlSerializable.getmPhotoNumber());
		cmHistories.setI_VOICENUMBER(xmlSerializable.getmVoiceNumber());
		cmHistories.setI_NOTREPORTNUMBER(xmlSerializable.getNotReportNumber());
		// The event id is stored as given, so a null stays null, and no ZC code is set, unlike
		// saveUploadTextInfo.
		cmHistories.setS_EVENTID(xmlSerializable.getmEventID());
		cmHistories.setI_UPLOADEDFLAG(xmlSerializable.getmUploadedFlag());
		cmHistories.setS_DELAYTIME(xmlSerializable.getmDelayTime());
		cmHistories.setS_EXTENDEDINFO(getString(xmlSerializable.getmExtendedInfo()));
        return CityManagerDataManager.getDataProvider().insertCM_Histories(cmHistories);
    }
	
	//更新图片上报成功后的上报次数
	private boolean updateMediaUploadNumber(MultiMediaResult xmlSerializable){
		if(xmlSerializable == null){
			return false;
		}
		MultiMedias multiMedias = new MultiMedias();
		multiMedias.setS_KEEPERSN(xmlSerializable.getS_KEEPERSN());
		multiMedias.setS_TASKID(xmlSerializable.getS_TASKID());
		multiMedias.setS_EVENTID(xmlSerializable.getS_EVENTID());
		multiMedias.setI_FILETYPE(xmlSerializable.getI_FILETYPE());
		multiMedias.setS_FILENAME(xmlSerializable.getS_FILENAME());
		multiMedias.setD_CREATETIME(xmlSerializable.getD_CREATETIME());
		multiMedias.setI_PHASE(xmlSerializable.getI_PHASE());
		multiMedias.setI_UPLOADEDFLAG(xmlSerializable.getI_UPLOADEDFLAG());
		// The result's number is stored as the report count; whether the insert replaces an
		// existing row for the same file is decided by the provider.
		multiMedias.setI_REPORTNUMBER(xmlSerializable.getNumber());
		return CityManagerDataManager.getDataProvider().insertMultiMedias(multiMedias);
	}
	//判断媒体文件是否存在
	private MultiMediaResult isExistMedia(MediaName mediaName){
		// Looks the media up by file name only; a null answer becomes null here, which getData
		// reports as failure.
		Object object = CityManagerDataManager.getDataProvider().isExistMedia(mediaName.getName());
		if(object == null){
			return null;
		}
		// A non-null answer is cast to MultiMedias, so any other object type throws and is
		// reported as failure; only type, phase, task id, file name and uploaded flag are copied.
		MultiMedias multiMedia = (MultiMedias) object;
		MultiMediaResult multiMediaResult = new MultiMediaResult();
		multiMediaResult.setI_FILETYPE(multiMedia.getI_FILETYPE());
		multiMediaResult.setI_PHASE(multiMedia.getI_PHASE());
		multiMediaResult.setS_TASKID(multiMedia.getS_TASKID());
		multiMediaResult.setS_FILENAME(multiMedia.getS_FILENAME());
		multiMediaResult.setI_UPLOADEDFLAG(multiMedia.getI_UPLOADEDFLAG());
		return multiMediaResult;
	}
	//HistoryResult的转变
	private HistoryResult transFrom(CM_Histories cmHistories){
		HistoryResult results = new HistoryResult();
		results.setmTaskID(cmHistories.getS_TASKID());
		results.setmKeeperSN(cmHistories.getS_KEEPERSN());
		results.setmUploadType(cmHistories.getI_UPLOADTYPE());
		results.setmInfoTypeID(cmHistories.getI_INFOTYPEID());
		results.setmPartSN(cmHistories.getS_PARTSN());
		results.setmBCCODE(cmHistories.getS_BCCODE());
		results.setmSCCODE(cmHistories.getS_SCCODE());
		results.setmCoordX(cmHistories.getD_COORDX());
		results.setmCoordY(cmHistories.getD_COORDY());
		results.setmUploadResult(cmHistories.getI_UPLOADRESULT());
		results.setmUploadTime(cmHistories.getD_UPLOADTIME());
		results.setmUploadText(cmHistories.getS_UPLOADTEXT());
		results.setmAddress(cmHistories.getS_ADDRESS());
		results.setmPhotoNumber(cmHistories.getI_PHOTONUMBER());
		results.setmVoiceNumber(cmHistories.getI_VOICENUMBER());
		results.setmEventID(cmHistories.getS_EVENTID());
		results.setmUploadFlag(cmHistories.getI_UPLOADEDFLAG());
		// The row's not-reported count becomes the result's not-upload number.
		results.setNotUploadNumber(cmHistories.getI_NOTREPORTNUMBER());
		results.setmDelayTime(cmHistories.getS_DELAYTIME());
		results.setmExtendedInfo(cmHistories.getS_EXTENDEDINFO());
		results.setZcCode(cmHistories.getS_ZCCODE());
		return results;
		
	}
	
	/**
	 * Turns null into an empty string so string columns are never written as null.
	 */
	private String getString(String value){
		return value == null ? "":value;
	}

	/**
	 * Callback for every queued operation above. Every failure path in this class calls onFailure
	 * with ERROR. getData uses the single-IResult onSuccess for GetMediaByTaskID,
	 * UploadSingleMedia and MediaName requests; all other successes use the list overload.
	 */
	public interface LocalHandler{
		String SUCCESS ="success";
        String ERROR ="error";
        void onSuccess(List<IResult> datas);
        void onSuccess(IResult data);
        void onFailure(String message);
    }

}
