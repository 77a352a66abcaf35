/*
 * Persists FirmwareUpgradeCounter objects in FIRMWARE_UPGRADE_COUNTER. Rows hold an
 * auto-incremented integer _id, optional firmware version and firmware serial text, and a non-null
 * count. Writes go through bindValues, which fills parameters 1 to 4 in column order; reads go
 * through readEntity and readKey, which use cursor columns offset plus 0 to 3.
 * updateKeyAfterInsert stores the row id SQLite chose back on the entity. The id field is a
 * primitive long, so every entity is handled as already keyed.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanlevan.f4plus.db.FirmwareUpgradeCounter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FirmwareUpgradeCounterDao extends AbstractDao<FirmwareUpgradeCounter, Long> {

    public static final String TABLENAME = "FIRMWARE_UPGRADE_COUNTER";

    /**
     * Properties of entity FirmwareUpgradeCounter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key in the _id column, typed as primitive long, so it can never be null in the
         * entity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property FwVersion = new Property(1, String.class, "fwVersion", false, "FW_VERSION");
        public final static Property FwSerial = new Property(2, String.class, "fwSerial", false, "FW_SERIAL");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }


    public FirmwareUpgradeCounterDao(DaoConfig config) {
        super(config);
    }
    
    public FirmwareUpgradeCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite gives each new row an id above every id the table has used,
        // even after deletions.
        db.execSQL("CREATE TABLE " + constraint + "\"FIRMWARE_UPGRADE_COUNTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"FW_VERSION\" TEXT," + // 1: fwVersion
                "\"FW_SERIAL\" TEXT," + // 2: fwSerial
                "\"COUNT\" INTEGER NOT NULL );"); // 3: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FIRMWARE_UPGRADE_COUNTER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FirmwareUpgradeCounter entity) {
        stmt.clearBindings();
 
        // The id is bound on every call. The two text fields are bound only when set, so a null
        // fwVersion or fwSerial leaves its parameter NULL after clearBindings.
        stmt.bindLong(1, entity.getId());
 
        String fwVersion = entity.getFwVersion();
        if (fwVersion != null) {
            stmt.bindString(2, fwVersion);
        }
 
        String fwSerial = entity.getFwSerial();
        if (fwSerial != null) {
            stmt.bindString(3, fwSerial);
        }
        stmt.bindLong(4, entity.getCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FirmwareUpgradeCounter entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String fwVersion = entity.getFwVersion();
        if (fwVersion != null) {
            stmt.bindString(2, fwVersion);
        }
 
        String fwSerial = entity.getFwSerial();
        if (fwSerial != null) {
            stmt.bindString(3, fwSerial);
        }
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is declared NOT NULL, so the key is read as a plain long with no isNull test.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FirmwareUpgradeCounter readEntity(Cursor cursor, int offset) {
        // isNull guards keep NULL text columns as null fields. For example, row (3, "1.2", NULL,
        // 0) yields id 3, fwVersion "1.2", fwSerial null and count 0.
        FirmwareUpgradeCounter entity = new FirmwareUpgradeCounter( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fwVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fwSerial
            cursor.getInt(offset + 3) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FirmwareUpgradeCounter entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setFwVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFwSerial(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FirmwareUpgradeCounter entity, long rowId) {
        // Writing rowId onto the entity lets the same object be updated or deleted by key right
        // after it is inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FirmwareUpgradeCounter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FirmwareUpgradeCounter entity) {
        // Because the id is primitive, a key is always present, and this query is rejected rather
        // than answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
