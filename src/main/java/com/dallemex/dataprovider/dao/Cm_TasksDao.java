/*
 * Maps local task records between the CM_TASKS table and LocalTask objects for greenDAO.
 * bindValues writes the 24 fields into statement slots 1 to 24, and the two readEntity methods
 * read them back from cursor columns offset to offset plus 23, so the order in Properties,
 * createTable, bindValues and readEntity must stay the same. The table's primary key is the pair
 * S_TASKID and S_EVENTID, but the DAO declares a Void key and its key hooks return null, so
 * greenDAO cannot load or update a task by key. Nullable numeric columns read back as 0, and
 * task_read is kept as 1, 0 or NULL.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.LocalTask;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 本地任务表
 */

public class Cm_TasksDao extends AbstractDao<LocalTask, Void> {
    /**
     * createTable and dropTable both build their SQL from this constant, so renaming it renames
     * the table in both.
     */
    public static final String TABLENAME = "CM_TASKS";

    public Cm_TasksDao(DaoConfig config) {
        super(config);
    }

    public Cm_TasksDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 属性
     * 
     */
    public static class Properties {
        /**
         * Each ordinal equals the column position in createTable and the cursor offset added in
         * readEntity; bindValues uses ordinal plus one as its slot.
         */
        public final static Property S_KEEPERSN = new Property(0, String.class,
                "S_KEEPERSN", false, "S_KEEPERSN");
        public final static Property S_TASKID = new Property(1, String.class,
                "S_TASKID", false, "S_TASKID");
        public final static Property S_EVENTID = new Property(2, String.class,
                "S_EVENTID", false, "S_EVENTID");
        public final static Property I_TASKTYPE = new Property(3,
                Integer.class, "I_TASKTYPE", false, "I_TASKTYPE");
        public final static Property I_INFOTYPE = new Property(4,
                Integer.class, "I_INFOTYPE", false, "I_INFOTYPE");
        public final static Property S_BCCODE = new Property(5, String.class,
                "S_BCCODE", false, "S_BCCODE");
        public final static Property S_SCCODE = new Property(6, String.class,
                "S_SCCODE", false, "S_SCCODE");
        public final static Property D_COORDX = new Property(7, Double.class,
                "D_COORDX", false, "D_COORDX");
        public final static Property D_COORDY = new Property(8, Double.class,
                "D_COORDY", false, "D_COORDY");
        public final static Property S_TASKDESCRIPTION = new Property(9,
                String.class, "S_TASKDESCRIPTION", false, "S_TASKDESCRIPTION");
        public final static Property S_TASKTIME = new Property(10,
                String.class, "S_TASKTIME", false, "S_TASKTIME");
        public final static Property S_PARTSN = new Property(11, String.class,
                "S_PARTSN", false, "S_PARTSN");
        public final static Property I_MEDIACOUNT = new Property(12,
                Integer.class, "I_MEDIACOUNT", false, "I_MEDIACOUNT");
        public final static Property S_ENDTIME = new Property(13,
                String.class, "S_ENDTIME", false, "S_ENDTIME");
        public final static Property S_ADDRESS = new Property(14,
                String.class, "S_ADDRESS", false, "S_ADDRESS");
        public final static Property S_EXTENDEDINFO = new Property(15,
                String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
        public final static Property lock_user = new Property(16,
                String.class, "lock_user", false, "lock_user");
        public final static Property task_state = new Property(17,
                String.class, "task_state", false, "task_state");
        public final static Property solve_statues = new Property(18,
                String.class, "solve_statues", false, "solve_statues");
        public final static Property feedback_way = new Property(19,
                String.class, "feedback_way", false, "feedback_way");
        public final static Property send_info = new Property(20,
                String.class, "send_info", false, "send_info");
        public final static Property task_info = new Property(21,
                String.class, "task_info", false, "task_info");
        /**
         * task_read is a Boolean stored as INTEGER 1 or 0, or NULL when unset.
         */
        public final static Property task_read = new Property(22,
                Boolean.class, "task_read", false, "task_read");
        public final static Property S_ZCCODE = new Property(23,
                String.class, "S_ZCCODE", false, "S_ZCCODE");

    }


