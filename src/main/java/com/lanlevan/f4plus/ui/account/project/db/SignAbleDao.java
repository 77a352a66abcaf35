/*
 * Maps SignAble token objects to the two-column SIGN_ABLE table for greenDAO: an autoincrement _id
 * and a nullable TOKEN text. Each property ordinal gives the column's bind index (ordinal plus
 * one) and its cursor offset. Properties, createTable, bindValues and readEntity must therefore
 * keep the same column order. DaoMaster creates and drops the table; AbstractDao calls the
 * binding, reading and key methods.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanlevan.f4plus.ui.account.project.mode.SignAble;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data access for cached SignAble upload tokens, keyed by a nullable autoincrement row id.
 */
public class SignAbleDao extends AbstractDao<SignAble, Long> {

    public static final String TABLENAME = "SIGN_ABLE";

    /**
     * Properties of entity SignAble.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key; it stays null on a new token until an insert fills it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
    }


    public SignAbleDao(DaoConfig config) {
        super(config);
    }
    
    public SignAbleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TOKEN has no NOT NULL, so a row without a token can be stored and reads back with token
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGN_ABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOKEN\" TEXT);"); // 1: token
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGN_ABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SignAble entity) {
        // Cleared first so that a null token leaves the reused statement's parameter NULL instead
        // of the previous entity's token.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SignAble entity) {
        // Binds the same way as the DatabaseStatement form; keep the two in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SignAble readEntity(Cursor cursor, int offset) {
        // isNull keeps a NULL id as null rather than the 0 that getLong would give.
        SignAble entity = new SignAble( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // token
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SignAble entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SignAble entity, long rowId) {
        // The new row id goes back into the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SignAble entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SignAble entity) {
        // Unlike getKey there is no null check here, so the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
