/*
 * Maps UserCacheTable objects to rows of a nine-column table keyed by a caller-set text id, with
 * every column TEXT. bindValues fills statement parameters 1 to 9, and readEntity reads cursor
 * columns offset to offset+8, each in Properties ordinal order. Changing a column therefore means
 * changing createTable, the Properties list and both methods in step. getKey, hasKey, readKey and
 * updateKeyAfterInsert all work on the id, never on the database row id.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class UserCacheTableDao extends AbstractDao<UserCacheTable, String> {

    /**
     * Entity UserCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "USER_CACHE_TABLE";

    /**
     * Properties of entity UserCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which is also its step from offset in
         * readEntity. The bind index in bindValues is that number plus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property RoomId = new Property(2, String.class, "roomId", false, "ROOM_ID");
        public final static Property RealName = new Property(3, String.class, "realName", false, "REAL_NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Pinyin = new Property(6, String.class, "pinyin", false, "PINYIN");
        public final static Property ClassroomRole = new Property(7, String.class, "classroomRole", false, "CLASSROOM_ROLE");
        public final static Property Raw = new Property(8, String.class, "raw", false, "RAW");
    }

    public UserCacheTableDao(DaoConfig config) {
        super(config);
    }

    public UserCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, the statement does nothing when the table already exists, so an
        // existing table with a different column set is left as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"ROOM_ID\" TEXT ," + // 2: roomId
                "\"REAL_NAME\" TEXT ," + // 3: realName
                "\"DISPLAY_NAME\" TEXT ," + // 4: displayName
                "\"AVATAR\" TEXT ," + // 5: avatar
                "\"PINYIN\" TEXT ," + // 6: pinyin
                "\"CLASSROOM_ROLE\" TEXT ," + // 7: classroomRole
                "\"RAW\" TEXT);"); // 8: raw
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserCacheTable entity) {
        // Clearing the bindings first keeps a null field from carrying over the value an earlier
        // entity bound at the same index.
        stmt.clearBindings();

        // A null id is simply not bound, and the ID column is NOT NULL, so callers must set the id
        // before insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(3, roomId);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(4, realName);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(7, pinyin);
        }

        String classroomRole = entity.getClassroomRole();
        if (classroomRole != null) {
            stmt.bindString(8, classroomRole);
        }

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(9, raw);
        }
    }

    @Override
    public UserCacheTable readEntity(MsCursor cursor, int offset) {
        UserCacheTable entity = new UserCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, UserCacheTable entity, int offset) {
        // Every column is TEXT, and each is checked with isNull before it is read. With offset 0,
        // the id is column 0 and raw is column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPinyin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClassroomRole(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRaw(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        // Reads the same column as the id in readEntity, but alone, so the key is available
        // without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(UserCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(UserCacheTable entity) {
        // A null entity yields a null key here, whereas hasKey expects a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
