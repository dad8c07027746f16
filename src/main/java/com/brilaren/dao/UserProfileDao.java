/*
 * Maps UserProfile objects to a ten-column table for greenDAO. createTable and dropTable manage
 * the schema, bindValues copies the fields into a reused prepared statement, and readKey and the
 * two readEntity methods rebuild or refresh objects from a cursor row. All of these rely on one
 * fixed column order, shown in Properties, where position n is bind index n+1 and cursor column
 * offset+n. For example, userLevel at position 8 is bound at 9 and read at offset+8, so changing
 * that order means changing every method here together with the table.
 */
package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.UserProfile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the USER_PROFILE table, keyed by the server's user id. The audit fields are not stored.
 */
public class UserProfileDao extends AbstractDao<UserProfile, Long> {

    /**
     * Matches the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_PROFILE";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only UserId carries the true primary-key flag, and every other property maps a plain
         * nullable column.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property UserPassword = new Property(2, String.class, "userPassword", false, "USER_PASSWORD");
        public final static Property UserGender = new Property(3, String.class, "userGender", false, "USER_GENDER");
        public final static Property UserPic = new Property(4, String.class, "userPic", false, "USER_PIC");
        public final static Property UserBindingPhone = new Property(5, String.class, "userBindingPhone", false, "USER_BINDING_PHONE");
        public final static Property UserInviteCodeAssigned = new Property(6, String.class, "userInviteCodeAssigned", false, "USER_INVITE_CODE_ASSIGNED");
        public final static Property UserInviteCodeUsed = new Property(7, String.class, "userInviteCodeUsed", false, "USER_INVITE_CODE_USED");
        public final static Property UserLevel = new Property(8, String.class, "userLevel", false, "USER_LEVEL");
        public final static Property UserPoints = new Property(9, Integer.class, "userPoints", false, "USER_POINTS");
    };


    /**
     * The one-argument form builds a DAO without a session, while the second also passes the
     * DaoSession that owns it.
     */
    public UserProfileDao(DaoConfig config) {
        super(config);
    }
    
    public UserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID as INTEGER PRIMARY KEY is SQLite's rowid, so a profile inserted without an id
        // receives the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "'USER_PROFILE' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0: userId
                "'USER_NAME' TEXT," + // 1: userName
                "'USER_PASSWORD' TEXT," + // 2: userPassword
                "'USER_GENDER' TEXT," + // 3: userGender
                "'USER_PIC' TEXT," + // 4: userPic
                "'USER_BINDING_PHONE' TEXT," + // 5: userBindingPhone
                "'USER_INVITE_CODE_ASSIGNED' TEXT," + // 6: userInviteCodeAssigned
                "'USER_INVITE_CODE_USED' TEXT," + // 7: userInviteCodeUsed
                "'USER_LEVEL' TEXT," + // 8: userLevel
                "'USER_POINTS' INTEGER);"); // 9: userPoints
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_PROFILE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // The statement is reused, so clearing it first makes every skipped null field go in as
        // NULL instead of as the previous profile's value.
        stmt.clearBindings();
 
        // Each object field is bound only when it is non-null, and a slot left unbound after
        // clearBindings stores NULL in that column.
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String userPassword = entity.getUserPassword();
        if (userPassword != null) {
            stmt.bindString(3, userPassword);
        }
 
        String userGender = entity.getUserGender();
        if (userGender != null) {
            stmt.bindString(4, userGender);
        }
 
        String userPic = entity.getUserPic();
        if (userPic != null) {
            stmt.bindString(5, userPic);
        }
 
        // Positions 6 to 9 follow Properties ordinals 5 to 8, each shifted by one because SQLite
        // bind indexes start at 1.
        String userBindingPhone = entity.getUserBindingPhone();
        if (userBindingPhone != null) {
            stmt.bindString(6, userBindingPhone);
        }
 
        String userInviteCodeAssigned = entity.getUserInviteCodeAssigned();
        if (userInviteCodeAssigned != null) {
            stmt.bindString(7, userInviteCodeAssigned);
        }
 
        String userInviteCodeUsed = entity.getUserInviteCodeUsed();
        if (userInviteCodeUsed != null) {
            stmt.bindString(8, userInviteCodeUsed);
        }
 
        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(9, userLevel);
        }
 
        // userPoints is a primitive int in the entity, so it is always bound.
        stmt.bindLong(10, entity.getUserPoints());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0, which lets the DAO read cursors where the UserProfile columns
        // do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserProfile readEntity(Cursor cursor, int offset) {
        // The constructor unboxes userPoints, so a NULL column is read as 0 rather than null.
        UserProfile entity = new UserProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userPassword
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userGender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userPic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userBindingPhone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userInviteCodeAssigned
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userInviteCodeUsed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userLevel
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9) // userPoints
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Refreshes an existing object in place, column by column, in the same order as the
        // constructor call above.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserBindingPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserInviteCodeAssigned(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserInviteCodeUsed(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserLevel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // As in the constructor path, a NULL points column becomes 0, so the two read methods
        // agree.
        entity.setUserPoints(cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // Copies SQLite's rowid into userId. Since USER_ID is the rowid, a preset id of 15 is
        // returned as 15, and a null id becomes the generated one.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserProfile entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because UserProfile has setters, which lets the base class refresh a loaded
        // instance through the three-argument readEntity.
        return true;
    }
    

}
