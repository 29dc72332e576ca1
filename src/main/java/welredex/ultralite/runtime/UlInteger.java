package welredex.ultralite.runtime;

/**
 * An integer value of any size.
 */
public class UlInteger extends UlValue
{
    public void setValue(long value) { throw new UnsupportedOperationException(); }
    public long getValue() { throw new UnsupportedOperationException(); }
    public void destroy() { throw new UnsupportedOperationException(); }
}