    /**
     * 创建表
     *
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The composite primary key makes each pair of S_TASKID and S_EVENTID unique: a second row
        // with an existing pair conflicts, and an INSERT OR REPLACE statement then deletes the
        // older row before writing the new one. With ifNotExists true, a call on an existing table
        // does nothing.
        db.execSQL("CREATE TABLE "
                + constraint
                + "'"
                + TABLENAME
                + "'"
                + " ('S_KEEPERSN' TEXT NOT NULL," // 0
                + "'S_TASKID' TEXT NOT NULL ," // 1
                + "'S_EVENTID' TEXT NOT NULL ," // 2
                + "'I_TASKTYPE' INTEGER NOT NULL ," // 3
                + "'I_INFOTYPE' INTEGER," // 4
                + "'S_BCCODE' TEXT,"// 5
                + "'S_SCCODE' TEXT," // 6
                + "'D_COORDX' TEXT,"// 7
                + "'D_COORDY' TEXT,"// 8
                + "'S_TASKDESCRIPTION' TEXT ,"// 9
                + "'S_TASKTIME' TEXT,"// 10
                + "'S_PARTSN' TEXT,"// 11
                + "'I_MEDIACOUNT' INTEGER,"// 12
                + "'S_ENDTIME' TEXT,"// 13
                + "'S_ADDRESS' TEXT,"// 14
                + "'S_EXTENDEDINFO' TEXT,"// 15
                + "'lock_user' TEXT,"// 16
                + "'task_state' TEXT,"// 17
                + "'solve_statues' TEXT,"// 18
                + "'feedback_way' TEXT,"// 19
                + "'send_info' TEXT,"// 20
                + "'task_info' TEXT,"// 21
                + "'task_read' INTEGER,"// 22
                + "'S_ZCCODE' TEXT,"// 23
                + "PRIMARY KEY(S_TASKID,S_EVENTID));");
    }

    /**
     * 删除表
     *
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
                + TABLENAME;
        // Without ifExists, dropping a missing table makes SQLite report an error and execSQL
        // throws.
        db.execSQL(sql);
    }

    /**
     * 添加所有字段
     *
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalTask entity) {
        // Statements are reused, so clearing leaves every skipped slot NULL rather than holding
        // the last entity's value.
        stmt.clearBindings();

        String S_KEEPERSN = entity.getKeeperSn();
        if (S_KEEPERSN != null) {
            // A null keeper serial, task id or event id leaves its slot NULL, which the NOT NULL
            // column rejects, so the insert fails.
            stmt.bindString(1, S_KEEPERSN);
        }

        String S_TASKID = entity.getTaskId();
        if (S_TASKID != null) {
            stmt.bindString(2, S_TASKID);
        }

        String S_EVENTID = entity.getEventId();
        if (S_EVENTID != null) {
            stmt.bindString(3, S_EVENTID);
        }

        // Numeric getters are bound without a null check, so these columns get a number on every
        // save even though I_INFOTYPE and I_MEDIACOUNT allow NULL.
        stmt.bindLong(4, entity.getTaskType());

        stmt.bindLong(5, entity.getI_INFOTYPE());

        String S_BCCODE = entity.getS_BCCODE();
        if (S_BCCODE != null) {
            stmt.bindString(6, S_BCCODE);
        }

        String S_SCCODE = entity.getS_SCCODE();
        if (S_SCCODE != null) {
            stmt.bindString(7, S_SCCODE);
        }

        // The coordinate columns have TEXT affinity, so SQLite stores each bound double in text
        // form; getDouble in readEntity converts it back to a number.
        stmt.bindDouble(8, entity.getD_COORDX());

        stmt.bindDouble(9, entity.getD_COORDY());

        String S_TASKDESCRIPTION = entity.getTaskDescription();
        if (S_TASKDESCRIPTION != null) {
            stmt.bindString(10, S_TASKDESCRIPTION);
        }

        String S_TASKTIME = entity.getS_TASKTIME();
        if (S_TASKTIME != null) {
            stmt.bindString(11, S_TASKTIME);
        }

        String S_PARTSN = entity.getS_PARTSN();
        if (S_PARTSN != null) {
            stmt.bindString(12, S_PARTSN);
        }

        stmt.bindLong(13, entity.getI_MEDIACOUNT());

        String S_ENDTIME = entity.getS_ENDTIME();
        if (S_ENDTIME != null) {
            stmt.bindString(14, S_ENDTIME);
        }

        String S_ADDRESS = entity.getS_ADDRESS();
        if (S_ADDRESS != null) {
            stmt.bindString(15, S_ADDRESS);
        }

        String S_EXTENDEDINFO = entity.getS_EXTENDEDINFO();
        if (S_EXTENDEDINFO != null) {
            stmt.bindString(16, S_EXTENDEDINFO);
        }

        String Lock_user = entity.getLockUser();
        if (Lock_user != null) {
            stmt.bindString(17, Lock_user);
        }

        String Task_state = entity.getTaskState();
        if (Task_state != null) {
            stmt.bindString(18, Task_state);
        }

        String Solve_statues = entity.getSolveStatues();
        if (Solve_statues != null) {
            stmt.bindString(19, Solve_statues);
        }

        String Feedback_way = entity.getFeedbackWay();
        if (Feedback_way != null) {
            stmt.bindString(20, Feedback_way);
        }

        String Senf_info = entity.getSendInfo();
        if (Senf_info != null) {
            stmt.bindString(21, Senf_info);
        }

        String Task_info = entity.getTaskInfo();
        if (Task_info != null) {
            stmt.bindString(22, Task_info);
        }

        Boolean Task_read = entity.getTaskRead();
        if (Task_read != null) {
            // true is stored as 1 and false as 0; a null leaves the column NULL, so it reads back
            // as null.
            stmt.bindLong(23, Task_read ? 1L : 0L);
        }

        String S_ZCCODE = entity.getZcCode();
        if (S_ZCCODE != null) {
            // S_ZCCODE is the last slot, 24, and is read back from offset plus 23.
            stmt.bindString(24, S_ZCCODE);
        }
    }

    @Override
    public LocalTask readEntity(Cursor cursor, int offset) {
        // Integer and double columns that are NULL become 0 here, while string columns come back
        // null because getString returns null for a NULL field. Example: a row whose I_MEDIACOUNT
        // is NULL and whose task_read is 0 yields a media count of 0 and task read false.
        LocalTask entity = new LocalTask(
                cursor.getString(offset),// 0 S_KEEPERSN
                cursor.getString(offset + 1), // 1 S_TASKID
                cursor.getString(offset + 2), // 2 S_EVENTID
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // 3 I_TASKTYPE
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // 4 I_INFOTYPE
                cursor.getString(offset + 5), // 5 S_BCCODE
                cursor.getString(offset + 6), // 6 S_SCCODE
                cursor.isNull(offset + 7) ? 0 : cursor.getDouble(offset + 7), // D_COORDX
                cursor.isNull(offset + 8) ? 0 : cursor.getDouble(offset + 8), // D_COORDY
                cursor.getString(offset + 9), // S_TASKDESCRIPTION
                cursor.getString(offset + 10), // S_TASKTIME
                cursor.getString(offset + 11), // S_PARTSN
                cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12),// I_MEDIACOUNT
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),// S_ENDTIME
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),// S_ADDRESS
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),// S_EXTENDEDINFO
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),// lock_user
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),// task_state
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),// solve_statues
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),// feedback_way
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),// send_info
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),// task_info
                cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // task_read
                cursor.getString(offset + 23) // S_ZCCODE
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalTask entity, int offset) {
        // This overload fills an existing object instead of creating one. It reads numeric columns
        // without isNull checks, but getInt and getDouble return 0 for NULL, so the values match
        // the constructor path above.
        entity.setKeeperSn(cursor.getString(offset));// 0 S_KEEPERSN
        entity.setTaskId(cursor.getString(offset + 1)); // 1 S_TASKID
        entity.setEventId(cursor.getString(offset + 2)); // 2 S_EVENTID
        entity.setTaskType(cursor.getInt(offset + 3)); // 3 I_TASKTYPE
        entity.setI_INFOTYPE(cursor.getInt(offset + 4));// 4 I_INFOTYPE
        entity.setS_BCCODE(cursor.getString(offset + 5));// 5 S_BCCODE
        entity.setS_SCCODE(cursor.getString(offset + 6));// 6 S_SCCODE
        entity.setD_COORDX(cursor.getDouble(offset + 7));// 7 D_COORDX
        entity.setD_COORDY(cursor.getDouble(offset + 8));// 8 D_COORDY
        entity.setTaskDescription(cursor.getString(offset + 9));// 9
        // S_TASKDESCRIPTION
        entity.setS_TASKTIME(cursor.getString(offset + 10));// 10 S_TASKTIME
        entity.setS_PARTSN(cursor.getString(offset + 11));// 11 S_PARTSN
        entity.setI_MEDIACOUNT(cursor.getInt(offset + 12));// 12 I_MEDIACOUNT
        entity.setS_ENDTIME(cursor.isNull(offset + 13) ? null : cursor
                .getString(offset + 13));// 13 S_ENDTIME
        entity.setS_ADDRESS(cursor.isNull(offset + 14) ? null : cursor
                .getString(offset + 14));// 14 S_ADDRESS
        entity.setS_EXTENDEDINFO(cursor.isNull(offset + 15) ? null : cursor
                .getString(offset + 15));// 15 S_EXTENDEDINFO
        entity.setLockUser(cursor.getString(offset + 16));// 16 lock_user
        entity.setTaskState(cursor.getString(offset + 17));// 17 task_state
        entity.setSolveStatues(cursor.getString(offset + 18));// 18
        // solve_statues
        entity.setFeedbackWay(cursor.getString(offset + 19));// 19 feedback_way
        entity.setSendInfo(cursor.getString(offset + 20));// 20 send_info
        entity.setTaskInfo(cursor.getString(offset + 21));// 21 task_info
        // task_read keeps three states: NULL gives null, 0 gives false and any other value, such
        // as 1, gives true.
        entity.setTaskRead(cursor.isNull(offset + 22) ? null : cursor
                .getShort(offset + 22) != 0);// 22 task_read
        entity.setZcCode(cursor.getString(offset + 23));// 23 S_ZCCODE
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key is read, even though S_TASKID and S_EVENTID form the table's primary key, because
        // the DAO key type is Void.
        return null;
    }

    @Override
    protected Void updateKeyAfterInsert(LocalTask entity, long rowId) {
        // The row id SQLite returns is discarded; no key is written back to the entity.
        return null;
    }

    @Override
    public Void getKey(LocalTask entity) {
        // Returning null means greenDAO has no key for this entity in its key-based operations.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
