package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A long value (LONG VARCHAR or LONG BINARY), stored as a chain of chunks. In memory it holds its
 * whole content as bytes: UTF-8 text for a long varchar.
 */
public abstract class UlBlob extends UlValue
{
    private byte[] _bytes = new byte[0];

    public byte[] getBytes()
    {
        return _bytes;
    }

    void setBytes(byte[] bytes)
    {
        _bytes = bytes;
    }

    /**
     * Reads the stream to its end, since for a long varchar length counts characters, not bytes.
     * Returns 0, or -157 when the stream cannot be read.
     */
    public int setInputStream(InputStream stream, int length)
    {
        try {
            _bytes = stream.readAllBytes();
            return 0;
        } catch (IOException e) {
            return -157;
        }
    }

    public Reader getCharacterStream(UlSqlStmt stmt)
    {
        return new StringReader(toString());
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _bytes = ((UlBlob) from)._bytes;
        return 0;
    }

    public String toString()
    {
        return new String(_bytes, StandardCharsets.UTF_8);
    }

    void write(DataOutput out) throws IOException
    {
        writeBytes(out, _bytes);
    }

    void read(DataInput in) throws IOException
    {
        _bytes = readBytes(in);
    }

    int compare(UlValue other, Collation collation)
    {
        return Arrays.compareUnsigned(_bytes, ((UlBlob) other)._bytes);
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
        int compare(UlValue other, Collation collation)
        {
            return collation.compare(toString(), other.toString());
        }
    }

    /**
     * A LONG BINARY value.
     */
    static class Binary extends UlBlob
    {
    }
}
