package welredex.ultralite.runtime;

/**
 * A foreign key: an index of the child table over the columns that reference the parent's key.
 */
class UlIndexForeign extends UlIndex
{
    UlIndexForeign _next;
    UlIndex _foreign_index;

    boolean rowIsReferenced(UlSqlStmt stmt, ExpandedRow row, RowIterator iterator, int flags)
    {
        throw new UnsupportedOperationException();
    }

    boolean rowIsReferencing(UlSqlStmt stmt, ExpandedRow row, int checking_flag)
    {
        throw new UnsupportedOperationException();
    }
}
