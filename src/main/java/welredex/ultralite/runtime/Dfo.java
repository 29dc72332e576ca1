package welredex.ultralite.runtime;

/**
 * A plan object that produces the rows of a statement.
 */
public class Dfo
{
    public byte exists(UlCursor child)
    {
        throw new UnsupportedOperationException();
    }

    void complete(UlCursor cursor)
    {
        throw new UnsupportedOperationException();
    }
}
