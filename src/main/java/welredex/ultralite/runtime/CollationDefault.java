package welredex.ultralite.runtime;

/**
 * The default collation: strings ordered by their characters.
 */
class CollationDefault implements Collation
{
    private static final CollationDefault _collation = new CollationDefault();

    static Collation getCollation()
    {
        return _collation;
    }

    public int compare(String left, String right)
    {
        return left.compareTo(right);
    }
}
