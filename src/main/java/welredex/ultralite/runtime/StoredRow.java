package welredex.ultralite.runtime;

/**
 * A row's bytes in the persistent store.
 */
class StoredRow implements java.io.Serializable
{
    byte[] _data;

    StoredRow(int size)
    {
        _data = new byte[size];
    }

    int readInt(int offset, boolean big_endian)
    {
        throw new UnsupportedOperationException();
    }

    void write(int offset, int value, boolean big_endian)
    {
        throw new UnsupportedOperationException();
    }
}
