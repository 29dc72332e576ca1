package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlSqlda;

/**
 * Cursor of a compiled query.
 */
public class JdbcCursor extends UlCursor
{
    JdbcCursor(UlPreparedStatement parent, UlSqlda in, UlDomain[] d, UlDomain[] columns, int n_states, int n_use, String[] cols, String[] order)
    {
        super(parent, in, d, columns, n_states, n_use, cols, order);
    }
}
