package welredex.ultralite.runtime;

/**
 * One page of a row map: 256 stored-row handles, each with an info byte (row state in the low
 * four bits, connection holding an uncommitted change in the high four, 15 for none). While a
 * connection holds a change, the slot's handle and info from before the transaction are kept in
 * _old_handle and _old_info, so that rollback and recovery can restore them.
 */
class MapPage implements java.io.Serializable
{
    int[] _row_handle = new int[256];
    byte[] _info = new byte[256];
    int[] _old_handle = new int[256];
    byte[] _old_info = new byte[256];

    /**
     * Frees the slot's stored row, and the one from before the transaction, and empties the slot.
     */
    void deleteRow(int slot, UlSqlStmt stmt, Table table)
    {
        if (_old_handle[slot] != 0 && _old_handle[slot] != _row_handle[slot]) {
            ExpandedRow.free(stmt, table, _old_handle[slot]);
        }
        if (_row_handle[slot] != 0) {
            ExpandedRow.free(stmt, table, _row_handle[slot]);
        }
        _row_handle[slot] = 0;
        _info[slot] = 0;
        _old_handle[slot] = 0;
        _old_info[slot] = 0;
    }
}
