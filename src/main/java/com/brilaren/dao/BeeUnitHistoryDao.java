/*
 * Maps BeeUnitHistory objects to the BEE_UNIT_HISTORY SQLite table for greenDAO, with the unit id
 * string as primary key. The Properties ordinals, the column order in createTable, the 1-based
 * bind indexes in bindValues and the offset arithmetic in both readEntity methods all follow one
 * five-column order. Adding or moving a column therefore means changing all of them together.
 * Because the key is text rather than a row id, it must be set on the entity before insert.
 */
package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.BeeUnitHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BeeUnitHistoryDao extends AbstractDao<BeeUnitHistory, String> {

    public static final String TABLENAME = "BEE_UNIT_HISTORY";

    /**
     * Properties of entity BeeUnitHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the table; UnitId is the only property
         * flagged as primary key.
         */
        public final static Property UnitId = new Property(0, String.class, "unitId", true, "UNIT_ID");
        public final static Property UnitTitle = new Property(1, String.class, "unitTitle", false, "UNIT_TITLE");
        public final static Property UnitDesc = new Property(2, String.class, "unitDesc", false, "UNIT_DESC");
        public final static Property UnitAddress = new Property(3, String.class, "unitAddress", false, "UNIT_ADDRESS");
        public final static Property UnitPhone = new Property(4, String.class, "unitPhone", false, "UNIT_PHONE");
    };


    public BeeUnitHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public BeeUnitHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BEE_UNIT_HISTORY' (" + //
                "'UNIT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: unitId
                "'UNIT_TITLE' TEXT," + // 1: unitTitle
                "'UNIT_DESC' TEXT," + // 2: unitDesc
                "'UNIT_ADDRESS' TEXT," + // 3: unitAddress
                "'UNIT_PHONE' TEXT);"); // 4: unitPhone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEE_UNIT_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeeUnitHistory entity) {
        // Null fields are skipped below, so clearing first makes them bind as SQL NULL instead of
        // reusing a value left from the previous entity bound to this compiled statement.
        stmt.clearBindings();
 
        String unitId = entity.getUnitId();
        if (unitId != null) {
            // Statement parameters are 1-based, one more than the property ordinal. A null unitId
            // leaves parameter 1 NULL, which the NOT NULL key column rejects.
            stmt.bindString(1, unitId);
        }
 
        String unitTitle = entity.getUnitTitle();
        if (unitTitle != null) {
            stmt.bindString(2, unitTitle);
        }
 
        String unitDesc = entity.getUnitDesc();
        if (unitDesc != null) {
            stmt.bindString(3, unitDesc);
        }
 
        String unitAddress = entity.getUnitAddress();
        if (unitAddress != null) {
            stmt.bindString(4, unitAddress);
        }
 
        String unitPhone = entity.getUnitPhone();
        if (unitPhone != null) {
            stmt.bindString(5, unitPhone);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: with offset 0 the key is
        // column 0, and with offset 5 it is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BeeUnitHistory readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+4, so with offset 5 the title comes from column 6
        // and the phone from column 9. Null columns stay null rather than becoming empty strings.
        BeeUnitHistory entity = new BeeUnitHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // unitId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // unitTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // unitDesc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unitAddress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // unitPhone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeeUnitHistory entity, int offset) {
        entity.setUnitId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUnitTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnitDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnitAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnitPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BeeUnitHistory entity, long rowId) {
        // The SQLite row id is ignored because the key is the caller-supplied unitId, which is
        // returned unchanged.
        return entity.getUnitId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BeeUnitHistory entity) {
        if(entity != null) {
            return entity.getUnitId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows matched by unitId.
        return true;
    }
    

}
