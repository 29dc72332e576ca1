package welredex.ultralite.runtime;

/**
 * A row in memory: its column values with its state and the connection holding a change.
 */
class ExpandedRow
{
    Table _table;
    UlSqlda _column = new UlSqlda();
    byte _state;
    byte _connection_id;

    void retrieve(StoredRow srow, int num_columns, UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    int store(StoredRow stored_row, UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }
}
