package welredex.ultralite.runtime;

import java.io.Reader;

/**
 * A long value (LONG VARCHAR or LONG BINARY), stored as a chain of chunks.
 */
public abstract class UlBlob extends UlValue
{
    public Reader getCharacterStream(UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * A stored piece of a long value; chunks are reference counted and linked by _link_next,
     * 0 ending the chain.
     */
    static class Chunk implements java.io.Serializable
    {
        int _ref_count;
        int _link_next;
        byte[] _data;
    }

    /**
     * A LONG VARCHAR value.
     */
    public static class VarChar extends UlBlob
    {
    }

    /**
     * A LONG BINARY value.
     */
    static class Binary extends UlBlob
    {
    }
}
