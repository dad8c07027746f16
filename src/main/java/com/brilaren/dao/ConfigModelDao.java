/*
 * Maps ConfigModel objects to the CONFIG_MODEL SQLite table for greenDAO, keyed by a Long id. The
 * id column is declared INTEGER PRIMARY KEY, which SQLite treats as the row id, so an entity
 * inserted with a null id gets one from the database and updateKeyAfterInsert copies it back. The
 * Properties ordinals, createTable column order, bindValues indexes and readEntity offsets share
 * one five-column order that must stay aligned. The schema puts no unique constraint on
 * CONFIG_KEY, so several rows may share a key.
 */
package com.brilaren.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brilaren.entity.ConfigModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ConfigModelDao extends AbstractDao<ConfigModel, Long> {

    public static final String TABLENAME = "CONFIG_MODEL";

    /**
     * Properties of entity ConfigModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ConfigId is the only property flagged as primary key, and each ordinal matches its
         * column's position.
         */
        public final static Property ConfigId = new Property(0, Long.class, "configId", true, "CONFIG_ID");
        public final static Property ConfigKey = new Property(1, String.class, "configKey", false, "CONFIG_KEY");
        public final static Property ConfigValue = new Property(2, String.class, "configValue", false, "CONFIG_VALUE");
        public final static Property ConfigProperty = new Property(3, String.class, "configProperty", false, "CONFIG_PROPERTY");
        public final static Property ConfigType = new Property(4, String.class, "configType", false, "CONFIG_TYPE");
    };


    public ConfigModelDao(DaoConfig config) {
        super(config);
    }
    
    public ConfigModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no NOT NULL on CONFIG_ID, a NULL bound there lets SQLite choose the row id.
        db.execSQL("CREATE TABLE " + constraint + "'CONFIG_MODEL' (" + //
                "'CONFIG_ID' INTEGER PRIMARY KEY ," + // 0: configId
                "'CONFIG_KEY' TEXT," + // 1: configKey
                "'CONFIG_VALUE' TEXT," + // 2: configValue
                "'CONFIG_PROPERTY' TEXT," + // 3: configProperty
                "'CONFIG_TYPE' TEXT);"); // 4: configType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONFIG_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConfigModel entity) {
        // Null fields are skipped below, so clearing first makes them NULL instead of carrying
        // over the previous entity's bindings.
        stmt.clearBindings();
 
        Long configId = entity.getConfigId();
        if (configId != null) {
            // A null configId leaves parameter 1 unbound, so SQLite assigns the id; a non-null one
            // inserts the row under that id.
            stmt.bindLong(1, configId);
        }
 
        String configKey = entity.getConfigKey();
        if (configKey != null) {
            stmt.bindString(2, configKey);
        }
 
        String configValue = entity.getConfigValue();
        if (configValue != null) {
            stmt.bindString(3, configValue);
        }
 
        String configProperty = entity.getConfigProperty();
        if (configProperty != null) {
            stmt.bindString(4, configProperty);
        }
 
        String configType = entity.getConfigType();
        if (configType != null) {
            stmt.bindString(5, configType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column offset; getLong is used because the id column is INTEGER.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConfigModel readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+4 in property order, keeping SQL NULL as null.
        ConfigModel entity = new ConfigModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // configId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // configKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // configValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // configProperty
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // configType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConfigModel entity, int offset) {
        entity.setConfigId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConfigKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConfigValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConfigProperty(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConfigType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConfigModel entity, long rowId) {
        // Writes the assigned row id into the entity so later updates and deletes find the row.
        // For example, if SQLite assigns row id 8, configId becomes 8 and 8 is returned as the
        // key.
        entity.setConfigId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConfigModel entity) {
        if(entity != null) {
            return entity.getConfigId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    

}
