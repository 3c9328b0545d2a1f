/*
 * Stores media file records in the CM_MULTIMEDIAS SQLite table through greenDAO. The static
 * methods create and drop the table. bindValues and the two readEntity methods map an entity to
 * and from statement and cursor columns in the order set by Properties, and the public helpers
 * build queries on top of them. A row is identified by task id, event id and file name together,
 * and the DAO has no key value of its own, so lookups, deletes and updates work through column
 * conditions and insertOrReplace. Upload state lives in I_UPLOADEDFLAG, and reUploadMedia also
 * writes a count into the CM_HISTORIES table.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dallemex.dataprovider.entity.MultiMedias;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "CM_MULTIMEDIAS".
*/
public class MultiMediasDao extends AbstractDao<MultiMedias, Void> {

    public static final String TABLENAME = "CM_MULTIMEDIAS";

    /**
     * Properties of entity MultiMedias.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must match both the column order in createTable and the cursor offsets
         * in readEntity; bindValues uses ordinal plus one because statement bindings start at 1.
         */
        public final static Property S_KEEPERSN = new Property(0, String.class, "S_KEEPERSN", false, "S_KEEPERSN");
        public final static Property S_TASKID = new Property(1, String.class, "S_TASKID", false, "S_TASKID");
        public final static Property S_EVENTID = new Property(2, String.class, "S_EVENTID", false, "S_EVENTID");
        public final static Property I_FILETYPE = new Property(3, Integer.class, "I_FILETYPE", false, "I_FILETYPE");
        public final static Property S_FILENAME = new Property(4, String.class, "S_FILENAME", false, "S_FILENAME");
        public final static Property S_CREATETIME = new Property(5, String.class, "S_CREATETIME", false, "S_CREATETIME");
        public final static Property I_PHASE = new Property(6, Integer.class, "I_PHASE", false, "I_PHASE");
        public final static Property I_REPORTNUMBER = new Property(7, Integer.class, "I_REPORTNUMBER", false, "I_REPORTNUMBER");
        public final static Property I_UPLOADEDFLAG = new Property(8, Integer.class, "I_UPLOADEDFLAG", false, "I_UPLOADEDFLAG");
        public final static Property S_EXTENDEDINFO = new Property(9, String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
    };


    public MultiMediasDao(DaoConfig config) {
        super(config);
    }
    
