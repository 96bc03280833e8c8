/*
 * Describes the beacon event table in the shared SQLite database through one lazily created
 * instance. It supplies its name and create statement to the database helper, and offers bulk
 * deletion plus a debug dump of its rows.
 */
package unnamed;

import android.database.Cursor;

import brirera.ibeacon.sdk.settings.Debug;

/**
 *  Таблица для хранения информации о событиях битов
 */
public class BeaconEventTable extends Table {
    /**
     * The class's simple name, BeaconEventTable, doubles as the table name in SQL.
     */
    private final String tableName = BeaconEventTable.class.getSimpleName();
    /**
     * Every column except _id and uid is NOT NULL, so inserts must supply bid, at, aut, dt and
     * dut.
     */
    private final String createSql = new StringBuilder("create table ").
            append(tableName).append(" ").
            append("( _id integer primary key autoincrement,").
            append("bid TEXT not null,").
            append("uid TEXT,").
            append("at TEXT not null,").
            append("aut TEXT not null,").
            append("dt TEXT not null,").
            append("dut TEXT not null").
            append(");").toString();
    private static BeaconEventTable instance;

    private BeaconEventTable() {
    }

    /**
     * Получить единый экземпляр объекта
     */
    public static BeaconEventTable getInstance() {
        if (instance == null) {
            instance = new BeaconEventTable();
        }
        return instance;
    }

    /**
     * Deletes the submitted events.
     */
    public final void clearEvents() {
        deleteAll();
    }

    /**
     * Logs what the table holds after a submit.
     */
    public final void onEventsSubmitted() {
        if (Debug.isLog()) {
            // The query runs only when logging is on; query returns null when the database cannot
            // be opened, hence the check before closing.
            Cursor cursor = query("select * from " + tableName);
            logCursor(cursor, "Events after submit");
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Получить sql-запрос
     */
    @Override
    public final String getCreateSql() {
        return createSql;
    }

    /**
     * Получить имя таблицы
     */
    @Override
    public final String getTableName() {
        return tableName;
    }
}
