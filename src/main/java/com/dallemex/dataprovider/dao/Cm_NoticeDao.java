/*
 * Maps received-message records between the CM_NOTICE table and Cm_Notice objects for greenDAO.
 * bindValues writes message id, producer and extended info into slots one to three, and both
 * readEntity methods read them back from the same column positions. The table has no primary key,
 * so the key type is Void and readKey, getKey and updateKeyAfterInsert all return null.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.Cm_Notice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 消息接收信息表
 */

public class Cm_NoticeDao extends AbstractDao<Cm_Notice, Void>{
    public static final String TABLENAME = "CM_NOTICE";

    public Cm_NoticeDao(DaoConfig config) {
        super(config);
    }

    public Cm_NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 属性
     *
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the column positions used by bindValues (ordinal plus one) and by
         * readEntity (offset plus ordinal).
         */
        public final static Property I_MSGID = new Property(0, int.class, "I_MSGID",
                false, "I_MSGID");
        public final static Property S_PRODUCTER = new Property(1, String.class,
                "S_PRODUCTER", false, "S_PRODUCTER");
        public final static Property S_EXTENDEDINFO = new Property(2,
                String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
    };

    /**
     * 创建表
     *
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, the call does nothing when the table already exists instead of
        // failing.
        db.execSQL("CREATE TABLE " + constraint + "'"
                + TABLENAME
                + "'"
                + " ('I_MSGID' INTEGER NOT NULL ,"
                + "'S_PRODUCTER' TEXT NOT NULL ,"
                + "'S_EXTENDEDINFO' TEXT NOT NULL );");
    }

    /**
     * 删除表
     *
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 添加值
     *
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Cm_Notice entity) {
        // Clearing stops values from the previous entity staying bound on the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getI_MSGID());
        // bindString throws IllegalArgumentException on null, so both strings must be set, in line
        // with their NOT NULL columns.
        stmt.bindString(2, entity.getS_PRODUCTER());
        stmt.bindString(3, entity.getS_EXTENDEDINFO());
    }

    /**
     * 获取key，表没有主键
     *
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * 获取值
     *
     */
    @Override
    public Cm_Notice readEntity(Cursor cursor, int offset) {
        // getInt and getString are read without null checks; the NOT NULL columns mean a stored
        // row has no NULL here.
        Cm_Notice entity = new Cm_Notice(cursor.getInt(offset + 0),
                cursor.getString(offset + 1), cursor.getString(offset + 2));
        return entity;
    }

    /**
     * 根据游标查询到的值。赋给对象属性
     *
     */
    @Override
    public void readEntity(Cursor cursor, Cm_Notice entity, int offset) {
        entity.setI_MSGID(cursor.getInt(offset + 0));
        entity.setS_PRODUCTER(cursor.getString(offset + 1));
        entity.setS_EXTENDEDINFO(cursor.getString(offset + 2));
    }

    /**
     * 表没有主键，不需要处理
     *
     */
    @Override
    protected Void updateKeyAfterInsert(Cm_Notice entity, long rowId) {
        // The SQLite row id is ignored because no key is written back to the entity.
        return null;
    }

    /**
     * 表没有主键，返回null
     *
     */
    @Override
    public Void getKey(Cm_Notice entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
