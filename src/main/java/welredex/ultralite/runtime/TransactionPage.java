package welredex.ultralite.runtime;

/**
 * One page of a connection's transaction log: up to 32 operations.
 */
class TransactionPage
{
    int insert(int last, int op, Table table, int row)
    {
        throw new UnsupportedOperationException();
    }
}
