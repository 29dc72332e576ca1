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

    // bytes of the null-bit and bit-value prefix of a stored row
    int _stored_prefix_size;
    // largest size of a stored row
    int _max_stored_row_size;

    void computeStoredPrefixSize()
    {
        throw new UnsupportedOperationException();
    }

    void adjustMaxStoredRowSize(UlDatabase db)
    {
        throw new UnsupportedOperationException();
    }
}
