/*
 * Stores and queries upload history records in the SQLite table CM_HISTORIES through greenDAO, one
 * row per task and event pair. The framework calls bindValues to write an entity into a reused
 * statement, and it calls readEntity to build or refresh an entity from a cursor row; both use the
 * column order fixed in Properties and createTable. The methods below that build QueryBuilder
 * conditions filter on the keeper, task, event, type, flag and code columns. Writes go through
 * insertOrReplace, so saving a record whose task and event match a stored row replaces that row.
 * updateNotUploadMedia and reUploadMedia read a row, change its pending count in memory and save
 * it back through insertCM_Histories.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.CM_Histories;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/** 
 * DAO for table "CM_HISTORIES".
*/
public class CM_HistoriesDao extends AbstractDao<CM_Histories, Void> {

    public static final String TABLENAME = "CM_HISTORIES";

    /**
     * Properties of entity CM_Histories.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal is both the cursor column offset used in readEntity and one less
         * than the statement bind index used in bindValues, so the ordinals must stay in step with
         * the column order written in createTable.
         */
        public final static Property S_KEEPERSN = new Property(0, String.class, "S_KEEPERSN", false, "S_KEEPERSN");
        public final static Property S_TASKID = new Property(1, String.class, "S_TASKID", false, "S_TASKID");
        public final static Property I_UPLOADTYPE = new Property(2, Integer.class, "I_UPLOADTYPE", false, "I_UPLOADTYPE");
        public final static Property I_INFOTYPEID = new Property(3, Integer.class, "I_INFOTYPEID", false, "I_INFOTYPEID");
        public final static Property S_PARTSN = new Property(4, String.class, "S_PARTSN", false, "S_PARTSN");
        public final static Property S_BCCODE = new Property(5, String.class, "S_BCCODE", false, "S_BCCODE");
        public final static Property S_SCCODE = new Property(6, String.class, "S_SCCODE", false, "S_SCCODE");
        public final static Property D_COORDX = new Property(7, Double.class, "D_COORDX", false, "D_COORDX");
        public final static Property D_COORDY = new Property(8, Double.class, "D_COORDY", false, "D_COORDY");
        public final static Property I_UPLOADRESULT = new Property(9, Integer.class, "I_UPLOADRESULT", false, "I_UPLOADRESULT");
        public final static Property S_UPLOADTIME = new Property(10, String.class, "S_UPLOADTIME", false, "S_UPLOADTIME");
        public final static Property S_UPLOADTEXT = new Property(11, String.class, "S_UPLOADTEXT", false, "S_UPLOADTEXT");
        public final static Property S_ADDRESS = new Property(12, String.class, "S_ADDRESS", false, "S_ADDRESS");
        public final static Property I_PHOTONUMBER = new Property(13, Integer.class, "I_PHOTONUMBER", false, "I_PHOTONUMBER");
        public final static Property I_VOICENUMBER = new Property(14, Integer.class, "I_VOICENUMBER", false, "I_VOICENUMBER");
        public final static Property I_NOTUPLOADNUMBER = new Property(15, Integer.class, "I_NOTUPLOADNUMBER", false, "I_NOTUPLOADNUMBER");
        public final static Property S_EVENTID = new Property(16, String.class, "S_EVENTID", false, "S_EVENTID");
        public final static Property I_UPLOADEDFLAG = new Property(17, Integer.class, "I_UPLOADEDFLAG", false, "I_UPLOADEDFLAG");
        public final static Property S_DELAYTIME = new Property(18, String.class, "S_DELAYTIME", false, "S_DELAYTIME");
        public final static Property S_EXTENDEDINFO = new Property(19, String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
        public final static Property S_ZCCODE = new Property(20, String.class, "S_ZCCODE", false, "S_ZCCODE");
    }

    public CM_HistoriesDao(DaoConfig config) {
        super(config);
    }
    
