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
        throw new UnsupportedOperationException();
    }
}
