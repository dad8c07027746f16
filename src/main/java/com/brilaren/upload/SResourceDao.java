/*
 * Maps SResource objects to the SRESOURCE SQLite table through greenDAO's AbstractDao, keyed by
 * the Long resourceId, following the same pattern as SEventDao with eight columns. Writes go
 * through bindValues and reads through readKey and the two readEntity forms; all of them depend on
 * one shared column order. The two flags, isUpload and isCompress, are stored as INTEGER 0 or 1,
 * and a null field round-trips as NULL.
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
 * DAO for table "SRESOURCE".
*/
public class SResourceDao extends AbstractDao<SResource, Long> {

    /**
     * The createTable and dropTable SQL spells this name literally, so renaming the table means
     * changing those strings as well.
     */
    public static final String TABLENAME = "SRESOURCE";

    /**
     * Properties of entity SResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are both the column positions and the cursor offsets readEntity adds;
         * ResourceId is the only key property.
         */
        public final static Property ResourceId = new Property(0, Long.class, "resourceId", true, "RESOURCE_ID");
        public final static Property ResourceName = new Property(1, String.class, "resourceName", false, "RESOURCE_NAME");
        public final static Property ResourceType = new Property(2, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceLocation = new Property(3, String.class, "resourceLocation", false, "RESOURCE_LOCATION");
        public final static Property ResourceProperty = new Property(4, String.class, "resourceProperty", false, "RESOURCE_PROPERTY");
        /**
         * Integer in Java but bound with bindLong and read with getInt, so it stays within int
         * range when read back.
         */
        public final static Property ReferrenceObjectId = new Property(5, Integer.class, "referrenceObjectId", false, "REFERRENCE_OBJECT_ID");
        public final static Property IsUpload = new Property(6, Boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property IsCompress = new Property(7, Boolean.class, "isCompress", false, "IS_COMPRESS");
    };


    public SResourceDao(DaoConfig config) {
        super(config);
    }
    
    public SResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing false makes a second call fail because the table already exists; true turns it
        // into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SRESOURCE' (" + //
                "'RESOURCE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: resourceId
                "'RESOURCE_NAME' TEXT," + // 1: resourceName
                "'RESOURCE_TYPE' TEXT," + // 2: resourceType
                "'RESOURCE_LOCATION' TEXT," + // 3: resourceLocation
                "'RESOURCE_PROPERTY' TEXT," + // 4: resourceProperty
                "'REFERRENCE_OBJECT_ID' INTEGER," + // 5: referrenceObjectId
                "'IS_UPLOAD' INTEGER," + // 6: isUpload
                "'IS_COMPRESS' INTEGER);"); // 7: isCompress
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS 'SRESOURCE', which is harmless
        // when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SRESOURCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SResource entity) {
        // Clearing first means any field left null below is inserted as NULL rather than reusing
        // what the previous insert bound at that index.
        stmt.clearBindings();
 
        // A null resourceId leaves index 1 NULL, so the AUTOINCREMENT key column makes SQLite
        // choose the id.
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(1, resourceId);
        }
 
        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(2, resourceName);
        }
 
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(3, resourceType);
        }
 
        String resourceLocation = entity.getResourceLocation();
        if (resourceLocation != null) {
            stmt.bindString(4, resourceLocation);
        }
 
        String resourceProperty = entity.getResourceProperty();
        if (resourceProperty != null) {
            stmt.bindString(5, resourceProperty);
        }
 
        Integer referrenceObjectId = entity.getReferrenceObjectId();
        if (referrenceObjectId != null) {
            stmt.bindLong(6, referrenceObjectId);
        }
 
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // true becomes 1 and false becomes 0; the same applies to isCompress at index 8.
            stmt.bindLong(7, isUpload ? 1L: 0L);
        }
 
        Boolean isCompress = entity.getIsCompress();
        if (isCompress != null) {
            stmt.bindLong(8, isCompress ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns only the key column, null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SResource readEntity(Cursor cursor, int offset) {
        // Builds a fresh SResource from consecutive columns starting at offset; the two flags
        // treat any nonzero stored value as true and NULL as null.
        SResource entity = new SResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // resourceId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // resourceName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // resourceType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resourceLocation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // resourceProperty
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // referrenceObjectId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isUpload
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isCompress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SResource entity, int offset) {
        // Refills an existing instance with the same offsets as the constructor form, so the two
        // methods must stay in step.
        entity.setResourceId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResourceType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResourceLocation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResourceProperty(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReferrenceObjectId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsUpload(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsCompress(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SResource entity, long rowId) {
        // Receives the row id SQLite assigned, so an SResource inserted with a null id leaves the
        // insert holding its new key.
        entity.setResourceId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SResource entity) {
        // Returns null for a null entity, and also for one whose id has not yet been assigned.
        if(entity != null) {
            return entity.getResourceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True, since every SResource field, resourceId included, can be set after construction,
        // as the in-place readEntity and updateKeyAfterInsert require.
        return true;
    }
    
}