    public CM_HistoriesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every start without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The composite primary key on S_TASKID and S_EVENTID is what insertOrReplace matches on,
        // so at most one row exists for each task and event pair; the keeper, task and event
        // columns are declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'CM_HISTORIES' (" + //
                "'S_KEEPERSN' TEXT NOT NULL," + // 0: _keeperSN
                "'S_TASKID' TEXT NOT NULL," + // 1: _taskID
                "'I_UPLOADTYPE' INTEGER," + // 2: _uploadType
                "'I_INFOTYPEID' INTEGER," + // 3: _infoTypeID
                "'S_PARTSN' TEXT," + // 4: _partSN
                "'S_BCCODE' TEXT," + // 5: _BCCode
                "'S_SCCODE' TEXT," + // 6: _SCCode
                "'D_COORDX' TEXT," + // 7: _coordX
                "'D_COORDY' TEXT," + // 8: _coordY
                "'I_UPLOADRESULT' INTEGER," + // 9: _uploadResult
                "'S_UPLOADTIME' TEXT," + // 10: _uploadTime
                "'S_UPLOADTEXT' TEXT," + // 11: _uploadText
                "'S_ADDRESS' TEXT," + // 12: _address
                "'I_PHOTONUMBER' INTEGER," + // 13: _photoNumber
                "'I_VOICENUMBER' INTEGER," + // 14: _voiceNumber
                "'I_NOTUPLOADNUMBER' INTEGER," + // 15: _notReportNumber
                "'S_EVENTID' TEXT NOT NULL," + // 16: _eventID
                "'I_UPLOADEDFLAG' INTEGER," + // 17: _uploadedFlag
                "'S_DELAYTIME' TEXT," + // 18: _delayTime
                "'S_EXTENDEDINFO' TEXT," + // 19: _extendedInfo
                "'S_ZCCODE' TEXT," + // 20: _zcCode
                "PRIMARY KEY(S_TASKID,S_EVENTID));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "CM_HISTORIES";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CM_Histories entity) {
        // The statement is reused from one entity to the next, and a null field below skips its
        // bind, so clearing first makes that column NULL instead of keeping the value bound for
        // the previous entity.
        stmt.clearBindings();
 
        // Bind indexes are 1-based: S_KEEPERSN, ordinal 0, binds at index 1, and S_ZCCODE, ordinal
        // 20, binds at index 21.
        String _keeperSN = entity.getS_KEEPERSN();
        if (_keeperSN != null) {
            stmt.bindString(1, _keeperSN);
        }
 
        String _taskID = entity.getS_TASKID();
        if (_taskID != null) {
            stmt.bindString(2, _taskID);
        }
 
        stmt.bindLong(3, entity.getI_UPLOADTYPE());
        stmt.bindLong(4, entity.getI_INFOTYPEID());
 
        String _partSN = entity.getS_PARTSN();
        if (_partSN != null) {
            stmt.bindString(5, _partSN);
        }
 
        String _BCCode = entity.getS_BCCODE();
        if (_BCCode != null) {
            stmt.bindString(6, _BCCode);
        }
 
        String _SCCode = entity.getS_SCCODE();
        if (_SCCode != null) {
            stmt.bindString(7, _SCCode);
        }
 
        stmt.bindDouble(8, entity.getD_COORDX());
        stmt.bindDouble(9, entity.getD_COORDY());
        stmt.bindLong(10, entity.getI_UPLOADRESULT());
 
        String _uploadTime = entity.getD_UPLOADTIME();
        if (_uploadTime != null) {
            stmt.bindString(11, _uploadTime);
        }
 
        String _uploadText = entity.getS_UPLOADTEXT();
        if (_uploadText != null) {
            stmt.bindString(12, _uploadText);
        }
 
        String _address = entity.getS_ADDRESS();
        if (_address != null) {
            stmt.bindString(13, _address);
        }
 
        stmt.bindLong(14, entity.getI_PHOTONUMBER());
        stmt.bindLong(15, entity.getI_VOICENUMBER());
        stmt.bindLong(16, entity.getI_NOTREPORTNUMBER());
 
        String _eventID = entity.getS_EVENTID();
        if (_eventID != null) {
            stmt.bindString(17, _eventID);
        }
        
        stmt.bindLong(18, entity.getI_UPLOADEDFLAG());
 
        String _delayTime = entity.getS_DELAYTIME();
        if (_delayTime != null) {
            stmt.bindString(19, _delayTime);
        }
 
