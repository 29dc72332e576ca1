package welredex.ultralite.runtime;

/**
 * Predicate of a publication on a table: only rows for which it holds are uploaded. It holds when
 * a column equals a value, compared as text, e.g. region = 'EU'. A compiled database puts its
 * predicates in Table._pub_predicates.
 */
public class UlPubPredicate
{
    int _pub_mask;
    private final int _column;
    private final String _value;

    /**
     * @param pub_mask the publications it applies to, bit k for publication k
     * @param column   the column number
     * @param value    the text the column must equal
     */
    public UlPubPredicate(int pub_mask, int column, String value)
    {
        _pub_mask = pub_mask;
        _column = column;
        _value = value;
    }

    boolean evaluate(UlSqlStmt stmt, ExpandedRow row)
    {
        return !row._column._null[_column] && row._column._value[_column].toString().equals(_value);
    }
}
