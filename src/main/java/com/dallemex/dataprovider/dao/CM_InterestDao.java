/*
 * Stores points of interest in CM_INTEREST through greenDAO, one row per name, because S_NAME is
 * the primary key. bindValues and readEntity move entities to and from rows in the column order
 * fixed by Properties and createTable. insertCM_Interest writes with insertOrReplace inside a
 * transaction; for an entity marked "favor", it first clears that mark from the stored rows that
 * carry it, so after the call the new row is the one left marked. The remaining methods delete a
 * row by name and read rows by keeper or by name.
 */
package com.dallemex.dataprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallemex.dataprovider.entity.CM_Interest;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "CM_INTEREST".
*/
public class CM_InterestDao extends AbstractDao<CM_Interest, Void> {

    public static final String TABLENAME = "CM_INTEREST";

    /**
     * Properties of entity CM_Interest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor column offset in readEntity and one less than the bind index
         * in bindValues, and it must match the column order in createTable.
         */
        public final static Property S_KEEPERSN = new Property(0, String.class, "S_KEEPERSN", false, "S_KEEPERSN");
        public final static Property S_NAME = new Property(1, String.class, "S_NAME", false, "S_NAME");
        public final static Property S_ADDRESS = new Property(2, String.class, "S_ADDRESS", false, "S_ADDRESS");
        public final static Property S_COORDX = new Property(3, String.class, "S_COORDX", false, "S_COORDX");
        public final static Property S_COORDY = new Property(4, String.class, "S_COORDY", false, "S_COORDY");
        public final static Property S_EXTENDEDINFO = new Property(5, String.class, "S_EXTENDEDINFO", false, "S_EXTENDEDINFO");
    }

    public CM_InterestDao(DaoConfig config) {
        super(config);
    }
    
    public CM_InterestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // S_NAME alone is the primary key, so insertOrReplace with a name already stored
        // overwrites that row even when it belongs to another keeper; the coordinates are kept as
        // TEXT and must be non-null.
        db.execSQL("CREATE TABLE " + constraint + "'CM_INTEREST' (" + //
                "'S_KEEPERSN' TEXT NOT NULL," + // 0: _keeperSN
                "'S_NAME' TEXT NOT NULL PRIMARY KEY," + // 1: _name
                "'S_ADDRESS' TEXT," + // 2: _address
                "'S_COORDX' TEXT NOT NULL ," + // 3: _coordX
                "'S_COORDY' TEXT NOT NULL ," + // 4: _coordY
                "'S_EXTENDEDINFO' TEXT);"); // 5: _extendedInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CM_INTEREST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CM_Interest entity) {
        // The statement is reused between entities and null fields skip their bind, so clearing
        // first keeps a previous entity's value out of the row.
        stmt.clearBindings();
 
        String _keeperSN = entity.get_keeperSN();
        if (_keeperSN != null) {
            stmt.bindString(1, _keeperSN);
        }
 
        String _name = entity.get_name();
        if (_name != null) {
            stmt.bindString(2, _name);
        }
 
        String _address = entity.get_address();
        if (_address != null) {
            stmt.bindString(3, _address);
        }
 
        String _coordX = entity.get_coordX();
        if (_coordX != null) {
            stmt.bindString(4, _coordX);
        }
 
        String _coordY = entity.get_coordY();
        if (_coordY != null) {
            stmt.bindString(5, _coordY);
        }
 
        String _extendedInfo = entity.get_extendedInfo();
        if (_extendedInfo != null) {
            stmt.bindString(6, _extendedInfo);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so no key is read; a lookup by name goes through getCM_Interest
        // instead.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CM_Interest readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a NULL column becomes null.
        CM_Interest entity = new CM_Interest( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _keeperSN
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // _address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // _coordX
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // _coordY
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // _extendedInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CM_Interest entity, int offset) {
        entity.set_keeperSN(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.set_address(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.set_coordX(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.set_coordY(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.set_extendedInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CM_Interest entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CM_Interest entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    
    /************************************************
     * User CRUD
     ************************************************/
    
    /**
     * 插入一条关注离线数据
     * @param memberEntity
     * @return
     */
    public boolean insertCM_Interest(CM_Interest memberEntity)
    {
        // A null entity returns false and opens no transaction.
        if (memberEntity == null)
        {
            return false;
        }
        else
        {
            String remark = memberEntity.get_extendedInfo();
            SQLiteDatabase database = this.getDatabase();
            // endTransaction in the finally block rolls everything back unless
            // setTransactionSuccessful ran, so an exception while clearing marks or inserting
            // leaves the table unchanged.
            database.beginTransaction();
            try
            {
            // 只保留一条"favor"标记：先清除已有的标记
            if(remark != null && remark.equals("favor"))
            {
                // The query has no keeper filter, so the mark is cleared from every keeper's rows.
                // Clearing runs before the insert so the new row keeps its mark. The steps share
                // one transaction, so if the insert fails, the previous mark is kept.
                QueryBuilder<CM_Interest> qb = this.queryBuilder();
                qb.where(Properties.S_EXTENDEDINFO.eq("favor"));
                
                List<CM_Interest> allEntities = qb.list();
                if (allEntities != null)
                {
                    for (CM_Interest entity : allEntities)
                    {
                        // The change is made on the loaded object, and insertOrReplace writes it
                        // back over the row with the same name.
                        entity.set_extendedInfo("");
                        this.insertOrReplace(entity);
                    }
                }
            }
            // If the new entity has the same name as a row just cleared, this replaces that row,
            // so the stored mark is the one the new entity carries.
            boolean inserted = this.insertOrReplace(memberEntity) != 0;
            database.setTransactionSuccessful();
            return inserted;
            }
            finally
            {
                database.endTransaction();
            }
        }
    }
    
    /**
     * 删除指定名称的关注
     * @param name
     */
    public void delectCM_Interest(String name)
    {
        // A null name returns without deleting; otherwise the one row with this name is removed,
        // whatever its keeper.
        if (name == null)
        {
            return;
        }
        
        DeleteQuery<CM_Interest> bd = 
            this.queryBuilder().where(Properties.S_NAME.eq(name)).buildDelete();
        // Locking on the DAO serializes the deletes run from methods of this instance; loaded
        // objects stay attached to the session.
        synchronized(this) {
            bd.executeDeleteWithoutDetachingEntities();
        }
    }
    
    /**
     * 取得指定营业员的关注离线数据
     * @param keeperSN
     * @return
     */
    public List<CM_Interest> getCM_InterestList(String keeperSN)   {
        // A null keeper returns null, not an empty list; otherwise every row of that keeper is
        // returned, in no set order.
        if (keeperSN == null)
        {
            return null;
        }
        QueryBuilder<CM_Interest> qb = this.queryBuilder();
        qb.where(Properties.S_KEEPERSN.eq(keeperSN));

        return qb.list();
    }
    
    /**
     * 取得指定名称关注离线数据
     * @param name
     * @return
     */
    public CM_Interest getCM_Interest(String name)   {
        if (name == null)
        {
            return null;
        }
        QueryBuilder<CM_Interest> qb = queryBuilder();
        qb.where(Properties.S_NAME.eq(name));
        
        // The name is the primary key, so the list holds at most one row, and an empty list gives
        // null.
        List<CM_Interest> allEntities = qb.list();
        if (allEntities != null && allEntities.size() > 0)
        {
            return allEntities.get(0);
        }
        else
        {
            return null;
        }

    }

}
