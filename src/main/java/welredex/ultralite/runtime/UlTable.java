package welredex.ultralite.runtime;

/**
 * A table of a compiled database.
 */
public class UlTable extends Table
{
    /**
     * @param nullable  per column, whether it may be null
     * @param indexes   per index, its column numbers; ~column orders that column descending
     * @param index_flags per index: 1 primary key, 2 unique, 4 foreign key
     * @param index_parent per index, the number of the table a foreign key references, else -1
     * @param publications bit mask of the publications the table belongs to
     * @param autoinc_column the autoincrement column, or -1
     * @param gautoinc_multiplier 0 for per-table autoincrement, else the global multiplier
     */
    public UlTable(UlDatabase db, String name, UlDomain[] domains, boolean[] nullable,
                   int[][] indexes, int[] index_flags, int[] index_parent,
                   int publications, boolean do_not_synch, int autoinc_column, long gautoinc_multiplier)
    {
        super(db, name, domains);
        _nullable = nullable;
        _index = new UlIndex[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            _index[i] = (index_flags[i] & 4) != 0
                ? new UlIndexForeign(this, indexes[i], index_flags[i], index_parent[i])
                : new UlIndex(this, indexes[i], index_flags[i]);
            if ((index_flags[i] & 1) != 0) {
                _prime_key = _index[i];
            }
        }
        _publications = publications;
        _do_not_synch = do_not_synch;
        _autoinc_column = autoinc_column;
        _gautoinc_multiplier = gautoinc_multiplier;
        _pub_predicates = new UlPubPredicate[0];
    }

    /**
     * An insert into a table with an autoincrement column makes it the connection's last
     * identity table.
     */
    public void insertEpilogue(UlSqlStmt stmt, int pos, ExpandedRow values, int attrid)
    {
        if (_autoinc_column >= 0) {
            stmt._connection._last_identity_table = _tno;
        }
    }

    void truncate(UlSqlStmt stmt, int handle)
    {
        truncateTable(stmt, handle);
    }

    /**
     * Flags the cursors on this table once the row the use stands on has changed.
     */
    public int updateEpilogue(TableUse tuse)
    {
        setModified(tuse._stmt, tuse._rowid);
        return 0;
    }
}
