/*
 * Maps the Meta_Info entity to the META_INFO table, three NOT NULL text columns with no primary
 * key. createTable and dropTable manage the table, bindValues writes an entity's three strings
 * into a statement, and the two readEntity methods build or refill an entity from cursor columns
 * starting at an offset. The key type is Void and each key method returns null, so rows cannot be
 * looked up or cached by key.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.Meta_Info;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table META_INFO.
*/
public class Meta_InfoDao extends AbstractDao<Meta_Info, Void> {

    public static final String TABLENAME = "META_INFO";

    /**
     * Properties of entity Meta_Info.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal; readEntity reads offset plus ordinal, so this
         * order must match createTable and bindValues.
         */
        public final static Property S_VERSION = new Property(0, String.class, "S_VERSION", false, "S_VERSION");
        public final static Property S_PRODUCTER = new Property(1, String.class, "S_PRODUCTER", false, "S_PRODUCTER");
        public final static Property D_PRODUCTEDTIME = new Property(2, String.class, "D_PRODUCTEDTIME", false, "D_PRODUCTEDTIME");
    };


    public Meta_InfoDao(DaoConfig config) {
        super(config);
    }
    
    public Meta_InfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the CREATE gets IF NOT EXISTS, so repeating it on a database that already has
        // META_INFO does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'META_INFO' (" + //
                "'S_VERSION' TEXT NOT NULL ," + // 0: S_VERSION
                "'S_PRODUCTER' TEXT NOT NULL ," + // 1: S_PRODUCTER
                "'D_PRODUCTEDTIME' TEXT NOT NULL );"); // 2: D_PRODUCTEDTIME
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'META_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Meta_Info entity) {
        // Clears values left from the previous entity on this statement; indices start at 1, so
        // ordinal 0 binds at 1, and a null getter value makes bindString throw, in line with the
        // NOT NULL columns.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getS_VERSION());
        stmt.bindString(2, entity.getS_PRODUCTER());
        stmt.bindString(3, entity.getD_PRODUCTEDTIME());
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Meta_Info entity) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Meta_Info readEntity(Cursor cursor, int offset) {
        // The offset lets these columns be read when they follow others in a cursor; with offset
        // 0, columns 0 to 2 feed the constructor in order.
        Meta_Info entity = new Meta_Info( //
            cursor.getString(offset + 0), // S_VERSION
            cursor.getString(offset + 1), // S_PRODUCTER
            cursor.getString(offset + 2) // D_PRODUCTEDTIME
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Meta_Info entity, int offset) {
        entity.setS_VERSION(cursor.getString(offset + 0));
        entity.setS_PRODUCTER(cursor.getString(offset + 1));
        entity.setD_PRODUCTEDTIME(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Meta_Info entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }
        
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
