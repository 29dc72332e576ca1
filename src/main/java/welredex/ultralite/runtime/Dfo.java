package welredex.ultralite.runtime;

/**
 * A plan that produces the rows of one table for a cursor: a scan of the table by one of its
 * indexes (or of its whole row map), staying equal to keys on the leading index columns, with
 * optional equality conditions on other columns. Keys and conditions name 1-based positions of a
 * source SQLDA: the cursor's input parameters, or for exists the output row of a given cursor.
 * The values of the selected columns go to the cursor's output SQLDA.
 */
public class Dfo
{
    private int _tno;
    private int _index_no;
    private int[] _keys;
    private int[] _where_columns = new int[0];
    private int[] _where_keys = new int[0];
    private int[] _select = new int[0];

    // the scan of the cursor the plan is open on
    Table _table;
    ExpandedRow _row;
    int _row_id;
    private UlIndex.IndexPos _pos;
    private TableUse _use;

    /**
     * @param index_no the index to scan by, or -1 for the row map
     * @param keys source positions of the values of the leading index columns
     */
    public Dfo(int table_no, int index_no, int... keys)
    {
        _tno = table_no;
        _index_no = index_no;
        _keys = keys;
    }

    /**
     * Adds the condition column = source value at position key.
     */
    public Dfo where(int column, int key)
    {
        _where_columns = append(_where_columns, column);
        _where_keys = append(_where_keys, key);
        return this;
    }

    /**
     * The table columns that make the output row, in order.
     */
    public Dfo select(int... columns)
    {
        _select = columns;
        return this;
    }

    private static int[] append(int[] array, int value)
    {
        int[] result = java.util.Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * Opens the plan on cursor c, which must have a table use: the scan starts before the first
     * row, and the plan is completed with the cursor.
     */
    public void open(UlCursor c)
    {
        UlSqlStmt stmt = c._parent;
        _table = stmt.getDatabase()._table[_tno];
        _row = _table.allocExpandedRow(stmt);
        _use = c._use[0];
        _table.useAdd(_use);
        c.setDfx(new Dfx[] { new Dfx.TableUser(_use) });
        c.setMotherDfo(this);
        restart(c._sqlda_in);
    }

    void restart(UlSqlda source)
    {
        _row_id = 0;
        _use._rowid = 0;
        _pos = newPos(source);
    }

    private UlIndex.IndexPos newPos(UlSqlda source)
    {
        if (_index_no < 0) {
            return null;
        }
        UlValue[] key = new UlValue[_keys.length];
        boolean[] key_null = new boolean[_keys.length];
        for (int i = 0; i < _keys.length; i++) {
            key[i] = source._value[_keys[i] - 1];
            key_null[i] = source._null[_keys[i] - 1];
        }
        return new UlIndex.IndexPos(key, key_null);
    }

    /**
     * Moves the cursor to the next row that meets the conditions and the statement's own test,
     * filling its output row. False at the end.
     */
    boolean fetchNext(UlSqlStmt stmt, UlCursor c)
    {
        for (int row_id; (row_id = nextRow(stmt, _table, _row, _pos, _row_id)) != 0; ) {
            _row_id = row_id;
            _use._rowid = row_id;
            if (!meets(stmt, _row, c._sqlda_in)) {
                continue;
            }
            for (int i = 0; i < _select.length; i++) {
                int col = _select[i];
                c._sqlda_out._null[i] = _row._column._null[col];
                int rc = _row._column._null[col] ? 0
                    : DomainConversion.convert(stmt, c._domains_out[i], _table._domains[col], c._sqlda_out._value[i], _row._column._value[col]);
                if (rc < 0) {
                    stmt.setError(rc);
                    return false;
                }
            }
            if (stmt.rowQualifies(c)) {
                return true;
            }
        }
        _use._rowid = 0;
        return false;
    }

    /**
     * The next live row after row_id (through pos when scanning an index), read into row; 0 at
     * the end.
     */
    private int nextRow(UlSqlStmt stmt, Table table, ExpandedRow row, UlIndex.IndexPos pos, int row_id)
    {
        if (pos != null) {
            while ((row_id = table._index[_index_no].next(stmt, pos)) != 0) {
                if (table.rowRetrieve(stmt, row_id, row) != 0 && row._state != 4) {
                    return row_id;
                }
            }
            return 0;
        }
        return stmt.nextRow(table, row_id, row);
    }

    private boolean meets(UlSqlStmt stmt, ExpandedRow row, UlSqlda source)
    {
        for (int i = 0; i < _where_columns.length; i++) {
            int col = _where_columns[i];
            UlValue key = source._value[_where_keys[i] - 1];
            if (row._column._null[col] || source._null[_where_keys[i] - 1]
                || row._column._value[col].compare(key, stmt.getDatabase()._collation) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1 when the plan finds a row for the output row of child, else 0.
     */
    public byte exists(UlCursor child)
    {
        UlSqlStmt stmt = child._parent;
        Table table = stmt.getDatabase()._table[_tno];
        ExpandedRow row = table.allocExpandedRow(stmt);
        UlIndex.IndexPos pos = newPos(child._sqlda_out);
        byte found = 0;
        for (int row_id = 0; found == 0 && (row_id = nextRow(stmt, table, row, pos, row_id)) != 0; ) {
            found = (byte) (meets(stmt, row, child._sqlda_out) ? 1 : 0);
        }
        table.freeExpandedRow(row);
        return found;
    }

    void complete(UlCursor cursor)
    {
        _table.useRemove(_use);
        _table.freeExpandedRow(_row);
    }
}
