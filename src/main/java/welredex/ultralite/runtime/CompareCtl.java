package welredex.ultralite.runtime;

/**
 * Key comparison control of an index scan: the statement and the row that receives the values.
 */
class CompareCtl
{
    UlSqlStmt _stmt;
    ExpandedRow _row;

    CompareCtl(UlSqlStmt stmt, ExpandedRow row)
    {
        _stmt = stmt;
        _row = row;
    }
}
