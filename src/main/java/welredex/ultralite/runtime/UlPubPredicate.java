package welredex.ultralite.runtime;

/**
 * Predicate of a publication on a table: only rows for which it holds are uploaded.
 */
class UlPubPredicate
{
    int _pub_mask;

    boolean evaluate(UlSqlStmt stmt, ExpandedRow row)
    {
        throw new UnsupportedOperationException();
    }
}
