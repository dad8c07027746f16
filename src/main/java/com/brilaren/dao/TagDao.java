/*
 * Maps Tag objects to a two-column table of id and name for greenDAO, writing them through
 * bindValues and reading them back through readKey and readEntity at a cursor offset. Column
 * position n in Properties is bind index n+1 and cursor column offset+n.
 */
package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.Tag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the TAG table, keyed by the server's tag id.
 */
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property TagId = new Property(0, Long.class, "tagId", true, "TAG_ID");
        public final static Property TagName = new Property(1, String.class, "tagName", false, "TAG_NAME");
    };


    public TagDao(DaoConfig config) {
        super(config);
    }
    
    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TAG_ID as INTEGER PRIMARY KEY is SQLite's rowid, so a Tag inserted with a null tagId is
        // given the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "'TAG' (" + //
                "'TAG_ID' INTEGER PRIMARY KEY ," + // 0: tagId
                "'TAG_NAME' TEXT);"); // 1: tagName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tag entity) {
        // Clearing first matters because the statement is reused, so a null tagName is written as
        // NULL rather than as the previous tag's name.
        stmt.clearBindings();
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(1, tagId);
        }
 
        String tagName = entity.getTagName();
        if (tagName != null) {
            stmt.bindString(2, tagName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset+0, so a cursor with other columns ahead of the Tag columns still
        // works.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        Tag entity = new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tagId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // tagName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        entity.setTagId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tag entity, long rowId) {
        // Stores the rowid as tagId. With a preset tagId of 7 the rowid is also 7, so the value
        // changes only when the id was null.
        entity.setTagId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tag entity) {
        // Gives null for a null entity rather than failing.
        if(entity != null) {
            return entity.getTagId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Tag has setters, which lets the base class refresh an existing Tag
        // in place.
        return true;
    }
    

}
