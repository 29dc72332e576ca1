package welredex.ultralite.runtime;

/**
 * Processes the rows of one table for UlDatabase.mapIterate and its relatives. A non-null result
 * is a table to restart from.
 */
abstract class MapRowProcessor
{
    abstract Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data);

    Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, Object data)
    {
        return iterate(stmt, table, row, map_row_ids, 0, data);
    }
}
