/*
 * Holds a binary value as a byte array and carries it through stream input, assignment,
 * serialization and ordering; getValue, setValue and assign share the array rather than copy it.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A binary value.
 */
public class UlBinary extends UlValue
{
    private byte[] _value = new byte[0];

    public byte[] getValue()
    {
        return _value;
    }

    void setValue(byte[] value)
    {
        _value = value;
    }

    byte[] getBytes()
    {
        return _value;
    }

    /**
     * Reads up to length bytes; returns 0, or -157 when the stream cannot be read.
     */
    public int setInputStream(InputStream stream, int length)
    {
        try {
            // Stops at length bytes or at the end of the stream, so a shorter stream leaves a
            // shorter value.
            _value = stream.readNBytes(length);
            return 0;
        } catch (IOException e) {
            return -157;
        }
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _value = ((UlBinary) from)._value;
        return 0;
    }

    public String toString()
    {
        // Decodes the bytes as UTF-8, and malformed sequences become replacement characters.
        return new String(_value, StandardCharsets.UTF_8);
    }

    void write(DataOutput out) throws IOException
    {
        writeBytes(out, _value);
    }

    void read(DataInput in) throws IOException
    {
        _value = readBytes(in);
    }

    int compare(UlValue other, Collation collation)
    {
        // Compares bytes as unsigned 0..255, position by position, with a shorter prefix first;
        // the collation plays no part.
        return Arrays.compareUnsigned(_value, ((UlBinary) other)._value);
    }
}
