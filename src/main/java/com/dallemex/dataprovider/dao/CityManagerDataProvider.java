/*
 * Wraps one SQLite database, reached through greenDAO sessions, and offers lookups, saves and
 * deletes over five tables: media files, histories, tasks, on/off-duty sign records and interests.
 * init must run first: it opens the writable database and fills every DAO field from one session,
 * and destroy closes the handle and clears db. Many methods check db and return null, false or
 * nothing when it is null; the rest go straight to the DAOs or db and so need init to have run.
 * Deletes run inside synchronized(this), the monitor destroy also holds. Raw SQL is used in three
 * places: recounting pending media in CM_HISTORIES, building bitmask-driven task deletes, and
 * turning a query's rows into a JSON string.
 */
package com.dallemex.dataprovider.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dallemex.dataprovider.entity.CM_Histories;
import com.dallemex.dataprovider.entity.CM_Interest;
import com.dallemex.dataprovider.entity.CM_OnOffDuty;
import com.dallemex.dataprovider.entity.LocalTask;
import com.dallemex.dataprovider.entity.MultiMedias;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to manipulate the data, this data include all information might be used in this application.
 */
public class CityManagerDataProvider {

    //多媒体文件的查询、插入和删除
    private MultiMediasDao multimediasDao;
    /**
     * These four DAOs, like multimediasDao, come from the single session that init builds, and
     * they stay null until init succeeds.
     */
    private CM_HistoriesDao cm_historiesDao;
    private Cm_TasksDao cm_tasksDao;
    private CM_OnOffDutyDao cm_onOffDutyDao;
    private CM_InterestDao cm_interestDao;
    /**
     * A null db means init has not succeeded or destroy has run; isInit and the early-return
     * guards test this field.
     */
    private SQLiteDatabase db = null;

