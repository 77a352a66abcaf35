/*
 * Maps DBPanoramicProject to the DBPANORAMIC_PROJECT table for greenDAO. createTable and dropTable
 * manage the table, bindValues writes an entity into an insert or update statement, and readKey
 * and the readEntity methods rebuild it from a cursor. Column order ties them all together: the
 * Properties positions 0 to 4, the statement indexes 1 to 5 and the cursor offsets 0 to 4 must
 * stay in step. After an insert, the generated row id is written back into the entity.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data access for DBPanoramicProject rows, keyed by a nullable autoincrement row id.
 */
public class DBPanoramicProjectDao extends AbstractDao<DBPanoramicProject, Long> {

    /**
     * Must match the name that createTable and dropTable spell out again in their SQL.
     */
    public static final String TABLENAME = "DBPANORAMIC_PROJECT";

    /**
     * Properties of entity DBPanoramicProject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only the id is the primary key, and its column is named _id as Android cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * totalFileSize is an int while soFarFileSize is a long, though SQLite stores both as
         * INTEGER. readEntity reads them with getInt and getLong to match.
         */
        public final static Property TotalFileSize = new Property(1, int.class, "totalFileSize", false, "TOTAL_FILE_SIZE");
        public final static Property SoFarFileSize = new Property(2, long.class, "soFarFileSize", false, "SO_FAR_FILE_SIZE");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property JsonValue = new Property(4, String.class, "jsonValue", false, "JSON_VALUE");
    }


    public DBPanoramicProjectDao(DaoConfig config) {
        super(config);
    }
    
    public DBPanoramicProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it is
        // harmless on an existing table. With false, SQLite rejects it if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBPANORAMIC_PROJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOTAL_FILE_SIZE\" INTEGER NOT NULL ," + // 1: totalFileSize
                "\"SO_FAR_FILE_SIZE\" INTEGER NOT NULL ," + // 2: soFarFileSize
                "\"STATE\" INTEGER NOT NULL ," + // 3: state
                "\"JSON_VALUE\" TEXT);"); // 4: jsonValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBPANORAMIC_PROJECT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBPanoramicProject entity) {
        // Statements are reused, so clearing matters. A null id or jsonValue is skipped below, and
        // without clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound as NULL, so SQLite assigns the next autoincrement row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTotalFileSize());
        stmt.bindLong(3, entity.getSoFarFileSize());
        stmt.bindLong(4, entity.getState());
 
        String jsonValue = entity.getJsonValue();
        if (jsonValue != null) {
            stmt.bindString(5, jsonValue);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBPanoramicProject entity) {
        // Same binding as the DatabaseStatement version, for the platform statement type, so both
        // must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTotalFileSize());
        stmt.bindLong(3, entity.getSoFarFileSize());
        stmt.bindLong(4, entity.getState());
 
        String jsonValue = entity.getJsonValue();
        if (jsonValue != null) {
            stmt.bindString(5, jsonValue);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is the column
        // at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBPanoramicProject readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor and the column positions. NULL in the nullable
        // id and jsonValue columns becomes null, while the NOT NULL columns are read directly.
        DBPanoramicProject entity = new DBPanoramicProject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // totalFileSize
            cursor.getLong(offset + 2), // soFarFileSize
            cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // jsonValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBPanoramicProject entity, int offset) {
        // Fills an existing entity in place, using the same column positions as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTotalFileSize(cursor.getInt(offset + 1));
        entity.setSoFarFileSize(cursor.getLong(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setJsonValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBPanoramicProject entity, long rowId) {
        // Example: an entity with a null id that SQLite stores as row 7 gets id 7, so later
        // updates and deletes find it by that key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBPanoramicProject entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DBPanoramicProject entity) {
        // A null id means the entity has not been inserted, so it has no key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated in place by key, because an inserted entity carries its id.
        return true;
    }
    
}
