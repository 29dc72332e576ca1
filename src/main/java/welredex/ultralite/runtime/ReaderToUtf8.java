/*
 * Drains up to length characters from the reader, encodes them as UTF-8 and hands the bytes to
 * ByteArrayInputStream, which serves all later reads.
 */
package welredex.ultralite.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads up to length characters of a character stream as their UTF-8 bytes.
 */
public class ReaderToUtf8 extends ByteArrayInputStream
{
    public ReaderToUtf8(Reader reader, int length) throws IOException
    {
        super(utf8(reader, length));
    }

    private static byte[] utf8(Reader reader, int length) throws IOException
    {
        char[] chars = new char[length];
        int count = 0;
        // Stops at length or once read returns 0 or -1, so a short reader leaves count below
        // length and only the filled characters are encoded.
        for (int n; count < length && (n = reader.read(chars, count, length - count)) > 0; ) {
            count += n;
        }
        return new String(chars, 0, count).getBytes(StandardCharsets.UTF_8);
    }
}
