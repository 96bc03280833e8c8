package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import brirera.ibeacon.sdk.database.DatabaseApplication;

/**
 * Base for table definitions. Instance methods use the shared DatabaseManager, which must already
 * have been created with a context.
 */
public abstract class Table {
    private static final String TAG = Table.class.getSimpleName();

    /**
     * Класс-обертка для работы с таблицами БД
     */
    protected Table() {
        // на API 18+ заранее создаем менеджер БД с контекстом приложения
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On older API levels nothing creates the manager here, so getInstance(null) below
            // returns null until some other caller has initialised it.
            DatabaseManager.getInstance(DatabaseApplication.getContext());
        }

    }


    /**
     * Переопределяем данный метод, в котором возвращаем имя таблицы
     */
    public abstract String getTableName();

    /**
     * Переопределяем данный метод, в котором возвращаем SQL-запрос на создание таблицы
     */
    public abstract String getCreateSql();

    /**
     * Простое отображение получаемых полученных данных из курсора в лог
     */
    public static void logCursor(Cursor cursor, String title) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Log.d(TAG, title + ". " + cursor.getCount() + " rows");
                StringBuilder sb = new StringBuilder();

                do {
                    sb.setLength(0);
                    for (String name : cursor.getColumnNames()) {
                        sb.append(name);
                        sb.append(" = ");
                        sb.append(cursor.getString(cursor.getColumnIndex(name)));
                        sb.append("; ");
                    }

                    Log.d(TAG, sb.toString());
                } while (cursor.moveToNext());
            }
        } else {
            Log.d(TAG, title + ". Cursor is null");
        }

    }

    /**
     * Добавляем в таблицу новую строку
     */
    public final Long insert(ContentValues contentValues) {
        SQLiteDatabase database = DatabaseManager.getInstance(null).getDatabase();
        return database != null ? database.insert(this.getTableName(), null, contentValues) : null;
    }

    /**
     * Удаляем все данные из таблицы
     */
    public final void deleteAll() {
        SQLiteDatabase database = DatabaseManager.getInstance(null).getDatabase();
        if (database != null) {
            database.delete(this.getTableName(), null, null);
        }

    }

    /**
     * Выполняем запрос к базе данных
     */
    public static Cursor query(String sql) {
        SQLiteDatabase database = DatabaseManager.getInstance(null).getDatabase();
        return database != null ? database.rawQuery(sql, null) : null;
    }

    /**
     * Закрываем БД
     */
    public static void closeDatabase() {
        DatabaseManager.getInstance(null).close();
    }
}
