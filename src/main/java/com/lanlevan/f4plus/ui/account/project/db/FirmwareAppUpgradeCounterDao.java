/*
 * Stores FirmwareAppUpgradeCounter objects in FIRMWARE_APP_UPGRADE_COUNTER. The table is keyed by
 * an auto-incremented integer _id and has nullable app version and firmware serial text plus a
 * non-null count. The bindValues overloads write entity fields into statement parameters 1 to 4,
 * and readEntity and readKey read cursor columns at offset plus 0 to 3. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity. The id is a primitive long, so
 * the key is treated as always present.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanlevan.f4plus.db.FirmwareAppUpgradeCounter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FirmwareAppUpgradeCounterDao extends AbstractDao<FirmwareAppUpgradeCounter, Long> {

    public static final String TABLENAME = "FIRMWARE_APP_UPGRADE_COUNTER";

    /**
     * Properties of entity FirmwareAppUpgradeCounter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Maps to the _id column and is the primary key; it is declared as a primitive long, not a
         * nullable Long.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property AppVersion = new Property(1, String.class, "appVersion", false, "APP_VERSION");
        public final static Property FwSerial = new Property(2, String.class, "fwSerial", false, "FW_SERIAL");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }


    public FirmwareAppUpgradeCounterDao(DaoConfig config) {
        super(config);
    }
    
    public FirmwareAppUpgradeCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table, never
        // reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FIRMWARE_APP_UPGRADE_COUNTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"APP_VERSION\" TEXT," + // 1: appVersion
                "\"FW_SERIAL\" TEXT," + // 2: fwSerial
                "\"COUNT\" INTEGER NOT NULL );"); // 3: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FIRMWARE_APP_UPGRADE_COUNTER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FirmwareAppUpgradeCounter entity) {
        stmt.clearBindings();
 
        // Parameter 1 always receives the entity's id. The text parameters below are bound only
        // when non-null; otherwise they stay NULL after clearBindings.
        stmt.bindLong(1, entity.getId());
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(2, appVersion);
        }
 
        String fwSerial = entity.getFwSerial();
        if (fwSerial != null) {
            stmt.bindString(3, fwSerial);
        }
        stmt.bindLong(4, entity.getCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FirmwareAppUpgradeCounter entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(2, appVersion);
        }
 
        String fwSerial = entity.getFwSerial();
        if (fwSerial != null) {
            stmt.bindString(3, fwSerial);
        }
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check here: the _id column is NOT NULL, so the key is read straight as a long.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FirmwareAppUpgradeCounter readEntity(Cursor cursor, int offset) {
        // Text columns are checked with isNull so a NULL stays a Java null. For example, row (7,
        // NULL, "A1", 2) gives id 7, appVersion null, fwSerial "A1" and count 2.
        FirmwareAppUpgradeCounter entity = new FirmwareAppUpgradeCounter( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fwSerial
            cursor.getInt(offset + 3) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FirmwareAppUpgradeCounter entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setAppVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFwSerial(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FirmwareAppUpgradeCounter entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so the object can later be updated
        // or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FirmwareAppUpgradeCounter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FirmwareAppUpgradeCounter entity) {
        // A primitive id has no missing-key state to report, so this check is refused instead of
        // answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
