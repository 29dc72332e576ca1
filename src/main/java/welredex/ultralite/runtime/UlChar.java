package welredex.ultralite.runtime;

import java.io.InputStream;

/**
 * A character value.
 */
public class UlChar extends UlValue
{
    public void setCharsAscii(InputStream stream) { throw new UnsupportedOperationException(); }
    public void setCharsUnicode(InputStream stream) { throw new UnsupportedOperationException(); }
    public void setChars(String value) { throw new UnsupportedOperationException(); }
    public String getValue() { throw new UnsupportedOperationException(); }
}
