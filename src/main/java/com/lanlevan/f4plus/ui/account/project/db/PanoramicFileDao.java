/*
 * Maps PanoramicFile objects to rows of the PANORAMIC_FILE table for greenDAO. It says which
 * column holds which field, binds each field into an insert or update statement, reads it back
 * from a cursor, and hands the row id back after insert. Properties gives each column an ordinal.
 * That ordinal plus one is its bind index in bindValues, and the ordinal is its offset in
 * readEntity, so all three must list the columns in the same order as the CREATE TABLE statement.
 * DaoMaster calls createTable and dropTable; AbstractDao calls the rest.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data access for PanoramicFile rows, keyed by a nullable autoincrement row id.
 */
public class PanoramicFileDao extends AbstractDao<PanoramicFile, Long> {

    public static final String TABLENAME = "PANORAMIC_FILE";

    /**
     * Properties of entity PanoramicFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to the _id column; a new entity carries null here
         * until an insert assigns it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProjectId = new Property(1, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property CameraUrl = new Property(2, String.class, "cameraUrl", false, "CAMERA_URL");
        public final static Property SignId = new Property(3, Long.class, "signId", false, "SIGN_ID");
        public final static Property UploadUrl = new Property(4, String.class, "uploadUrl", false, "UPLOAD_URL");
        public final static Property CameraId = new Property(5, String.class, "cameraId", false, "CAMERA_ID");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        /**
         * State and both lengths are primitives, so their columns are NOT NULL and they are bound
         * and read without null checks.
         */
        public final static Property State = new Property(7, int.class, "state", false, "STATE");
        public final static Property SoFarLength = new Property(8, long.class, "soFarLength", false, "SO_FAR_LENGTH");
        public final static Property TotalLength = new Property(9, long.class, "totalLength", false, "TOTAL_LENGTH");
    }


    public PanoramicFileDao(DaoConfig config) {
        super(config);
    }
    
    public PanoramicFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table exists; with false it
        // fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PANORAMIC_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROJECT_ID\" INTEGER," + // 1: projectId
                "\"CAMERA_URL\" TEXT," + // 2: cameraUrl
                "\"SIGN_ID\" INTEGER," + // 3: signId
                "\"UPLOAD_URL\" TEXT," + // 4: uploadUrl
                "\"CAMERA_ID\" TEXT," + // 5: cameraId
                "\"FILE_PATH\" TEXT," + // 6: filePath
                "\"STATE\" INTEGER NOT NULL ," + // 7: state
                "\"SO_FAR_LENGTH\" INTEGER NOT NULL ," + // 8: soFarLength
                "\"TOTAL_LENGTH\" INTEGER NOT NULL );"); // 9: totalLength
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PANORAMIC_FILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PanoramicFile entity) {
        // The statement is reused, and a null field skips its bind, so without this clear that
        // parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds nothing, so _id gets NULL and SQLite assigns the next autoincrement row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(2, projectId);
        }
 
        String cameraUrl = entity.getCameraUrl();
        if (cameraUrl != null) {
            stmt.bindString(3, cameraUrl);
        }
 
        Long signId = entity.getSignId();
        if (signId != null) {
            stmt.bindLong(4, signId);
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(5, uploadUrl);
        }
 
        String cameraId = entity.getCameraId();
        if (cameraId != null) {
            stmt.bindString(6, cameraId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        // Bind indexes 8 to 10 are the ordinals 7 to 9 plus one.
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getSoFarLength());
        stmt.bindLong(10, entity.getTotalLength());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PanoramicFile entity) {
        // Binds the same way as the DatabaseStatement form, for Android's own statement type; a
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(2, projectId);
        }
 
        String cameraUrl = entity.getCameraUrl();
        if (cameraUrl != null) {
            stmt.bindString(3, cameraUrl);
        }
 
        Long signId = entity.getSignId();
        if (signId != null) {
            stmt.bindLong(4, signId);
        }
 
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(5, uploadUrl);
        }
 
        String cameraId = entity.getCameraId();
        if (cameraId != null) {
            stmt.bindString(6, cameraId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getSoFarLength());
        stmt.bindLong(10, entity.getTotalLength());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is read at
        // offset plus ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PanoramicFile readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull because getLong gives 0 for NULL; for
        // example, a row with no SIGN_ID yields signId null, not 0.
        PanoramicFile entity = new PanoramicFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // projectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cameraUrl
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // signId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uploadUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cameraId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
            cursor.getInt(offset + 7), // state
            cursor.getLong(offset + 8), // soFarLength
            cursor.getLong(offset + 9) // totalLength
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PanoramicFile entity, int offset) {
        // Fills an existing object instead of making a new one, with the same column order and
        // null handling as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCameraUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSignId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUploadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCameraId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.getInt(offset + 7));
        entity.setSoFarLength(cursor.getLong(offset + 8));
        entity.setTotalLength(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PanoramicFile entity, long rowId) {
        // Writes the row id SQLite chose back into the entity, so later updates or deletes of this
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PanoramicFile entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PanoramicFile entity) {
        // Unlike getKey this reads the id without a null check, so the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // The entity has a setter for every column, so it can be changed in place, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
