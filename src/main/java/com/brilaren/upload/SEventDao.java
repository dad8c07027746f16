/*
 * Maps SEvent objects to the SEVENT SQLite table through greenDAO's AbstractDao, keyed by the Long
 * eventId. The Properties ordinals, the column order in createTable, the 1-based bind indexes in
 * bindValues and the cursor offsets in both readEntity methods all follow one order, so adding or
 * moving a field means changing each of them together. On insert, bindValues supplies the values,
 * SQLite picks a key when eventId is null, and updateKeyAfterInsert writes that id back.
 */
package com.brilaren.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SEVENT".
*/
public class SEventDao extends AbstractDao<SEvent, Long> {

    public static final String TABLENAME = "SEVENT";

    /**
     * Properties of entity SEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, key flag and column name; the
         * ordinal equals the column's position and is the offset readEntity adds. Only EventId is
         * marked as the key.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property ServerEventId = new Property(1, Long.class, "serverEventId", false, "SERVER_EVENT_ID");
        public final static Property EventSubject = new Property(2, String.class, "eventSubject", false, "EVENT_SUBJECT");
        public final static Property EventParty = new Property(3, String.class, "eventParty", false, "EVENT_PARTY");
        public final static Property EventContent = new Property(4, String.class, "eventContent", false, "EVENT_CONTENT");
        public final static Property EventStatus = new Property(5, String.class, "eventStatus", false, "EVENT_STATUS");
        public final static Property SendTimes = new Property(6, Integer.class, "sendTimes", false, "SEND_TIMES");
        public final static Property EventType = new Property(7, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property IsUpload = new Property(8, Boolean.class, "isUpload", false, "IS_UPLOAD");
    };


    public SEventDao(DaoConfig config) {
        super(config);
    }
    
    public SEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'SEVENT' (...), so
        // repeating it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite pick an id for a NULL key that is never reused after deletes;
        // IS_UPLOAD holds 0 or 1 since SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'SEVENT' (" + //
                "'EVENT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: eventId
                "'SERVER_EVENT_ID' INTEGER," + // 1: serverEventId
                "'EVENT_SUBJECT' TEXT," + // 2: eventSubject
                "'EVENT_PARTY' TEXT," + // 3: eventParty
                "'EVENT_CONTENT' TEXT," + // 4: eventContent
                "'EVENT_STATUS' TEXT," + // 5: eventStatus
                "'SEND_TIMES' INTEGER," + // 6: sendTimes
                "'EVENT_TYPE' TEXT," + // 7: eventType
                "'IS_UPLOAD' INTEGER);"); // 8: isUpload
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SEvent entity) {
        // The statement is reused across rows, so clearing first makes each null field skipped
        // below land as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are one above the Property ordinals; a null eventId leaves the key NULL so
        // SQLite assigns one.
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
 
        Long serverEventId = entity.getServerEventId();
        if (serverEventId != null) {
            stmt.bindLong(2, serverEventId);
        }
 
        String eventSubject = entity.getEventSubject();
        if (eventSubject != null) {
            stmt.bindString(3, eventSubject);
        }
 
        String eventParty = entity.getEventParty();
        if (eventParty != null) {
            stmt.bindString(4, eventParty);
        }
 
        String eventContent = entity.getEventContent();
        if (eventContent != null) {
            stmt.bindString(5, eventContent);
        }
 
        String eventStatus = entity.getEventStatus();
        if (eventStatus != null) {
            stmt.bindString(6, eventStatus);
        }
 
        Integer sendTimes = entity.getSendTimes();
        if (sendTimes != null) {
            stmt.bindLong(7, sendTimes);
        }
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(8, eventType);
        }
 
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(9, isUpload ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because the primitive getters cannot report NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SEvent readEntity(Cursor cursor, int offset) {
        // Values go to the constructor positionally, so their order has to match its parameters;
        // for isUpload any nonzero stored value, 2 as well as 1, reads back as true.
        SEvent entity = new SEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverEventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventSubject
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventParty
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // eventStatus
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sendTimes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // eventType
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isUpload
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SEvent entity, int offset) {
        // Overwrites an existing instance in place, null columns included, using the same offsets
        // as the constructor form.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEventSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventParty(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSendTimes(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setEventType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsUpload(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SEvent entity, long rowId) {
        // Example: inserting an entity with eventId null when the largest id ever used is 4 sets
        // eventId to 5 and returns 5.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SEvent entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity's fields, its key included, can be set after construction, which
        // updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }
    
}
