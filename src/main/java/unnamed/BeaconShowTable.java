package unnamed;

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
