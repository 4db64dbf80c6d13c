/*
 * Maps HttpEventCacheTable entities to HTTP_EVENT_CACHE_TABLE, a seventeen-column table: an
 * auto-incremented INTEGER KEY, a required URL, an optional METHOD and fourteen optional INTEGER
 * times. bindValues turns an entity into statement parameters, and readEntity and readKey turn a
 * cursor row back into an entity or a key. After an insert, updateKeyAfterInsert writes the
 * generated row id into the entity. For every field, four positions must agree: the Properties
 * ordinal, the CREATE TABLE order, the cursor offset, and the bind index minus one.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class HttpEventCacheTableDao extends AbstractDao<HttpEventCacheTable, Long> {

    public static final String TABLENAME = "HTTP_EVENT_CACHE_TABLE";

    /**
     * Properties of entity HttpEventCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Key is the only primary-key property and is a Long so it can be null before insert.
         * Ordinal n is read at cursor offset + n and bound at index n + 1; for example ConnectEnd,
         * ordinal 8, is read at offset + 8 and bound at 9.
         */
        public final static Property Key = new Property(0, Long.class, "key", true, "KEY");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Method = new Property(2, String.class, "method", false, "METHOD");
        public final static Property CallStart = new Property(3, Long.class, "callStart", false, "CALL_START");
        public final static Property CallEnd = new Property(4, Long.class, "callEnd", false, "CALL_END");
        public final static Property DnsStart = new Property(5, Long.class, "dnsStart", false, "DNS_START");
        public final static Property DnsEnd = new Property(6, Long.class, "dnsEnd", false, "DNS_END");
        public final static Property ConnectStart = new Property(7, Long.class, "connectStart", false, "CONNECT_START");
        public final static Property ConnectEnd = new Property(8, Long.class, "connectEnd", false, "CONNECT_END");
        public final static Property SecureConnectStart = new Property(9, Long.class, "secureConnectStart", false, "SECURE_CONNECT_START");
        public final static Property SecureConnectEnd = new Property(10, Long.class, "secureConnectEnd", false, "SECURE_CONNECT_END");
        public final static Property RequestHeaderStart = new Property(11, Long.class, "requestHeaderStart", false, "REQUEST_HEADER_START");
        public final static Property RequestHeaderEnd = new Property(12, Long.class, "requestHeaderEnd", false, "REQUEST_HEADER_END");
        public final static Property ResponseHeaderStart = new Property(13, Long.class, "responseHeaderStart", false, "RESPONSE_HEADER_START");
        public final static Property ResponseHeaderEnd = new Property(14, Long.class, "responseHeaderEnd", false, "RESPONSE_HEADER_END");
        public final static Property ResponseBodyStart = new Property(15, Long.class, "responseBodyStart", false, "RESPONSE_BODY_START");
        public final static Property ResponseBodyEnd = new Property(16, Long.class, "responseBodyEnd", false, "RESPONSE_BODY_END");
    }


    public HttpEventCacheTableDao(DaoConfig config) {
        super(config);
    }

    public HttpEventCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call does not fail when the table is already
        // present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes KEY an alias of the row id. Inserting with KEY
        // left NULL lets the database pick a new value that is not reused after deletes. Apart
        // from KEY, URL is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_EVENT_CACHE_TABLE\" (" + //
                "\"KEY\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: key
                "\"URL\" TEXT NOT NULL ," + // 1: url
                "\"METHOD\" TEXT," + // 2: method
                "\"CALL_START\" INTEGER," + // 3: callStart
                "\"CALL_END\" INTEGER," + // 4: callEnd
                "\"DNS_START\" INTEGER," + // 5: dnsStart
                "\"DNS_END\" INTEGER," + // 6: dnsEnd
                "\"CONNECT_START\" INTEGER," + // 7: connectStart
                "\"CONNECT_END\" INTEGER," + // 8: connectEnd
                "\"SECURE_CONNECT_START\" INTEGER," + // 9: secureConnectStart
                "\"SECURE_CONNECT_END\" INTEGER," + // 10: secureConnectEnd
                "\"REQUEST_HEADER_START\" INTEGER," + // 11: requestHeaderStart
                "\"REQUEST_HEADER_END\" INTEGER," + // 12: requestHeaderEnd
                "\"RESPONSE_HEADER_START\" INTEGER," + // 13: responseHeaderStart
                "\"RESPONSE_HEADER_END\" INTEGER," + // 14: responseHeaderEnd
                "\"RESPONSE_BODY_START\" INTEGER," + // 15: responseBodyStart
                "\"RESPONSE_BODY_END\" INTEGER);"); // 16: responseBodyEnd
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error from the
        // database.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_EVENT_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpEventCacheTable entity) {
        // Most parameters below are bound only when non-null, so clearing first matters. A skipped
        // parameter must not keep a value bound earlier on the same statement for another entity.
        stmt.clearBindings();

        Long key = entity.getKey();
        // A null key leaves parameter 1 unbound, so an insert lets the AUTOINCREMENT column assign
        // the key. updateKeyAfterInsert then copies that key back into the entity.
        if (key != null) {
            stmt.bindLong(1, key);
        }
        // url is bound without a null check because the entity treats it as not-null and the
        // column is NOT NULL.
        stmt.bindString(2, entity.getUrl());

        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(3, method);
        }

        // Every time field follows the same rule: bind it at its ordinal plus one when set,
        // otherwise leave that parameter NULL. For example callStart, ordinal 3, goes to parameter
        // 4.
        Long callStart = entity.getCallStart();
        if (callStart != null) {
            stmt.bindLong(4, callStart);
        }

        Long callEnd = entity.getCallEnd();
        if (callEnd != null) {
            stmt.bindLong(5, callEnd);
        }

        Long dnsStart = entity.getDnsStart();
        if (dnsStart != null) {
            stmt.bindLong(6, dnsStart);
        }

        Long dnsEnd = entity.getDnsEnd();
        if (dnsEnd != null) {
            stmt.bindLong(7, dnsEnd);
        }

        Long connectStart = entity.getConnectStart();
        if (connectStart != null) {
            stmt.bindLong(8, connectStart);
        }

        Long connectEnd = entity.getConnectEnd();
        if (connectEnd != null) {
            stmt.bindLong(9, connectEnd);
        }

        Long secureConnectStart = entity.getSecureConnectStart();
        if (secureConnectStart != null) {
            stmt.bindLong(10, secureConnectStart);
        }

        Long secureConnectEnd = entity.getSecureConnectEnd();
        if (secureConnectEnd != null) {
            stmt.bindLong(11, secureConnectEnd);
        }

        Long requestHeaderStart = entity.getRequestHeaderStart();
        if (requestHeaderStart != null) {
            stmt.bindLong(12, requestHeaderStart);
        }

        Long requestHeaderEnd = entity.getRequestHeaderEnd();
        if (requestHeaderEnd != null) {
            stmt.bindLong(13, requestHeaderEnd);
        }

        Long responseHeaderStart = entity.getResponseHeaderStart();
        if (responseHeaderStart != null) {
            stmt.bindLong(14, responseHeaderStart);
        }

        Long responseHeaderEnd = entity.getResponseHeaderEnd();
        if (responseHeaderEnd != null) {
            stmt.bindLong(15, responseHeaderEnd);
        }

        Long responseBodyStart = entity.getResponseBodyStart();
        if (responseBodyStart != null) {
            stmt.bindLong(16, responseBodyStart);
        }

        Long responseBodyEnd = entity.getResponseBodyEnd();
        if (responseBodyEnd != null) {
            stmt.bindLong(17, responseBodyEnd);
        }
    }

    /**
     * Returns null when the KEY column at offset is SQL NULL, matching the boxed key type.
     */
    @Override
    public Long readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HttpEventCacheTable readEntity(MsCursor cursor, int offset) {
        // Builds the entity in one constructor call, passing columns offset + 0 through offset +
        // 16 in constructor order. Each nullable column is checked with isNull first, while url is
        // read directly because its column is NOT NULL. For example, with offset 0 and a row whose
        // DNS_START is NULL, dnsStart comes back as null rather than a number.
        HttpEventCacheTable entity = new HttpEventCacheTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // key
                cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // method
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // callStart
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // callEnd
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // dnsStart
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // dnsEnd
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // connectStart
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // connectEnd
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // secureConnectStart
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // secureConnectEnd
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // requestHeaderStart
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // requestHeaderEnd
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // responseHeaderStart
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // responseHeaderEnd
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // responseBodyStart
                cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // responseBodyEnd
        );
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, HttpEventCacheTable entity, int offset) {
        // Uses the same mapping as the other readEntity but fills an existing entity in place. It
        // overwrites every field, including the key, so nothing from the entity's previous state
        // survives.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setMethod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallStart(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCallEnd(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDnsStart(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDnsEnd(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setConnectStart(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setConnectEnd(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSecureConnectStart(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSecureConnectEnd(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setRequestHeaderStart(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setRequestHeaderEnd(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setResponseHeaderStart(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setResponseHeaderEnd(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setResponseBodyStart(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setResponseBodyEnd(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
    }

    /**
     * Called after an insert with the generated row id, which it stores in the entity and returns.
     * So an entity inserted with a null key that receives row id 42 afterwards returns 42 from
     * getKey, and hasKey reports true.
     */
    @Override
    protected final Long updateKeyAfterInsert(HttpEventCacheTable entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }


    /**
     * Returns null both for a null entity and for an entity whose key is still null.
     */
    @Override
    public Long getKey(HttpEventCacheTable entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }


    /**
     * True once a key is set, either by the caller or by updateKeyAfterInsert; a null key counts
     * as no key.
     */
    @Override
    public boolean hasKey(HttpEventCacheTable entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
