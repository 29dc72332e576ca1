package welredex.ultralite.runtime;

/**
 * A statement's use of a table, kept in the table's list of uses.
 */
class TableUse
{
    TableUse _next;
    UlSqlStmt _stmt;
    int _rowid;
    int _ref_count;

    void fini()
    {
        _next = null;
        _stmt = null;
        _rowid = 0;
        _ref_count = 0;
    }
}
