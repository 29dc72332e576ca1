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
        private TableUse _use;

        TableUser(TableUse use)
        {
            _use = use;
        }

        TableUse getTableUse()
        {
            return _use;
        }
    }
}
