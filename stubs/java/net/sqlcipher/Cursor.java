// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// does not load on the JVM: a Cursor over Android's own SQLite cursor.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
