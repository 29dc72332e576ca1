package welredex.ultralite.runtime;

/**
 * An index of a table: row ids ordered by the values of its columns.
 */
class UlIndex
{
    int _flags;
    Table _table;
    // column numbers; ~column orders that column descending
    int[] _columns;

    UlIndex(Table table, int[] columns, int flags)
    {
        _table = table;
        _columns = columns;
        _flags = flags;
    }

    void delete(UlSqlStmt stmt, int row, ExpandedRow datas) { throw new UnsupportedOperationException(); }
    void insert(UlSqlStmt stmt, ExpandedRow datas, int row) { throw new UnsupportedOperationException(); }
    void fini(UlSqlStmt stmt) { throw new UnsupportedOperationException(); }
    void initializeIndexNew(UlSqlStmt stmt, UlDatabase db) { throw new UnsupportedOperationException(); }
    void initialize(UlDatabase db) { throw new UnsupportedOperationException(); }
    void start(UlSqlStmt stmt, int mode, IndexPos pos) { throw new UnsupportedOperationException(); }
    int next(CompareCtl ctl, UlSqlStmt stmt) { throw new UnsupportedOperationException(); }

    /**
     * A position in an index scan.
     */
    static class IndexPos
    {
    }

    /**
     * The root of an index in the persistent store: the handles of its pages.
     */
    static class IndexRoot implements java.io.Serializable
    {
        int last;
        int[] page;
    }
}
