package welredex.ultralite.runtime;

/**
 * A foreign key: an index of the child table over the columns that reference the parent's key.
 */
class UlIndexForeign extends UlIndex
{
    UlIndexForeign _next;
    UlIndex _foreign_index;
    // number of the referenced table
    int _parent_table_no;

    UlIndexForeign(Table table, int[] columns, int flags, int parent_table_no)
    {
        super(table, columns, flags);
        _parent_table_no = parent_table_no;
    }

    boolean rowIsReferenced(UlSqlStmt stmt, ExpandedRow row, RowIterator iterator, int flags)
    {
        throw new UnsupportedOperationException();
    }

    boolean rowIsReferencing(UlSqlStmt stmt, ExpandedRow row, int checking_flag)
    {
        throw new UnsupportedOperationException();
    }
}