    /**
     * databasePath is given to the helper as the database name. The method returns false only when
     * getWritableDatabase yields null; calling it again replaces db and every DAO field with new
     * ones.
     */
    public boolean init(String databasePath, Context databaseContext) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(databaseContext, databasePath, null);
        db = helper.getWritableDatabase();
        if(db == null){
            return false;
        }
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        multimediasDao = daoSession.getMultiMediasDao();
        cm_historiesDao = daoSession.getCM_HistoriesDao();
        cm_tasksDao = daoSession.getCm_TasksDao();
        cm_onOffDutyDao = daoSession.getCM_OnOffDutyDao();
        cm_interestDao = daoSession.getCm_interestDao();
        return true;
    }

    public boolean isInit() {
        if (db == null) {
            return false;
        }
        return true;
    }

    /**
     * Holding the same monitor as the delete blocks means the handle cannot be closed while
     * another thread is inside one of them; the DAO fields are left set.
     */
    public synchronized void destroy() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Rows whose S_EVENTID is null are left out. The result is ordered by phase, then by file type
     * within a phase, and a null taskID gives null rather than an empty list.
     */
    public List<MultiMedias> getMultiMedias(String taskID){
        if(taskID == null){
            return null;
        }
        QueryBuilder qb = multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_TASKID.eq(taskID));//taskID not null
        qb.where(MultiMediasDao.Properties.S_EVENTID.isNotNull());// eventID not null
        qb.orderAsc(MultiMediasDao.Properties.I_PHASE, MultiMediasDao.Properties.I_FILETYPE);
        return qb.list();
    }

    /**
     * A null or empty eventID widens the match to any non-null event of the task, and status is
     * compared with the upload flag. For example, taskID "T1", eventID "" and status 0 return
     * every still-pending file of every event of T1.
     */
    public List<MultiMedias> getMultiMedias(String taskID, String eventID, int status){
        if(taskID == null){
            return null;
        }

        QueryBuilder qb = multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_TASKID.eq(taskID));//taskID not null
        // eventID not null
        if(!TextUtils.isEmpty(eventID)){
            qb.where(MultiMediasDao.Properties.S_EVENTID.eq(eventID));
        }else {
            qb.where(MultiMediasDao.Properties.S_EVENTID.isNotNull());
        }
        qb.where(MultiMediasDao.Properties.I_UPLOADEDFLAG.eq(status));
        qb.orderAsc(MultiMediasDao.Properties.I_PHASE, MultiMediasDao.Properties.I_FILETYPE);
        return qb.list();
    }

    /**
     * Gives back the first row with that file name, or null when none match; no ordering is
     * applied, so if several rows share the name, which one comes first is not fixed.
     */
    public MultiMedias isExistMedia(String path){
        if(path == null){
            return null;
        }
        QueryBuilder qb = multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_FILENAME.eq(path));
        List<MultiMedias> mList = qb.list();
        if(mList != null && mList.size() > 0){
            return mList.get(0);
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when nothing is pending, and null only for a null keeperSN.
     * Pending means upload flag 0 with a non-null event id; for rows with task ids "new_1",
     * "problemreport7" and "T9", only T9 is kept.
     */
    public List<MultiMedias> getUploadMultiMedias(String keeperSN){
        if(keeperSN == null){
            return null;
        }
        List<MultiMedias> notUploadMedias = new ArrayList<MultiMedias>();
        QueryBuilder qb = multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.I_UPLOADEDFLAG.eq(0),MultiMediasDao.Properties.S_KEEPERSN.eq(keeperSN));
        qb.where(MultiMediasDao.Properties.S_EVENTID.isNotNull());

        List<MultiMedias> allNotUploadList = qb.list();
        if(allNotUploadList == null || allNotUploadList.size()<=0){
            return notUploadMedias;
        }

        for(MultiMedias allNotUpload : allNotUploadList){
            String taskId = allNotUpload.getS_TASKID();
            if(taskId == null || taskId.startsWith("new_") || taskId.startsWith("problemreport")){
                continue;
            }

            notUploadMedias.add(allNotUpload);
        }

        return notUploadMedias;
    }

    /**
     * Removes matching rows for every task and event, does nothing before init or for a null name,
     * and reports no count.
     */
    public void deleteMultiMedias(String fileName){
        if(db == null) {
            return;
        }
        if(fileName == null){
            return;
        }
        QueryBuilder qb =  multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_FILENAME.eq(fileName));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Only fileName and db are guarded; taskID and eventID go into the filter as given, and a row
     * must match all three values to be removed.
     */
    public void deleteMultiMedias(String taskID, String eventID, String fileName){
        if(db == null) {
            return;
        }
        if(fileName == null){
            return;
        }
        QueryBuilder qb =  multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_TASKID.eq(taskID),
                MultiMediasDao.Properties.S_EVENTID.eq(eventID),
                MultiMediasDao.Properties.S_FILENAME.eq(fileName));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * insertOrReplace overwrites any row with the same primary key, so saving an edited entity
     * updates it in place.
     */
    public void saveMultiMedias(MultiMedias media){
        if(db == null) {
            return;
        }
        multimediasDao.insertOrReplace(media);
    }

    /**
     * 重新上传
     * @param keeperSN 表册号
     * @param taskId 抄表条目id
     * @param eventId 抄收事件id
     * @return 重新上传的多媒体列表
     */
    public List<MultiMedias> reUploadMedia(String keeperSN,String taskId,String eventId){
        // Null arguments return null before any table is touched.
        if (keeperSN == null || taskId == null || eventId == null) {
            return null;
        }
        // The count is taken again after the loop below resets flags, so I_NOTUPLOADNUMBER also
        // counts media reset from 1.
        String sql = "update  CM_HISTORIES  set I_NOTUPLOADNUMBER = (select  count(S_FILENAME) from CM_MULTIMEDIAS where S_TASKID = ? and S_EVENTID = ? and I_UPLOADEDFLAG =0) where  S_TASKID = ? and S_EVENTID = ?;";
        // This first pass writes the pending count as it stands before any flag is reset.
        db.execSQL(sql, new Object[]{taskId, eventId, taskId, eventId});

        //将条目对应的多媒体重新上传
        boolean isHaveInsert = true;
        List<MultiMedias> mm_list = null;
        QueryBuilder qb_media =  multimediasDao.queryBuilder();
        qb_media.where(MultiMediasDao.Properties.S_KEEPERSN.eq(keeperSN),
                MultiMediasDao.Properties.S_TASKID.eq(taskId),
                MultiMediasDao.Properties.S_EVENTID.eq(eventId));

        mm_list = qb_media.list();
        if(mm_list != null && mm_list.size() != 0){
            int size = mm_list.size();
            //修改多媒体
            for(int i = 0; i < size;i++){
                MultiMedias mm = mm_list.get(i);
                int upLoadFalg = mm.getI_UPLOADEDFLAG();//判断多媒体文件的上传状态
                // Only flags 0 and 1 are reset. With files flagged 0, 1 and 2, the first two end
                // up at flag 0 with report count 0, the third is untouched but still in the
                // returned list, and the recount goes from 1 to 2.
                if(upLoadFalg == 0 || upLoadFalg == 1){
                    mm.setI_REPORTNUMBER(0);//多媒体对应的上报次数清0
                    mm.setI_UPLOADEDFLAG(0);//多媒体重新上传
                    long mmInsertResult = multimediasDao.insertOrReplace(mm);
                    if(mmInsertResult == 0){
                        isHaveInsert = false;
                    }
                }
            }
            db.execSQL(sql, new Object[]{taskId, eventId, taskId, eventId});
            if(isHaveInsert){
                return mm_list;
            }
        }
        // Null comes back when no file matches or when any write returned 0; the history count has
        // already been updated by then either way.
        return null;
    }

    /**
     * 针对抄收事件单条进行多媒体的查询
     * @param taskid 抄表条目ID
     * @param eventid 抄收事件ID
     * @param upLoadType 查询的是多媒体(1)还是抄表录入孤儿事件(0)
     * @return 满足条件的多媒体或录入孤儿事件
     */
    public Object checkSingleMedia(String taskid, String eventid, String fileName, int upLoadType) {
        // Only upLoadType 0 checks the history row, and that row is returned only while its upload
        // flag is 0; otherwise, and for every other type, the media lookup follows. Callers must
        // test the returned Object's type.
        if(upLoadType ==0){
            CM_Histories cmH = getSingleCMHistories(taskid, eventid);
            if(cmH != null && cmH.getI_UPLOADEDFLAG() == 0){
                return cmH;
            }
        }

        if(fileName == null){
            return null;
        }

        QueryBuilder qb =  multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_FILENAME.eq(fileName),
                MultiMediasDao.Properties.S_TASKID.eq(taskid),
                MultiMediasDao.Properties.S_EVENTID.eq(eventid));

        List<MultiMedias> listMedia = qb.list();
        if(listMedia == null || listMedia.size() <= 0){
            return null;
        }
        return listMedia.get(0);
    }


    /**
     * Deletes media rows of every keeper and task whose S_CREATETIME is at or before addData.
     * SQLite compares the stored values, so addData must use the same format as that column.
     */
    public void deleteMultiMediasHistory(String addData){
        if(db == null) {
            return;
        }
        if(addData == null){
            return;
        }
        QueryBuilder qb =  multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_CREATETIME.le(addData));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }
    /**
     * phoneData is matched against S_TASKID. In greenDAO, unique() throws if more than one row
     * matches, so the three values are expected to pick out at most one file.
     */
    public boolean updateMultiMediasFlag(String phoneData, String eventid,String name){
        boolean ret = true;

        QueryBuilder qb =  multimediasDao.queryBuilder();
        qb.where(MultiMediasDao.Properties.S_TASKID.eq(phoneData),
                MultiMediasDao.Properties.S_EVENTID.eq(eventid),
                MultiMediasDao.Properties.S_FILENAME.eq(name));
        // unique() returns null when no row matches, and false is returned then.
        MultiMedias mm = (MultiMedias)qb.unique();
        if(mm == null){
            return false;
        }
        mm.setI_UPLOADEDFLAG(1);
        long mmInsertResult = multimediasDao.insertOrReplace(mm);
        if( mmInsertResult == 0){
            ret = false;
        }
        return ret;
    }
    /**
     * Returns every task of the keeper in no set order, with no db or null guard.
     */
    public List<LocalTask> getTasks(String keeperSN) {
        QueryBuilder qb = cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.S_KEEPERSN.eq(keeperSN));
        List<LocalTask> list = qb.list();
        return list;
    }

    /**
     * Same as above with the task type added to the filter.
     */
    public List<LocalTask> getTasks(int taskType, String keeperSN) {
        QueryBuilder qb = cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.I_TASKTYPE.eq(taskType),
                Cm_TasksDao.Properties.S_KEEPERSN.eq(keeperSN));
        List<LocalTask> list = qb.list();
        return list;
    }

    /**
     *  新建反馈的筛选
     * @param lockState  锁定状态的筛选位
     * @param eventState 事件状态的筛选位
     */
    public List<LocalTask> getDisposeTasks(int taskType, String keeperSN ,int lockState,int eventState){

        // Each bit of lockState adds one lock_user value: 0x01 adds "99", 0x02 adds keeperSN and
        // 0x08 adds "0". Bit 0x04 ORs in any lock_user other than "99" or keeperSN; under SQL
        // rules a NULL lock_user matches neither branch.
        QueryBuilder qb = cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.I_TASKTYPE.eq(taskType),
                Cm_TasksDao.Properties.S_KEEPERSN.eq(keeperSN));

        List<String> l_lockUsers = new ArrayList<String>();
        if((lockState & 0x01) == 0x01){
            l_lockUsers.add("99");
        }
        if((lockState & 0x02) == 0x02){
            l_lockUsers.add(keeperSN);
        }
        if((lockState & 0x08) == 0x08){
            l_lockUsers.add("0");
        }
        if((lockState & 0x04) == 0x04){
            // Worked case: lockState 0x05 gives lock_user in ("99") OR not in ("99", keeperSN),
            // which keeps every non-null lock except the keeper's own. lockState 0 adds no lock
            // filter at all.
            qb.whereOr(Cm_TasksDao.Properties.lock_user.in(l_lockUsers),Cm_TasksDao.Properties.lock_user.notIn("99",keeperSN));
        }else{
            if(l_lockUsers.size() > 0){
                qb.where(Cm_TasksDao.Properties.lock_user.in(l_lockUsers));
            }
        }

        // eventState works the same way on solve_statues: 0x01 adds "0", 0x04 adds "2", 0x08 adds
        // "3", and 0x02 ORs in every other value. For example, 0x03 keeps everything except "2"
        // and "3". Both groups are ANDed with the type and keeper conditions.
        List<String> l_eventType = new ArrayList<String>();
        if((eventState & 0x01) == 0x01){
            l_eventType.add("0");
        }
        if((eventState & 0x04) == 0x04){
            l_eventType.add("2");
        }
        if((eventState & 0x08) == 0x08){
            l_eventType.add("3");
        }
        if((eventState & 0x02) == 0x02){
            qb.whereOr(Cm_TasksDao.Properties.solve_statues.in(l_eventType),Cm_TasksDao.Properties.solve_statues.notIn("0","2","3"));
        }else{
            if(l_eventType.size() > 0){
                qb.where(Cm_TasksDao.Properties.solve_statues.in(l_eventType));
            }
        }

        qb.orderAsc(Cm_TasksDao.Properties.S_ENDTIME);
        List<LocalTask> list = qb.list();
        return list;
    }

    /**
     * Returns false before init or when insertOrReplace reports row id 0.
     */
    public boolean insertMultiMedias(MultiMedias multiMedias){
        if(db == null) {
            return false;
        }
        long result = multimediasDao.insertOrReplace(multiMedias);
        if(result == 0){
            return false;
        }
        return true;
    }

    /**
     * Only type-5 tasks are rewritten: older rows for the same keeper and task id are deleted
     * first, then the description is split on "@". Other types are stored as given.
     */
    public void saveCm_Tasks(LocalTask entity) {
        if(entity.getTaskType() == 5){
            /*
             *  先删除同一人员、同一任务ID的旧数据
             */
            QueryBuilder qb =  cm_tasksDao.queryBuilder();
            qb.where(Cm_TasksDao.Properties.S_KEEPERSN.eq(entity.getKeeperSn()),
                    Cm_TasksDao.Properties.S_TASKID.eq(entity.getTaskId()));
            DeleteQuery dq = qb.buildDelete();
            synchronized(this) {
                dq.executeDeleteWithoutDetachingEntities();
            }

            // 描述按"@"分隔为各字段
            String infos = entity.getTaskDescription();
            // The description must be non-null here, since split runs outside the try. Its parts
            // fill lock user, task state, solve status, feedback way, send info and task info in
            // that order.
            String[] info = infos.split("@");
            try{
                entity.setLockUser(info[0]);
                entity.setTaskState(info[1]);
                entity.setSolveStatues(info[2]);
                entity.setFeedbackWay(info[3]);
                entity.setSendInfo(info[4]);
                entity.setTaskInfo(info[5]);
                entity.setTaskRead(false);
            }catch(Exception e){

            }

        }
        cm_tasksDao.insertOrReplace(entity);
    }
    /**
     * Returns true only when a matching unread task is switched to read and saved. No match, an
     * already-read task or a write result of 0 all give false, and greenDAO's unique() throws on
     * duplicate matches.
     */
    public boolean updateTask(LocalTask task){

        boolean ret = true;

        QueryBuilder qb = cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.S_TASKID.eq(task.getTaskId()),
                Cm_TasksDao.Properties.S_KEEPERSN.eq(task.getKeeperSn()));
        LocalTask task_update = (LocalTask)qb.unique();
        if(task_update == null){
            return false;
        }
        boolean isRead = task_update.getTaskRead();
        if(isRead){
            return false;
        }
        task_update.setTaskRead(true);//设置已读
        long result = cm_tasksDao.insertOrReplace(task_update);
        if(result == 0){
            ret = false;
        }
        return ret;
    }

    /**
     * Sets only the solve status of the task with this task id and event id, and does nothing when
     * no row matches.
     */
    public void lockedTask(String task, String eventid,String eventType){
        QueryBuilder qb = cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.S_TASKID.eq(task),
                Cm_TasksDao.Properties.S_EVENTID.eq(eventid));
        LocalTask entity = (LocalTask)qb.unique();
        if(entity != null){
            entity.setSolveStatues(eventType);
            cm_tasksDao.insertOrReplace(entity);
        }
    }

    /**
     * Maps a task state code to a solve-status value, for example "26B" to "12". Unlisted codes
     * change nothing, and a null taskstate throws, as switching on a null String does in Java.
     */
    public void saveTaskState(String taskstate, String task, String eventid){

        // 根据任务状态设置对应的处理状态
        switch (taskstate){
            case "21":
                lockedTask(task, eventid, "6");
                break;
            case "26":
                lockedTask(task, eventid, "10");
                break;
            case "26B":
                lockedTask(task, eventid, "12");
                break;
            case "26C":
                lockedTask(task, eventid, "-6");
                break;
            case "16":
                lockedTask(task, eventid, "-1");
                break;
            case "24":
                lockedTask(task, eventid, "-2");
                break;
        }
    }


    /**
     * Before init this returns false; otherwise the result of the histories DAO's own
     * insertCM_Histories is returned as is.
     */
    public boolean insertCM_Histories(CM_Histories histories){
        if(db == null) {
            return false;
        }
        return cm_historiesDao.insertCM_Histories(histories);
    }

    /**
     * taskID only has to be non-null; rows are removed by keeper and event id. true is returned
     * once the guard passes, whether or not any row was deleted.
     */
    public boolean deleteTask(String keeperSN,String taskID,String eventID){
        if(keeperSN == null || taskID == null || eventID == null){
            return false;
        }
        QueryBuilder qb =  cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.S_KEEPERSN.eq(keeperSN),
                Cm_TasksDao.Properties.S_EVENTID.eq(eventID));//根据eventid和keeperSN删除
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
        return true;
    }

    /**
     * Deletes type-5 tasks of the keeper whose solve status is picked by bits: 0x01 status 3, 0x02
     * status 13, 0x04 status 2 locked by someone else, 0x08 status 2 locked by the keeper, and
     * 0x10 status 1 locked by someone else.
     */
    public boolean deleteAllTask(String keeperSN,int status){
        if(keeperSN == null){
            return false;
        }

        List<Object> args = new ArrayList<Object>();
        String sql =  "delete from CM_TASKS where S_KEEPERSN = ? and I_TASKTYPE = 5 and (";
        args.add(keeperSN);

        if((status & 0x01) == 0x01){
            sql += " solve_statues = 3 or";
        }
        if((status & 0x02) == 0x02){
            sql += " solve_statues = 13 or";
        }
        if((status & 0x04) == 0x04){//他人锁定
            sql += "(solve_statues = 2 and lock_user <> ?) or";
            args.add(keeperSN);
        }
        if((status & 0x08) == 0x08){//本人锁定
            sql += "(solve_statues = 2 and lock_user = ?) or";
            args.add(keeperSN);
        }
        if((status & 0x10) == 0x10){
            sql += "(solve_statues = 1 and lock_user <> ?) or";
            args.add(keeperSN);
        }

        // For status 0x05 the tail "(solve_statues = 2 and lock_user <> ?) or" loses its "or" and
        // args are [keeperSN, keeperSN]. For status 0 nothing was appended, so " 0" gives "and (
        // 0)", which deletes nothing.
        sql = sql.endsWith("or") ? sql.substring(0, sql.length() - 2) : sql + " 0";//将最后多余的or去掉
        sql += ");";

        SQLiteDatabase database = cm_tasksDao.getDatabase();
        // If this thread already holds the database lock, for example inside an outer transaction,
        // the delete joins it. Otherwise it gets its own transaction, and a thrown execSQL skips
        // setTransactionSuccessful so endTransaction rolls it back.
        if(database.isDbLockedByCurrentThread()){
            cm_tasksDao.getDatabase().execSQL(sql, args.toArray());
        }else{
            database.beginTransaction();
            try{
                cm_tasksDao.getDatabase().execSQL(sql, args.toArray());
                database.setTransactionSuccessful();
            }finally{
                database.endTransaction();
            }
        }

        return true;
    }

    /**
     * Overwrites or adds the task by primary key; nothing is reported back.
     */
    public void verifyTask(LocalTask task){
        if(db == null) {
            return;
        }
        cm_tasksDao.insertOrReplace(task);
    }

    /**
     * 根据事件ID获取对应任务
     * @param taskID
     * @param eventID
     * @return
     */
    public LocalTask getSingleCmTasks(String taskID, String eventID){
        // Null comes back before init or when either id is null. The filter itself uses only
        // eventID, so the first row with that event is returned whatever its task id.
        if(db == null) {
            return null;
        }
        LocalTask localTask = null;
        if(taskID == null || eventID == null){
            return null;
        }
        QueryBuilder qb =  cm_tasksDao.queryBuilder();
        qb.where(Cm_TasksDao.Properties.S_EVENTID.eq(eventID));//根据eventid查询
        List<LocalTask> list = qb.list();
        if(list == null || list.size()<=0){
            return localTask;
        }
        return list.get(0);
    }

    //按上传状态和上传类型查询人员历史记录
    public List<CM_Histories> getCMHistoriesByZFZC(String keeperSN, int upLoadstate, int filetype){

        // A null keeperSN gives null; otherwise the upload flag and upload type must both match.
        if(keeperSN == null){
            return null;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN),
                CM_HistoriesDao.Properties.I_UPLOADEDFLAG.eq(upLoadstate),
                CM_HistoriesDao.Properties.I_UPLOADTYPE.eq(filetype));
        List<CM_Histories> listhistory = qb.list();
        return listhistory;
    }

    //根据开始时间和截至时间查询历史记录
    public List<CM_Histories> getCMHistoriesByDKQD(String keeperSN, int upLoadstate, int BCtype, String StartTime, String EndTime){

        if(keeperSN == null){
            return null;
        }
        // upLoadstate is compared with I_INFOTYPEID. S_BCCODE is cast to an integer, so a stored
        // "05" matches BCtype 5. Upload times are kept within an inclusive range and sorted oldest
        // first.
        String[] SC = {"01", "02"};
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN),
                CM_HistoriesDao.Properties.I_INFOTYPEID.eq(upLoadstate),
                new WhereCondition.StringCondition("CAST(" + CM_HistoriesDao.Properties.S_BCCODE.columnName
                        + " AS INTEGER) = CAST(? AS INTEGER)", BCtype),
                CM_HistoriesDao.Properties.S_SCCODE.in(SC),
                CM_HistoriesDao.Properties.S_UPLOADTIME.ge(StartTime),
                CM_HistoriesDao.Properties.S_UPLOADTIME.le(EndTime));
        qb.orderAsc(CM_HistoriesDao.Properties.S_UPLOADTIME);
        List<CM_Histories> listhistory = qb.list();
        return listhistory;
    }

    /**
     * All of the keeper's histories, newest upload time first.
     */
    public List<CM_Histories> getCMHistories(String keeperSN){
        if(keeperSN == null){
            return null;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN));
        qb.orderDesc(CM_HistoriesDao.Properties.S_UPLOADTIME);
        List<CM_Histories> listhistory = qb.list();
        return listhistory;
    }

    /**
     * limit takes endPosition as a row count, not an end index: startPosition 20 with endPosition
     * 10 returns the rows at offsets 20 to 29. A null type drops the type filter, and a non-null
     * one is compared as text with I_UPLOADTYPE.
     */
    public List<CM_Histories> getCMHistories(String keeperSN,String type,int startPosition,int endPosition){
        if(keeperSN == null){
            return null;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        //查询条件
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN));
        if(type != null){
            qb.where(CM_HistoriesDao.Properties.I_UPLOADTYPE.eq(type));
        }

        qb.orderDesc(CM_HistoriesDao.Properties.S_UPLOADTIME);
        qb.limit(endPosition);
        qb.offset(startPosition);
        List<CM_Histories> listhistory = qb.list();
        return listhistory;
    }

    /**
     * Upload time is inclusive at both ends, and upload type 0, info type 1, BC code "99" and SC
     * code "03" or "04" must all hold; results are sorted oldest first.
     */
    public List<CM_Histories> getGridHistories(String keeperSN,String start,String end){
        if(keeperSN == null){
            return null;
        }
        String[] SC = {"03", "04"};

        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN),
                CM_HistoriesDao.Properties.S_UPLOADTIME.ge(start),
                CM_HistoriesDao.Properties.S_UPLOADTIME.le(end),
                CM_HistoriesDao.Properties.I_UPLOADTYPE.eq(0),
                CM_HistoriesDao.Properties.I_INFOTYPEID.eq(1),
                CM_HistoriesDao.Properties.S_BCCODE.eq("99"),
                CM_HistoriesDao.Properties.S_SCCODE.in(SC));
        qb.orderAsc(CM_HistoriesDao.Properties.S_UPLOADTIME);
        List<CM_Histories> listhistory = qb.list();
        return listhistory;
    }

    /**
     * Removes histories of every keeper uploaded at or before time, which must use the stored
     * S_UPLOADTIME format.
     */
    public void deleteByTime(String time){
        if(db == null) {
            return;
        }
        if(time == null){
            return;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_UPLOADTIME.le(time));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Has no db or null guard; a row must match keeper, task and event to be removed.
     */
    public void deleteHistory(String keeperSN,String taskID,String eventID){
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN),
                CM_HistoriesDao.Properties.S_TASKID.eq(taskID),
                CM_HistoriesDao.Properties.S_EVENTID.eq(eventID));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据任务ID和事件ID在接口表中查询条目
     * @param taskID 任务ID
     * @param eventID 事件ID
     * @return 满足条件的条目对象
     */
    public CM_Histories getSingleCMHistories(String taskID, String eventID){
        if(db == null) {
            return null;
        }
        // Only taskID is null-checked; the first row matching both ids is returned, or null when
        // there is none.
        if(taskID == null){
            return null;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_TASKID.eq(taskID));//根据taskid查询
        qb.where(CM_HistoriesDao.Properties.S_EVENTID.eq(eventID));//根据eventid查询
        List<CM_Histories> listhistory = qb.list();
        if(listhistory == null || listhistory.size()<=0){
            return null;
        }
        return listhistory.get(0);
    }

    /**
     * 获取所有未上传的条目
     * @param keeperSN 表册号
     * @param notUploadeFlag 未上传标志
     * @return 满足条件的条目列表
     */
    public List<CM_Histories> getAllCMHistories(String keeperSN, int notUploadeFlag){
        if(db == null) {
            return null;
        }
        // Returns null before init; otherwise the keeper's rows whose upload flag equals
        // notUploadeFlag, in no set order.
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_KEEPERSN.eq(keeperSN),
                CM_HistoriesDao.Properties.I_UPLOADEDFLAG.eq(notUploadeFlag));

        return qb.list();
    }

    /**
     * 在接口表中删除条目
     * @param taskID 任务ID
     * @param eventID 事件ID
     */
    public void deleteCMHistories(String taskID, String eventID){
        if(db == null) {
            return;
        }
        // Does nothing before init or when either id is null; rows with this task and event are
        // removed for any keeper.
        if(taskID == null || eventID == null){
            return;
        }
        QueryBuilder qb =  cm_historiesDao.queryBuilder();
        qb.where(CM_HistoriesDao.Properties.S_TASKID.eq(taskID));//根据taskid删除
        qb.where(CM_HistoriesDao.Properties.S_EVENTID.eq(eventID));//根据eventid删除
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    public boolean updateNotUploadMedia(String taskID,String eventID){
        boolean ret = true;
        // This adjusts I_NOTREPORTNUMBER; the count that reUploadMedia recomputes is the separate
        // I_NOTUPLOADNUMBER column.
        QueryBuilder qb_history =  cm_historiesDao.queryBuilder();
        qb_history.where(CM_HistoriesDao.Properties.S_TASKID.eq(taskID));

        qb_history.where(CM_HistoriesDao.Properties.S_EVENTID.eq(eventID));
        //单个条目
        List<CM_Histories> h_list = qb_history.list();
        if(h_list == null || h_list.isEmpty()){
            return false;
        }
        //修改接口表中的多媒体未上传数
        CM_Histories h =  h_list.get(0);

        // Decrements I_NOTREPORTNUMBER by one with no floor at zero. With no matching history row,
        // false is returned.
        int number = h.getI_NOTREPORTNUMBER() - 1;
        h.setI_NOTREPORTNUMBER(number);
        // The result of the save alone decides the return value, and it is false when db is null.
        boolean b = insertCM_Histories(h);
        if(b){
            ret = true;
        }else{
            ret = false;
        }
        return ret;

    }
    public List<CM_OnOffDuty> getOnOffDuties(long time){
        if(db == null) {
            return null;
        }
        QueryBuilder qb = cm_onOffDutyDao.queryBuilder();
        // Keeps sign records strictly after time, so time must be in the same unit as the stored
        // D_SignTime.
        qb.where(CM_OnOffDutyDao.Properties.D_SignTime.gt(time));

        List<CM_OnOffDuty> onOffDutyList = qb.list();
        return onOffDutyList;
    }

    public boolean insertCM_OnOffDuty(CM_OnOffDuty onOffDuty){
        if(db == null) {
            return false;
        }
        // Returns false before init or when insertOrReplace reports row id 0.
        long result = cm_onOffDutyDao.insertOrReplace(onOffDuty);
        if(result == 0){
            return false;
        }
        return true;
    }

    public boolean insertCM_Interest(CM_Interest onOffDuty){
        if(onOffDuty == null){
            return false;
        }
        String info = onOffDuty.get_extendedInfo();
        // "favor" is exclusive: every row carrying it, for any keeper, is cleared before the new
        // entity is saved. Afterwards only the saved entity can hold it. Both steps share one
        // transaction, so if the save fails, the previous mark is kept.
        db.beginTransaction();
        try{
        // The match is exact and case-sensitive; other extended-info values skip the clearing
        // step.
        if(info != null && info.equals("favor")){
            QueryBuilder qb = cm_interestDao.queryBuilder();
            qb.where(CM_InterestDao.Properties.S_EXTENDEDINFO.eq("favor"));
            List<CM_Interest> interestList = qb.list();
            if(interestList != null){
                for(CM_Interest entity : interestList){
                    // Cleared rows get an empty string, not null.
                    entity.set_extendedInfo("");
                    cm_interestDao.insertOrReplace(entity);
                }
            }
        }

        long result = cm_interestDao.insertOrReplace(onOffDuty);
        if(result == 0){
            return false;
        }
        db.setTransactionSuccessful();
        return true;
        }finally{
            db.endTransaction();
        }
    }

    /**
     * Removes interests with this name for every keeper.
     */
    public void delectCM_Interest(String key){
        if(key == null){
            return;
        }
        QueryBuilder qb =  cm_interestDao.queryBuilder();
        qb.where(CM_InterestDao.Properties.S_NAME.eq(key));
        DeleteQuery dq = qb.buildDelete();
        synchronized(this) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * info is matched against the keeper column, and every matching interest is returned in no set
     * order.
     */
    public List<CM_Interest> getCM_InterestList(String info){
        QueryBuilder qb = cm_interestDao.queryBuilder();
        qb.where(CM_InterestDao.Properties.S_KEEPERSN.eq(info));
        List<CM_Interest> cmInterestList = qb.list();
        return cmInterestList;
    }

    /**
     * Runs one non-query statement on db. An SQLException is printed and gives false, while other
     * runtime exceptions still propagate.
     */
    public boolean execSQL(String sql){
        try{
            db.execSQL(sql);
            return true;
        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty result gives null, not "[]". Every column is read with getString, so "select 1 as
     * a" yields [{"a":"1"}], and for duplicate column names the later value overwrites the earlier
     * one in the row's object.
     */
    public String query(String sql){
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if(cursor == null || cursor.getCount()<=0){
            if(cursor != null){
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        JSONArray jsonArry = new JSONArray();
        // After moveToNext on the last row, the position equals the count, which ends the loop.
        while(cursor.getPosition()<cursor.getCount()){
            JSONObject data = new JSONObject();
            int count = cursor.getColumnCount();
            for(int i=0;i<count;i++){
                try {
                    // A JSONException skips only this column; the rest of the row is still built.
                    data.put(cursor.getColumnName(i),cursor.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArry.put(data);
            cursor.moveToNext();
        }
        cursor.close();
        return jsonArry.toString();
    }
}
