package welredex.ultralite.runtime;

/**
 * Orders strings for indexes and comparisons.
 */
public interface Collation
{
    int compare(String left, String right);
}
