package welredex.ultralite.runtime;

/**
 * A plan step held by a cursor.
 */
class Dfx
{
    /**
     * A plan step that reads a table through a table use.
     */
    static class TableUser extends Dfx
    {
        TableUse getTableUse()
        {
            throw new UnsupportedOperationException();
        }
    }
}
