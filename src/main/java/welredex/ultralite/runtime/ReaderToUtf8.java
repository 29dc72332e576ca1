package welredex.ultralite.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads a character stream as its UTF-8 bytes.
 */
public class ReaderToUtf8 extends InputStream
{
    public ReaderToUtf8(Reader reader, int length) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException();
    }
}
