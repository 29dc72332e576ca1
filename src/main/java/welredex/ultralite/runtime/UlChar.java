/*
 * Holds a character value as a String. The stream setters read at most _size bytes and decode them
 * in the chosen charset. Storage always writes and reads UTF-8 through the inherited byte helpers,
 * and ordering goes through the collation.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character value. Its size bounds how many bytes the stream setters read.
 */
public class UlChar extends UlValue
{
    private final int _size;
    private String _value = "";

    UlChar(int size)
    {
        _size = size;
    }

    /**
     * Returns 0, or -157 when the stream cannot be read.
     */
    public int setCharsAscii(InputStream stream)
    {
        // ISO-8859-1 maps each byte to one character, so no byte sequence is malformed here.
        return setChars(stream, StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads UTF-8 bytes; returns 0, or -157 when the stream cannot be read.
     */
    public int setCharsUnicode(InputStream stream)
    {
        return setChars(stream, StandardCharsets.UTF_8);
    }

    private int setChars(InputStream stream, Charset charset)
    {
        try {
            // _size counts bytes, not characters: UTF-8 bytes 61 62 C3 A9 with size 3 keep 61 62
            // C3, giving "ab" followed by a replacement character for the cut sequence.
            _value = new String(stream.readNBytes(_size), charset);
            return 0;
        } catch (IOException e) {
            return -157;
        }
    }

    public void setChars(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _value = ((UlChar) from)._value;
        return 0;
    }

    public String toString()
    {
        return _value;
    }

    void write(DataOutput out) throws IOException
    {
        writeBytes(out, _value.getBytes(StandardCharsets.UTF_8));
    }

    void read(DataInput in) throws IOException
    {
        // Must mirror write, which stores the string as UTF-8 bytes.
        _value = new String(readBytes(in), StandardCharsets.UTF_8);
    }

    int compare(UlValue other, Collation collation)
    {
        // Text order follows the collation passed in, not the char values.
        return collation.compare(_value, ((UlChar) other)._value);
    }
}
