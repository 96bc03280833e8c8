/*
 * Holds the single helper for the "Brirera.db" SQLite file and caches its writable database,
 * reopening it after close.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Осуществляет работа с базой данных
 */
public final class DatabaseManager {
    static final String TAG = DatabaseManager.class.getSimpleName();
    private static DatabaseManager instance;
    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;


    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context, "Brirera.db");
    }

    public static DatabaseManager getInstance(Context context) {
        // Only the first call with a non-null context creates the instance; a call with a null
        // context just returns it, or null if none exists yet.
        if (instance == null && context != null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Получаем экземпляр БД на запись
     */
    public final SQLiteDatabase getDatabase() {
        if (database != null) {
            return database;
        } else {
            try {
                // If opening fails, the error is logged and null is returned, and the next call
                // tries again.
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return database;
        }
    }

    /**
     * Закрыть базу данных
     */
    public final void close() {
        try {
            helper.close();
            // Clearing the cache makes the next getDatabase call reopen the database through the
            // helper.
            database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
