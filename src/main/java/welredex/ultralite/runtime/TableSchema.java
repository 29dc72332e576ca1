package welredex.ultralite.runtime;

/**
 * Column and index schema of a table.
 */
abstract class TableSchema
{
    String _name;
    UlDomain[] _domains;
    boolean[] _nullable;
    UlIndex _prime_key;
    boolean[] _indexed;
    UlIndex[] _index = new UlIndex[0];
    int _publications;
    boolean _do_not_synch;
    // the autoincrement column, or -1
    int _autoinc_column = -1;

    // bytes of the null-bit and bit-value prefix of a stored row
    int _stored_prefix_size;
    // largest size of a stored row
    int _max_stored_row_size;

    /**
     * One null bit per column and one value bit per BIT column, rounded up to whole bytes.
     */
    void computeStoredPrefixSize()
    {
        int bits = _domains.length;
        for (UlDomain d : _domains) {
            if (d.storeValueInPrefix()) {
                bits++;
            }
        }
        _stored_prefix_size = (bits + 7) / 8;
    }

    void adjustMaxStoredRowSize(UlDatabase db)
    {
        _max_stored_row_size = _stored_prefix_size;
        for (UlDomain d : _domains) {
            _max_stored_row_size += d.maxStoredSize();
        }
    }
}
