package welredex.ultralite.runtime;

/**
 * One page of a connection's transaction log: up to 32 operations, and the handle of the page
 * before it (0 for none).
 */
class TransactionPage
{
    int _prev;
    int[] _op = new int[32];
    Table[] _table = new Table[32];
    int[] _row = new int[32];

    int insert(int last, int op, Table table, int row)
    {
        _op[last] = op;
        _table[last] = table;
        _row[last] = row;
        return last + 1;
    }
}
