package welredex.ultralite.runtime;

import java.util.Arrays;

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

    void initializeIndexNew(UlSqlStmt stmt, UlDatabase db)
    {
        super.initializeIndexNew(stmt, db);
        link(db);
    }

    void initialize(UlDatabase db)
    {
        super.initialize(db);
        link(db);
    }

    /**
     * Links this key, once, into the parent table's list of the foreign keys referencing it.
     */
    private void link(UlDatabase db)
    {
        if (_foreign_index == null) {
            Table parent = db._table[_parent_table_no];
            _next = parent._foreign_keys;
            parent._foreign_keys = this;
            _foreign_index = this;
        }
    }

    /**
     * True, with error -198, when a row of the child table references the parent row.
     */
    boolean rowIsReferenced(UlSqlStmt stmt, ExpandedRow row, RowIterator iterator, int flags)
    {
        if (lookup(stmt, row._table._prime_key.key(row)) == 0) {
            return false;
        }
        stmt.setError(-198);
        return true;
    }

    /**
     * True when a referencing column of the child row is null or the parent holds its key; else
     * error -194.
     */
    boolean rowIsReferencing(UlSqlStmt stmt, ExpandedRow row, int checking_flag)
    {
        UlValue[] key = key(row);
        if (Arrays.asList(key).contains(null)
            || _table._db._table[_parent_table_no]._prime_key.lookup(stmt, key) != 0)
        {
            return true;
        }
        stmt.setError(-194);
        return false;
    }
}