    public MultiMediasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // S_EVENTID is nullable yet part of the composite key; SQLite accepts NULL in such a key
        // column and treats NULLs as distinct, so rows with a null event id are not kept unique by
        // the key.
        db.execSQL("CREATE TABLE " + constraint + "'CM_MULTIMEDIAS' (" + //
                "'S_KEEPERSN' TEXT NOT NULL ," + // 0: S_KEEPERSN
                "'S_TASKID' TEXT NOT NULL ," + // 1: S_TASKID
                "'S_EVENTID' TEXT," + // 2: S_EVENTID
                "'I_FILETYPE' INTEGER," + // 3: I_FILETYPE
                "'S_FILENAME' TEXT NOT NULL," + // 4: S_FILENAME
                "'S_CREATETIME' TEXT," + // 5: S_CREATETIME
                "'I_PHASE' INTEGER," + // 6: I_PHASE
                "'I_REPORTNUMBER' INTEGER," + // 7: I_REPORTNUMBER
                "'I_UPLOADEDFLAG' INTEGER," + // 8: I_UPLOADEDFLAG
                "'S_EXTENDEDINFO' TEXT," + // 9: S_EXTENDEDINFO
                "PRIMARY KEY(S_TASKID,S_EVENTID,S_FILENAME));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "CM_MULTIMEDIAS";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MultiMedias entity) {
        // Clearing first stops a value bound for an earlier entity on this reused statement from
        // staying in a column whose value is now null, so each skipped null string is stored as
        // SQL NULL.
        stmt.clearBindings();
 
        String S_KEEPERSN = entity.getS_KEEPERSN();
        if (S_KEEPERSN != null) {
            stmt.bindString(1, S_KEEPERSN);
        }
 
        String S_TASKID = entity.getS_TASKID();
        if (S_TASKID != null) {
            stmt.bindString(2, S_TASKID);
        }
 
        String S_EVENTID = entity.getS_EVENTID();
        if (S_EVENTID != null) {
            stmt.bindString(3, S_EVENTID);
        }
 
        stmt.bindLong(4, entity.getI_FILETYPE());
 
        String S_FILENAME = entity.getS_FILENAME();
        if (S_FILENAME != null) {
            stmt.bindString(5, S_FILENAME);
        }
 
        // The creation time is read through getD_CREATETIME but written to the S_CREATETIME
        // column, and readEntity sets it back through setD_CREATETIME.
        String S_CREATETIME = entity.getD_CREATETIME();
        if (S_CREATETIME != null) {
            stmt.bindString(6, S_CREATETIME);
        }
 
        stmt.bindLong(7, entity.getI_PHASE());
        stmt.bindLong(8, entity.getI_REPORTNUMBER());
        stmt.bindLong(9, entity.getI_UPLOADEDFLAG());
 
        String S_EXTENDEDINFO = entity.getS_EXTENDEDINFO();
        if (S_EXTENDEDINFO != null) {
            stmt.bindString(10, S_EXTENDEDINFO);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null because the key type is Void; there is no single key value to read, and
        // getKey below returns null for the same reason.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MultiMedias readEntity(Cursor cursor, int offset) {
        // Only S_EXTENDEDINFO is checked for NULL before reading; the integer columns are read
        // with getInt directly.
        MultiMedias entity = new MultiMedias( //
            cursor.getString(offset + 0), // S_KEEPERSN
            cursor.getString(offset + 1), // S_TASKID
            cursor.getString(offset + 2), // S_EVENTID
            cursor.getInt(offset + 3), // I_FILETYPE
            cursor.getString(offset + 4), // S_FILENAME
            cursor.getString(offset + 5), // S_CREATETIME
            cursor.getInt(offset + 6), // I_PHASE
            cursor.getInt(offset + 7), // I_REPORTNUMBER
            cursor.getInt(offset + 8), // I_UPLOADEDFLAG
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // S_EXTENDEDINFO
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultiMedias entity, int offset) {
        entity.setS_KEEPERSN(cursor.getString(offset + 0));
        entity.setS_TASKID(cursor.getString(offset + 1));
        entity.setS_EVENTID(cursor.getString(offset + 2));
        entity.setI_FILETYPE(cursor.getInt(offset + 3));
        entity.setS_FILENAME(cursor.getString(offset + 4));
        entity.setD_CREATETIME(cursor.getString(offset + 5));
        entity.setI_PHASE(cursor.getInt(offset + 6));
        entity.setI_REPORTNUMBER(cursor.getInt(offset + 7));
        entity.setI_UPLOADEDFLAG(cursor.getInt(offset + 8));
        entity.setS_EXTENDEDINFO(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(MultiMedias entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MultiMedias entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * 删除多媒体文件
     * 
     * @param mediaName
     */
    public void deleteMultiMedias(String mediaName){
    	
    	// A null name returns without touching the table.
    	if(null == mediaName)
    		return;
    	
    	// Removes every row with this file name whatever its task or event, since the name alone
    	// is not the key.
    	DeleteQuery<MultiMedias> deleteQuery = queryBuilder().where(Properties.S_FILENAME.eq(mediaName)).buildDelete(); 
    	
    	synchronized (this) {
    		// The lock on this DAO object is the same monitor used by the other deleteMultiMedias
    		// and by deleteByTime, so these delete blocks never run at the same time as each
    		// other.
    		deleteQuery.executeDeleteWithoutDetachingEntities();
		}
    }
    
	/**
	 * 删除多媒体文件
	 * 
	 * @param takId
	 * @param mediaName
	 */
	public boolean deleteMultiMedias(String takId, String eventId, String mediaName){

		// Only the name is checked for null; the task and event ids are passed to the query as
		// given.
		if (null == mediaName)
			return false;

		DeleteQuery<MultiMedias> deleteQuery = queryBuilder().where(Properties.S_TASKID.eq(takId),
				Properties.S_EVENTID.eq(eventId), Properties.S_FILENAME.eq(mediaName)).buildDelete();

		synchronized (this) {
			deleteQuery.executeDeleteWithoutDetachingEntities();
			
			// True is returned once the delete has run, whether or not any row matched.
			return true;
		}
	}

    /**
     * 插入多媒体文件
     * 
     * @param medias
     */
    public boolean insertMultiMedias(MultiMedias medias){
    	
    	if(null == medias)
    		return false;

    	// insertOrReplace returns the row id, and a result of 0 is taken as failure. A row with
    	// the same task, event and file name is replaced rather than added a second time.
    	if (insertOrReplace(medias) == 0)
    		return false;
    	
    	return true;
    }
    
    /**
     * 获取多媒体文件列表
     * 
     * @param taskId
     * @return
     */
    public List<MultiMedias> getMultiMedias(String taskId){
    	
    	if(null == taskId)
    		return null;
    	
        QueryBuilder<MultiMedias> qb = queryBuilder();
        qb.where(Properties.S_TASKID.eq(taskId));
        // Rows with a null event id are left out, and the result is sorted by phase and then file
        // type, both ascending.
        qb.where(Properties.S_EVENTID.isNotNull());
    	qb.orderAsc(Properties.I_PHASE, Properties.I_FILETYPE);
    	
    	return qb.list();    	
    }

	/**
	 * 获取多媒体文件列表
	 *
	 * @param taskId
	 * @return
	 */
	public List<MultiMedias> getMultiMedias(String taskId, String eventId, int nUploadFlag){

		if(null == taskId)
			return null;

		QueryBuilder<MultiMedias> qb = queryBuilder();
		qb.where(Properties.S_TASKID.eq(taskId));
		// An empty or null event id falls back to any non-null event id. For example, eventId ""
		// with flag 0 returns every file of the task that has an event and is still flagged 0.
		if(!TextUtils.isEmpty(eventId)) {
			qb.where(Properties.S_EVENTID.eq(eventId));
		}
		else {
			qb.where(Properties.S_EVENTID.isNotNull());
		}
		qb.where(Properties.I_UPLOADEDFLAG.eq(nUploadFlag));
		qb.orderAsc(Properties.I_PHASE, Properties.I_FILETYPE);

		return qb.list();
	}

	/**
	 * 重传多媒体流程信息
	 *
	 * @param taskId
	 * @param eventId
	 * @param keepersn
	 * @return
	 */
    public List<MultiMedias> reUploadMedia(String keepersn, String taskId, String eventId) {
        // Any null argument returns null before the CM_HISTORIES count is touched.
        if (null == keepersn || null == taskId || null == eventId)
            return null;

        // Recounts into the history row the files of this task and event still flagged 0. This
        // runs again after the flags are reset below, so rows moved from 1 to 0 in this call are
        // counted. The count is also not limited to the keeper.
        String updateSql = "update  CM_HISTORIES  set I_NOTUPLOADNUMBER = " +
                "(select  count(S_FILENAME) from CM_MULTIMEDIAS where S_TASKID = ? " +
                "and S_EVENTID = ? and I_UPLOADEDFLAG =0) " +
                "where  S_TASKID = ? and S_EVENTID = ?;";
        db.execSQL(updateSql, new Object[]{taskId, eventId, taskId, eventId});

        QueryBuilder<MultiMedias> qb = queryBuilder();
        // Unlike the count, the rows to reset are limited to this S_KEEPERSN.
        qb.where(Properties.S_KEEPERSN.eq(keepersn), Properties.S_TASKID.eq(taskId), Properties.S_EVENTID.eq(eventId));

        List<MultiMedias> multiMedias = qb.list();
        if (null != multiMedias) {
            // When no rows match, the method returns null, the same value as a failure, even
            // though the count has already been written.
            if (multiMedias.size() == 0)
                return null;

            boolean bSuccess = true;
            int nSize = multiMedias.size();
            MultiMedias multiMedia;
            for (int i = 0; i < nSize; ++i) {
                multiMedia = multiMedias.get(i);
                // Flags 0 and 1 are both set back to 0 with a report number of 0, and rows with
                // any other flag keep their values. For example, rows flagged 0, 1 and 2 end as 0,
                // 0 and 2.
                if (0 == multiMedia.getI_UPLOADEDFLAG() || 1 == multiMedia.getI_UPLOADEDFLAG()) {
                    multiMedia.setI_REPORTNUMBER(0);
                    multiMedia.setI_UPLOADEDFLAG(0);
                    // Later rows are still written after one write fails; a failure only makes the
                    // method return null instead of the list.
                    if (0 == insertOrReplace(multiMedia)) {
                        bSuccess = false;
                    }
                }
            }
            db.execSQL(updateSql, new Object[]{taskId, eventId, taskId, eventId});

            // On success the whole list is returned, including rows whose flag was left unchanged,
            // and the entities already carry the reset values.
            if (bSuccess)
                return multiMedias;
        }

        return null;
    }
    
    /**
     * 获取要补传的多媒体文件
     * 
     * @return
     */
    public List<MultiMedias> getUploadMultiMedias(String keeperSN){
    	
    	if (null == keeperSN)
    		return null;
    	
    	List<MultiMedias> uploadedMultiMedias = new ArrayList<MultiMedias>();
    	
    	// Only rows of this S_KEEPERSN that are flagged 0 and have a non-null event id are
    	// fetched.
    	QueryBuilder<MultiMedias> qb = queryBuilder();
    	// 0 - 未上传; 1 - 已被引用但未上传; 2 - 已上传	
    	qb.where(Properties.I_UPLOADEDFLAG.eq(0), Properties.S_KEEPERSN.eq(keeperSN));
        qb.where(Properties.S_EVENTID.isNotNull());
    	List<MultiMedias> multiMedias = qb.list();
    	if (null != multiMedias && multiMedias.size() > 0){
    		for(MultiMedias media : multiMedias){
    			// Rows with a null task id, or a task id starting with "new_" or "problemreport",
    			// are skipped. So a task "new_7" is never returned, while a task "1024" is.
    			if (null != media.getS_TASKID() && !media.getS_TASKID().startsWith("new_") && !media.getS_TASKID().startsWith("problemreport"))
    				uploadedMultiMedias.add(media);
    		}
    	}
    	
    	// Returns an empty list, not null, when nothing qualifies.
    	return uploadedMultiMedias;
    }
    
    /**
     * 通过文件名获取多媒体文件
     * 
     * @param fileName
     * @return
     */
    public MultiMedias getMultiMediasByName(String fileName){
    	
    	if (null == fileName)
    		return null;
    	
    	QueryBuilder<MultiMedias> qb = queryBuilder();
    	// Several rows may share a file name under different task or event ids; the query sets no
    	// order, so which row comes first is left to the database.
    	qb.where(Properties.S_FILENAME.eq(fileName));
       	List<MultiMedias> multiMedias = qb.list();  	
    	if (null != multiMedias && multiMedias.size() > 0){
    		return multiMedias.get(0);
    	}
    	
    	return null;    	
    }

	/**
	 * 根据任务编号、事件编号、文件编号查询多媒体文件
	 *
	 * @param fileName
	 * @return
	 */
	public MultiMedias getMultiMedia(String taskId, String eventId, String fileName){

		if (null == fileName)
			return null;

		QueryBuilder<MultiMedias> qb = queryBuilder();
		// All three key columns are matched, so the first element is the only row expected.
		qb.where(Properties.S_FILENAME.eq(fileName), Properties.S_TASKID.eq(taskId),
				Properties.S_EVENTID.eq(eventId));
		List<MultiMedias> multiMedias = qb.list();
		if (null != multiMedias && multiMedias.size() > 0){
			return multiMedias.get(0);
		}

		return null;
	}
    
    /**
     * 更新多媒体参照标识
     * 
     * @param fileName
     * @return
     */
    public boolean updateMultiMediasFlag(String taskid, String eventid, String fileName){
    	
    	if (null == fileName)
    		return false;

    	// Found by name only. Task and event id are key columns, so the row found here is removed
    	// and the row is written under the new ids in one transaction.
    	MultiMedias multiMedias = getMultiMediasByName(fileName);
    	if (null == multiMedias)
    		return false;
    	
    	// The old ids are saved before the setters change them, because the delete below must find
    	// the row under its old key.
    	String oldTaskId = multiMedias.getS_TASKID();
    	String oldEventId = multiMedias.getS_EVENTID();
    	multiMedias.setS_TASKID(taskid);
    	multiMedias.setS_EVENTID(eventid);
    	// 0 - 未上传; 1 - 已被引用但未上传; 2 - 已上传
    	multiMedias.setI_UPLOADEDFLAG(1);    	
    	
    	db.beginTransaction();
    	try {
    		// A null old event id needs "S_EVENTID IS NULL" because "= ?" never matches NULL in
    		// SQL. In that case the argument array drops the third value to fit the two
    		// placeholders.
    		db.delete(TABLENAME, "S_TASKID = ? AND S_FILENAME = ? AND " + (null == oldEventId ? "S_EVENTID IS NULL" : "S_EVENTID = ?"),
    				null == oldEventId ? new String[]{oldTaskId, fileName} : new String[]{oldTaskId, fileName, oldEventId});
    		// Returning false here skips setTransactionSuccessful, so endTransaction rolls the
    		// delete back and the old row stays. insertOrReplace also replaces any row already
    		// stored under the new ids.
    		if (!insertMultiMedias(multiMedias))
    			return false;
    		db.setTransactionSuccessful();
    		return true;
    	} finally {
    		// Runs on every path and commits only when the transaction was marked successful.
    		db.endTransaction();
    	}
    }
    
    /**
     * 根据创建时间删除多媒体文件
     * 
     * @param createtime
     */
    public void deleteByTime(String createtime){
    	
    	if (null == createtime)
    		return;
    	
    	// Rows whose S_CREATETIME is less than or equal to the given value are deleted. The TEXT
    	// column compares as text, and rows with a NULL creation time never match.
    	DeleteQuery<MultiMedias> deleteQuery = queryBuilder().where(Properties.S_CREATETIME.le(createtime)).buildDelete(); 
    	
    	synchronized (this) {
    		deleteQuery.executeDeleteWithoutDetachingEntities();
		}    	
    }

}
