package welredex.ultralite.runtime;

/**
 * Root of a table's row map: the handles of its map pages, 256 rows a page, and each page's count
 * of rows changed since the last synchronization (-1 marks a hole).
 */
class MapRoot implements java.io.Serializable
{
    int _last;
    int[] _page;
    int[] _dirty_count;

    static int insert(int handle_map, int row_handle, UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    static void defragRow(UlSqlStmt stmt, UlDefragIterator it)
    {
        throw new UnsupportedOperationException();
    }

    void initialize(UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    void deleteRowFromPage(UlSqlStmt stmt, Table table, int row, boolean restore)
    {
        throw new UnsupportedOperationException();
    }

    void setRowState(UlSqlStmt stmt, int row_id, int state, int tid)
    {
        throw new UnsupportedOperationException();
    }
}
