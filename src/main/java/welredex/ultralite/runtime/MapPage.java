package welredex.ultralite.runtime;

/**
 * One page of a row map: 256 stored-row handles, each with an info byte (row state in the low
 * four bits, connection holding an uncommitted change in the high four, 15 for none).
 */
class MapPage implements java.io.Serializable
{
    int[] _row_handle = new int[256];
    byte[] _info = new byte[256];

    void deleteRow(int slot, UlSqlStmt stmt, Table table)
    {
        throw new UnsupportedOperationException();
    }
}
