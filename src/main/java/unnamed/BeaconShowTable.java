package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 *  Таблица для хранения когда и какое битоное сообщение показывалось
 */
public class BeaconShowTable extends Table {
    /**
     * The table name is the class simple name, so renaming the class changes the table name.
     */
    private final String tableName = BeaconShowTable.class.getSimpleName();
    /**
     * last_show_time may be null. beacon_content_id is not unique, so repeats can add extra rows.
     */
    private final String createSql = new StringBuilder("create table ").
            append(tableName).append(" ").
            append("( _id integer primary key autoincrement,").
            append("beacon_content_id TEXT not null,").
            append("last_show_time INTEGER").
            append(");").toString();
    private static BeaconShowTable instance;

    private BeaconShowTable() {
    }

    /**
     * Получить единый экземпляр объекта
     */
    public static BeaconShowTable getInstance() {
        if (instance == null) {
            instance = new BeaconShowTable();
        }
        return instance;
    }

    /**
     * Time of the content's last show in milliseconds, or null when it never showed.
     */
    public final Long getLastShowTime(String contentId) {
        Cursor cursor = DatabaseManager.getInstance(null).getDatabase().rawQuery("select max(last_show_time) from " + tableName + " where beacon_content_id = ?", new String[] {contentId});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records one show of the content.
     */
    public final void addShow(String contentId, long time) {
        ContentValues values = new ContentValues();
        values.put("beacon_content_id", contentId);
        values.put("last_show_time", time);
        insert(values);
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
