/*
 * Runs DAO queries against a real SQLite file in the Robolectric cache directory. The first test
 * checks that insertOrReplace on the same index keeps one preference row holding the later value.
 * It also checks that a timestamp filter with descending order and a limit picks the newest
 * earlier message. The second test checks that an unset participation flag reads back as null and
 * that deleteByKey reports whether a row was removed.
 */
package com.ixravel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dbmars.dbcore.SQLiteDatabase;
import com.ixravel.db.entity.DaoMaster;
import com.ixravel.db.entity.DaoSession;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.MessageCacheTableDao;
import com.ixravel.db.entity.PreferenceTable;
import com.ixravel.db.entity.PreferenceTableDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The cache's queries: one preference row per index, and the newest message first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheDaoTest {

    private DaoSession open() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache-test.db");
        // Deleting the file first gives each test an empty database, so rows from an earlier run
        // cannot change the counts.
        file.delete();
        return new DaoMaster(new SQLiteDatabase(file.getPath())).newSession();
    }

    @Test
    public void preferenceIsReplacedByIndexAndMessagesComeNewestFirst() {
        DaoSession session = open();
        session.getPreferenceTableDao().insertOrReplace(new PreferenceTable(7L, "100"));
        // This uses the same index 7 as the row above, so it replaces that row instead of adding
        // one; the query then finds one row holding 200.
        session.getPreferenceTableDao().insertOrReplace(new PreferenceTable(7L, "200"));
        List<PreferenceTable> prefs = session.getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(7)).list();
        assertEquals(1, prefs.size());
        assertEquals("200", prefs.get(0).getValue());

        // Inserted out of order (10, 30, 20), so the result cannot simply follow insertion order.
        for (long t : new long[]{10, 30, 20}) {
            MessageCacheTable message = new MessageCacheTable("m" + t);
            message.setTimestamp(t);
            message.setCategory("NOTICE");
            session.getMessageCacheTableDao().insertOrReplace(message);
        }
        // Timestamps below 30 are 10 and 20; descending order puts 20 first, and limit(1) keeps
        // only m20.
        List<MessageCacheTable> newest = session.getMessageCacheTableDao().queryBuilder()
                .where(MessageCacheTableDao.Properties.Timestamp.lt(30))
                .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(1).list();
        assertEquals("m20", newest.get(0).getId());
    }

    @Test
    public void unsetFlagReadsBackNullAndDeleteTellsWhetherARowWent() {
        DaoSession session = open();
        MessageCacheTable message = new MessageCacheTable("m1");
        message.setCategory("NOTICE");
        session.getMessageCacheTableDao().insertOrReplace(message);
        // No setter for the flag was called, so the stored column is expected to read back as
        // null, not false.
        assertNull(session.getMessageCacheTableDao().queryBuilder().list().get(0).getIsParticipate());
        assertTrue(session.getMessageCacheTableDao().deleteByKey("m1"));
        // The first delete removed m1 and returned true; this one finds no row and returns false.
        assertFalse(session.getMessageCacheTableDao().deleteByKey("m1"));
    }
}
