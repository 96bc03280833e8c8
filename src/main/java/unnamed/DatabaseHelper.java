package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
    private Table[] tables = null;

    /**
     * Класс-помощник по созданию базы данных
     */
    DatabaseHelper(Context context, String name) {
        // Schema version 10. Raising it runs onUpgrade, which drops all data.
        super(context, name, null, 10, null);
    }

    /**
     * При создании БД выполняем SQL-запросы создания таблиц
     */
    public final void onCreate(SQLiteDatabase database) {
        for (Table table : getTables()) {
            database.execSQL(table.getCreateSql());
        }
    }

    /**
     * При обновлении БД удаляем все таблицы и создаем их заново
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        for (Table table : getTables()) {
            String sql = "DROP TABLE IF EXISTS " + table.getTableName();
            Log.e(DatabaseManager.TAG, "Request SQL = " + sql);
            database.execSQL(sql);
        }

        this.onCreate(database);
    }

    /**
     * Получаем создаваемые таблицы
     */
    private Table[] getTables() {
        if(this.tables == null) {
            this.tables = new Table[] {BeaconEventTable.getInstance(), BeaconShowTable.getInstance()};
        }

        return this.tables;
    }
}
