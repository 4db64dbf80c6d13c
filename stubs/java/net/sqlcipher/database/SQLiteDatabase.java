// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// does not load on the JVM: SQLiteDatabase, handing on to Android's own SQLite (android.database.sqlite), so
// tables and queries work; the passphrase is accepted but nothing is encrypted.
package net.sqlcipher.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import net.sqlcipher.Cursor;

import java.io.File;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Nothing native to load here. */
    public static void loadLibs(Context context) {
    }

    /** An in-memory database. */
    public static SQLiteDatabase create(CursorFactory factory, String password) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(factory));
    }

    /**
     * The password never reaches Android's SQLite, so a file that SQLCipher encrypted cannot be
     * read here (openDatabase likewise), while the library decrypts it with that password.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public void rawExecSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(database.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public void close() {
        database.close();
    }
}
