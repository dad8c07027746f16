/*
 * Maps Friend objects to rows of a six-column table for greenDAO. createTable and dropTable manage
 * the schema, and bindValues writes an entity's fields into a prepared statement by column
 * position. readKey and readEntity read the fields back from a cursor, starting at a given offset.
 * The Properties constants fix the same column order, so position n in Properties is bind index
 * n+1 and cursor column offset+n.
 */
package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.Friend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the FRIEND table, keyed by the friend's user id. Only the six public profile fields are
 * stored; header is not.
 */
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the true flag marks, and queries built on these
         * properties use the quoted column names given last.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserGender = new Property(2, String.class, "userGender", false, "USER_GENDER");
        public final static Property UserPic = new Property(3, String.class, "userPic", false, "USER_PIC");
        public final static Property UserLevel = new Property(4, String.class, "userLevel", false, "USER_LEVEL");
        public final static Property UserPoints = new Property(5, Integer.class, "userPoints", false, "USER_POINTS");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID as INTEGER PRIMARY KEY is SQLite's rowid, so a Friend inserted with a null
        // userId gets the next free rowid as its id.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0: userId
                "'USER_NAME' TEXT," + // 1: userName
                "'USER_GENDER' TEXT," + // 2: userGender
                "'USER_PIC' TEXT," + // 3: userPic
                "'USER_LEVEL' TEXT," + // 4: userLevel
                "'USER_POINTS' INTEGER);"); // 5: userPoints
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused between inserts, so its bindings are cleared first, and any
        // field then skipped because it is null is written as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userGender = entity.getUserGender();
        if (userGender != null) {
            stmt.bindString(3, userGender);
        }
 
        String userPic = entity.getUserPic();
        if (userPic != null) {
            stmt.bindString(4, userPic);
        }
 
        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(5, userLevel);
        }
 
        // userPoints is a primitive int in the entity, so it is always bound.
        stmt.bindLong(6, entity.getUserPoints());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns and is read at offset+0, so the DAO also
        // works on cursors whose Friend columns start after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // The constructor unboxes userPoints, so a NULL column is read as 0 rather than null.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userGender
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPic
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userLevel
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5) // userPoints
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Fills an existing object in place when greenDAO refreshes an entity, setting the fields
        // in the same order as the table layout.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserGender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserPoints(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Writes SQLite's rowid back as the id. Because USER_ID is the rowid, a Friend inserted
        // with userId 42 comes back with 42, and one inserted with null gets the generated value.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Friend has setters, which lets the base class refresh an existing
        // instance through the three-argument readEntity.
        return true;
    }
    

}
