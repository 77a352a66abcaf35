/*
 * Maps AppUpgradeCounter objects to rows of APP_UPGRADE_COUNTER, keyed by the version text itself
 * rather than a numeric row id. createTable and dropTable run raw DDL, the bindValues overloads
 * copy an entity into a statement's parameters, and readEntity and readKey rebuild objects from a
 * cursor. The greenDAO base class calls these when inserting, updating and loading. All of them
 * share one column order: index 0 is the version text and index 1 the counter.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanlevan.f4plus.db.AppUpgradeCounter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppUpgradeCounterDao extends AbstractDao<AppUpgradeCounter, String> {

    public static final String TABLENAME = "APP_UPGRADE_COUNTER";

    /**
     * Properties of entity AppUpgradeCounter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column index; cursor reads use offset plus
         * that index, and statement parameters use that index plus one.
         */
        public final static Property AppVersion = new Property(0, String.class, "appVersion", true, "APP_VERSION");
        public final static Property TipUpgradeCount = new Property(1, int.class, "tipUpgradeCount", false, "TIP_UPGRADE_COUNT");
    }


    public AppUpgradeCounterDao(DaoConfig config) {
        super(config);
    }
    
    public AppUpgradeCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_UPGRADE_COUNTER\" (" + //
                "\"APP_VERSION\" TEXT PRIMARY KEY NOT NULL ," + // 0: appVersion
                "\"TIP_UPGRADE_COUNT\" INTEGER NOT NULL );"); // 1: tipUpgradeCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_UPGRADE_COUNTER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppUpgradeCounter entity) {
        // Clearing first keeps a value bound for an earlier entity from staying on the reused
        // statement. If appVersion is null, parameter 1 is then left as NULL, which the NOT NULL
        // key column refuses.
        stmt.clearBindings();
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(1, appVersion);
        }
        stmt.bindLong(2, entity.getTipUpgradeCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppUpgradeCounter entity) {
        stmt.clearBindings();
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(1, appVersion);
        }
        stmt.bindLong(2, entity.getTipUpgradeCount());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a query can place them
        // after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppUpgradeCounter readEntity(Cursor cursor, int offset) {
        AppUpgradeCounter entity = new AppUpgradeCounter( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // appVersion
            cursor.getInt(offset + 1) // tipUpgradeCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppUpgradeCounter entity, int offset) {
        entity.setAppVersion(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTipUpgradeCount(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(AppUpgradeCounter entity, long rowId) {
        // The key is the version text the caller already set, so the SQLite rowId is not used and
        // the entity is left unchanged.
        return entity.getAppVersion();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AppUpgradeCounter entity) {
        if(entity != null) {
            return entity.getAppVersion();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AppUpgradeCounter entity) {
        // An entity counts as keyed only when its version text is non-null.
        return entity.getAppVersion() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
