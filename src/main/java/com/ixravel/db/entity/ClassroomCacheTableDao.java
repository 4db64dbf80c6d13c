/*
 * Maps ClassroomCacheTable entities to rows of CLASSROOM_CACHE_TABLE, keyed by the text column
 * ROOM_ID. The static createTable and dropTable methods issue DDL, bindValues writes an entity's
 * fields into a prepared statement, and readKey and the two readEntity forms read a row back from
 * a cursor. All of these share the column positions: Properties ordinal n is cursor column offset
 * + n and statement parameter n + 1. A column added in one place must therefore be added at the
 * same position in all of them.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

/** DAO for table "CLASSROOM_CACHE_TABLE". */
public class ClassroomCacheTableDao extends AbstractDao<ClassroomCacheTable, String> {

    public static final String TABLENAME = "CLASSROOM_CACHE_TABLE";

    /** Properties of entity ClassroomCacheTable. */
    public static class Properties {
        public final static Property RoomId = new Property(0, String.class, "roomId", true, "ROOM_ID");
        public final static Property LastUpdateTime = new Property(1, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property CreateUserId = new Property(5, String.class, "createUserId", false, "CREATE_USER_ID");
        public final static Property Role = new Property(6, String.class, "role", false, "ROLE");
        public final static Property Timestamp = new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property RemindTime = new Property(8, Long.class, "remindTime", false, "REMIND_TIME");
        public final static Property JoinState = new Property(9, String.class, "joinState", false, "JOIN_STATE");
        public final static Property Raw = new Property(10, String.class, "raw", false, "RAW");
    }

    public ClassroomCacheTableDao(DaoConfig config) {
        super(config);
    }
    
    public ClassroomCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched, which lets DaoMaster call
        // this every time it is constructed.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Long fields map to INTEGER columns and String fields to TEXT columns, and ROOM_ID is the
        // only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"CLASSROOM_CACHE_TABLE\" (" +
                "\"ROOM_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: roomId
                "\"LAST_UPDATE_TIME\" INTEGER," + // 1: lastUpdateTime
                "\"NAME\" TEXT," + // 2: name
                "\"CODE\" TEXT," + // 3: code
                "\"ICON\" TEXT," + // 4: icon
                "\"CREATE_USER_ID\" TEXT," + // 5: createUserId
                "\"ROLE\" TEXT," + // 6: role
                "\"TIMESTAMP\" INTEGER," + // 7: timestamp
                "\"REMIND_TIME\" INTEGER," + // 8: remindTime
                "\"JOIN_STATE\" TEXT," + // 9: joinState
                "\"RAW\" TEXT);"); // 10: raw
    }

    /** Drops the underlying database table. */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        // With ifExists true, dropping a table that does not exist does nothing instead of raising
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLASSROOM_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClassroomCacheTable entity) {
        // Clearing comes first because a null field below is skipped rather than bound, so without
        // this the parameter would keep whatever value was bound before instead of being NULL.
        stmt.clearBindings();
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            // Parameter indexes start at one, so roomId at ordinal 0 is parameter 1 and raw at
            // ordinal 10 is parameter 11.
            stmt.bindString(1, roomId);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(2, lastUpdateTime);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String createUserId = entity.getCreateUserId();
        if (createUserId != null) {
            stmt.bindString(6, createUserId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(7, role);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(8, timestamp);
        }
 
        Long remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindLong(9, remindTime);
        }
 
        String joinState = entity.getJoinState();
        if (joinState != null) {
            stmt.bindString(10, joinState);
        }
 
        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(11, raw);
        }
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        // Reads only the key column at the given offset, and a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ClassroomCacheTable readEntity(MsCursor cursor, int offset) {
        // Offset is the position of this entity's first column in the cursor, so the same code
        // works when other columns come before it. Each column is checked with isNull first, so
        // SQL NULL becomes a Java null instead of going through getString or getLong.
        ClassroomCacheTable entity = new ClassroomCacheTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // roomId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // lastUpdateTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createUserId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // role
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // remindTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // joinState
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // raw
        );
        return entity;
    }
     
    @Override
    public void readEntity(MsCursor cursor, ClassroomCacheTable entity, int offset) {
        // Overwrites every field of an entity the caller already holds, using the same column
        // layout as the constructor form above.
        entity.setRoomId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLastUpdateTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRole(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setRemindTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setJoinState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRaw(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ClassroomCacheTable entity, long rowId) {
        // The key is the roomId the caller supplied, not the database row id, so rowId is ignored.
        return entity.getRoomId();
    }
    
    @Override
    public String getKey(ClassroomCacheTable entity) {
        // This check handles a null entity, whereas hasKey below calls a method on its entity
        // directly.
        if(entity != null) {
            return entity.getRoomId();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(ClassroomCacheTable entity) {
        // Returns false for an entity whose roomId is unset, and such an entity cannot be stored
        // because ROOM_ID is NOT NULL.
        return entity.getRoomId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
