package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.InviteMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the INVITE_MESSAGE table, keyed by the inviting user's name, so a repeated invitation
 * from the same user replaces its row on insertOrReplace.
 */
public class InviteMessageDao extends AbstractDao<InviteMessage, String> {

    public static final String TABLENAME = "INVITE_MESSAGE";

    /**
     * Properties of entity InviteMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is TEXT, so rows are looked up and replaced by user name rather than by SQLite's
         * row id.
         */
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property Reason = new Property(1, String.class, "reason", false, "REASON");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
    };


    public InviteMessageDao(DaoConfig config) {
        super(config);
    }
    
    public InviteMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_NAME is a TEXT primary key and NOT NULL, so each entity needs a user name before it
        // is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'INVITE_MESSAGE' (" + //
                "'USER_NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: userName
                "'REASON' TEXT," + // 1: reason
                "'STATUS' TEXT);"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INVITE_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InviteMessage entity) {
        stmt.clearBindings();
 
        String userName = entity.getUserName();
        if (userName != null) {
            // A null userName stays unbound, and the NOT NULL key then makes the insert fail.
            stmt.bindString(1, userName);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(2, reason);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // This returns null only for a NULL key column, which the NOT NULL constraint rules out
        // for stored rows.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InviteMessage readEntity(Cursor cursor, int offset) {
        InviteMessage entity = new InviteMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reason
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InviteMessage entity, int offset) {
        // The three columns are read starting at offset, in the same order as the Properties
        // ordinals.
        entity.setUserName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setReason(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(InviteMessage entity, long rowId) {
        // The row id of a TEXT-keyed table is a separate hidden value, so it is ignored and the
        // key stays the user name.
        return entity.getUserName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(InviteMessage entity) {
        if(entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true still lets insert attach the entity under its user name key.
        return true;
    }
    

}