        String _extendedInfo = entity.getS_EXTENDEDINFO();
        if (_extendedInfo != null) {
            stmt.bindString(20, _extendedInfo);
        }
        
        String _zcCode = entity.getS_ZCCODE();
        if (_zcCode != null)
        {
        	stmt.bindString(21, _zcCode);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so no key is read from rows and entities cannot be looked up by
        // key; the methods below select rows by conditions on the keeper, task and event columns
        // instead.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CM_Histories readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal, so the same code works when this table's
        // columns start partway into a joined cursor row. A NULL numeric column becomes 0 or 0.0,
        // and a NULL S_BCCODE or S_SCCODE becomes the literal "01" or "0101" rather than null.
        CM_Histories entity = new CM_Histories( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _keeperSN
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _taskID
            cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // _uploadType
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // _infoTypeID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // _partSN
            cursor.isNull(offset + 5) ? "01" : cursor.getString(offset + 5), // _BCCode
            cursor.isNull(offset + 6) ? "0101" : cursor.getString(offset + 6), // _SCCode
            cursor.isNull(offset + 7) ? 0.0 : cursor.getDouble(offset + 7), // _coordX
            cursor.isNull(offset + 8) ? 0.0 : cursor.getDouble(offset + 8), // _coordY
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // _uploadResult
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // _uploadTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // _uploadText
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // _address
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // _photoNumber
            cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // _voiceNumber
            cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15), // _notReportNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // _eventID
            cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17), // _uploadedFlag
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // _delayTime
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // _extendedInfo
            cursor.getString(offset + 20)
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CM_Histories entity, int offset) {
        // Refreshes an existing object in place, reading the same offsets as the constructor path;
        // on this path a NULL S_BCCODE or S_SCCODE is stored as null.
        entity.setS_KEEPERSN(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setS_TASKID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setI_UPLOADTYPE(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
        entity.setI_INFOTYPEID(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setS_PARTSN(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setS_BCCODE(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setS_SCCODE(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setD_COORDX(cursor.isNull(offset + 7) ? 0.0 : cursor.getDouble(offset + 7));
        entity.setD_COORDY(cursor.isNull(offset + 8) ? 0.0 : cursor.getDouble(offset + 8));
        entity.setI_UPLOADRESULT(cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9));
        entity.setD_UPLOADTIME(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setS_UPLOADTEXT(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setS_ADDRESS(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setI_PHOTONUMBER(cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13));
        entity.setI_VOICENUMBER(cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14));
        entity.setI_NOTREPORTNUMBER(cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15));
        entity.setS_EVENTID(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setI_UPLOADEDFLAG(cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17));
        entity.setS_DELAYTIME(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setS_EXTENDEDINFO(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CM_Histories entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CM_Histories entity) {
        // No key is derived from an entity either, so rows are removed by condition queries in
        // deleteCMHistories, deleteCMHistoriesByTime and deleteHistory.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reporting entities as updatable allows the framework to refill an existing object
        // through the second readEntity.
        return true;
    }
    
    /************************************************
     * User CRUD
     ************************************************/
    /**
     * 插入一条CMHistories
     * @param historyEntity
     * @return
     */
    public boolean insertCM_Histories(CM_Histories historyEntity)
    {
    	// A null entity returns false without touching the database.
    	if (historyEntity == null)
    	{
    		return false;
    	}
    	else
    	{
    		// insertOrReplace returns the SQLite row id, and a nonzero id is taken as success. A
    		// stored row with the same task and event is replaced whole, so columns the new entity
    		// leaves null become NULL.
    		return this.insertOrReplace(historyEntity) != 0;
    	}
    }
    
    /**
     * 取得所有上报记录(按上报时间排序)
     * @param keeperSN
     * @return
     */
    public List<CM_Histories> getCMHistories(String keeperSN)
    {
    	// A null keeper returns null, not an empty list, so callers of this method must check for
    	// null.
    	if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Histories> qb = this.queryBuilder();
        qb.where(Properties.S_KEEPERSN.eq(keeperSN));
        // S_UPLOADTIME is TEXT, so newest-first means a string comparison; it follows time order
        // only when every stored time uses the same fixed-width format.
        qb.orderDesc(Properties.S_UPLOADTIME);
        return qb.list();
    }
    
    /**
     * 取得指定条数上报记录
     * @param keeperSN
     * @param cmdId
     * @param page
     * @param pageSize
     * @return
     */
    public List<CM_Histories> getCMHistories(String keeperSN, String cmdId, int page, int pageSize)
    {
    	if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Histories> qb = this.queryBuilder();
        qb.where(Properties.S_KEEPERSN.eq(keeperSN));
        
        // A null cmdId leaves the type filter off, so every upload type for the keeper is
        // returned.
        if (cmdId != null) {
            qb.where(Properties.I_UPLOADTYPE.eq(cmdId));
        }
        
        qb.orderDesc(Properties.S_UPLOADTIME);
        // greenDAO accepts an offset only together with a limit, so limit is set first; page is
        // passed straight through as the number of rows to skip, e.g. page 20 and pageSize 10
        // return rows 21 to 30 of the newest-first list.
        qb.limit(pageSize);
        qb.offset(page);
        
        return qb.list();    
    }
    
    /**
     * 取得指定上报标志和上报类型的上报记录
     * @param keeperSN
     * @param eventCode
     * @param uploadType
     * @return
     */
    public List<CM_Histories> getCMHistoriesByZFZC(String keeperSN, 
            int eventCode, int uploadType) {
        if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Histories> qb = this.queryBuilder();
        // Conditions passed in one where call are joined with AND; eventCode is matched against
        // I_UPLOADEDFLAG, and no order is set, so rows come back in SQLite's order.
        qb.where(Properties.S_KEEPERSN.eq(keeperSN),
                Properties.I_UPLOADEDFLAG.eq(eventCode),
                Properties.I_UPLOADTYPE.eq(uploadType));
      
        return qb.list();    
    }
    
    /**
     * 取得指定信息类别和表册代码上报记录
     * @param keeperSN
     * @param infoTypeID
     * @param BCCode
     * @return
     */
    public List<CM_Histories> getCMHistoriesByDKQD(String keeperSN, 
            int infoTypeID, int BCCode) {
        if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Histories> qb = this.queryBuilder();
        // S_BCCODE is TEXT, so both sides are cast to INTEGER to compare by number: a stored "01"
        // matches BCCode 1 because both cast to 1, which a plain string match against "1" would
        // miss.
        qb.where(Properties.S_KEEPERSN.eq(keeperSN),
                Properties.I_INFOTYPEID.eq(infoTypeID),
                new WhereCondition.StringCondition("CAST(" + Properties.S_BCCODE.columnName
                        + " AS INTEGER) = CAST(? AS INTEGER)", BCCode));

        // Oldest first here, the reverse of the order in getCMHistories.
        qb.orderAsc(Properties.S_UPLOADTIME);
        
        return qb.list();   
    }
    
    /**
     * 取得单条上报记录
     * @param taskID
     * @param eventID
     * @return
     */
    public CM_Histories getSingleCMHistories(String taskID, String eventID)
    {
    	// Only taskID is checked for null; eventID goes into the condition as given.
    	if (taskID == null)
    	{
    		return null;
    	}
    	
    	QueryBuilder<CM_Histories> qb = this.queryBuilder();
        qb.where(Properties.S_TASKID.eq(taskID),Properties.S_EVENTID.eq(eventID));
        
        // Task and event form the primary key, so the list holds at most one row, and an empty
        // list gives null.
        List<CM_Histories> allEntities = qb.list();
        if (allEntities != null && allEntities.size() > 0)
        {
        	return allEntities.get(0);
        }
        else
        {
        	return null;
        }
    }
    
    /**
     * 取得指定上报标志的所有上报记录
     * @param keeperSN
     * @param uploadedFlag
     * @return
     */
    public List<CM_Histories> getAllCMHistories(String keeperSN, int uploadedFlag)
    {
    	// Returns every record of the keeper with this flag, in no set order; a null keeper
    	// returns null.
    	if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Histories> qb = this.queryBuilder();
        qb.where(Properties.S_KEEPERSN.eq(keeperSN),Properties.I_UPLOADEDFLAG.eq(uploadedFlag));
        
        return qb.list();
    }
    
    /**
     * 删除上报记录
     * @param taskID
     * @param eventID
     */
    public void deleteCMHistories(String taskID, String eventID)
    {
    	// Both parts of the key must be non-null; otherwise nothing is deleted.
    	if (taskID == null || eventID == null)
    	{
    		return;
    	}
    	
    	// The two where calls are joined with AND, so only the row with this exact task and event
    	// pair is removed.
    	DeleteQuery<CM_Histories> bd = 
    		this.queryBuilder().where(Properties.S_TASKID.eq(taskID)).where(Properties.S_EVENTID.eq(eventID)).buildDelete();
    	// Locking on the DAO serializes the deletes run from methods of this instance;
    	// executeDeleteWithoutDetachingEntities removes the rows without detaching objects already
    	// loaded in the session.
    	synchronized(this) {
    		bd.executeDeleteWithoutDetachingEntities();
    	}
    }
    
    /**
     * 删除上报时间不晚于指定时间的上报记录
     * @param uploadTime
     */
    public void deleteCMHistoriesByTime(String uploadTime)
    {
    	if (uploadTime == null)
    	{
    		return;
    	}
    	
    	// le on the TEXT column picks times that sort at or before uploadTime as strings, so the
    	// cutoff must use the same format as the stored times.
    	DeleteQuery<CM_Histories> bd = 
    		this.queryBuilder().where(Properties.S_UPLOADTIME.le(uploadTime)).buildDelete();
    	synchronized(this) {
    		bd.executeDeleteWithoutDetachingEntities();
    	}
    }

    /**
     * 未上报数量-1
     * @param taskID
     * @param eventID
     * @return
     */
    public boolean updateNotUploadMedia(String taskID, String eventID) {
        // There is no null check. When no row matches the key, false is returned.
        QueryBuilder<CM_Histories> qbTemp = this.queryBuilder();
        qbTemp.where(Properties.S_TASKID.eq(taskID));
        qbTemp.where(Properties.S_EVENTID.eq(eventID));

        List<CM_Histories> cmHistorList = qbTemp.list();
        if (cmHistorList == null || cmHistorList.isEmpty()) {
            return false;
        }
        // The first row is changed in memory and then saved through insertCM_Histories, which
        // replaces the stored row with the same task and event; for example a pending count of 3
        // is written back as 2.
        CM_Histories cmHistory = cmHistorList.get(0);
        int iNotReportNum = cmHistory.getI_NOTREPORTNUMBER();
        iNotReportNum--;
        cmHistory.setI_NOTREPORTNUMBER(iNotReportNum);

        return insertCM_Histories(cmHistory);
    }

    /**
     * 将未上报数设为照片数与语音数之和
     * @param taskID
     * @param eventID
     * @return
     */
    public boolean reUploadMedia(String taskID, String eventID)
    {
        // Same lookup by task and event as in updateNotUploadMedia.
        QueryBuilder<CM_Histories> qbTemp = this.queryBuilder();
        qbTemp.where(Properties.S_TASKID.eq(taskID));
        qbTemp.where(Properties.S_EVENTID.eq(eventID));

        List<CM_Histories> cmHistorList = qbTemp.list();
        CM_Histories cmHistory = cmHistorList.get(0);
        // The not-uploaded count is reset to photos plus voice recordings, for example 3 photos
        // and 2 recordings give 5. No matching row makes get(0) throw.
        int iPhotoNum = cmHistory.getI_PHOTONUMBER();
        iPhotoNum += cmHistory.getI_VOICENUMBER();
        cmHistory.setI_NOTREPORTNUMBER(iPhotoNum);


        // Saves the reset count by replacing the stored row with the same task and event.
        return insertCM_Histories(cmHistory);
    }

    public void deleteHistory(String keeperSN, String taskID, String eventID)
    {
    	// Matches the keeper as well as task and event, so a row with this task and event but
    	// another keeper stays in place.
    	DeleteQuery<CM_Histories> bd = 
                this.queryBuilder().where(Properties.S_KEEPERSN.eq(keeperSN)).where(Properties.S_TASKID.eq(taskID)).where(Properties.S_EVENTID.eq(eventID)).buildDelete();
            synchronized(this) {
            	bd.executeDeleteWithoutDetachingEntities();
        }    
    }
}
