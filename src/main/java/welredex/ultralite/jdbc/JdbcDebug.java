/*
 * Provides completed, an empty static method that does nothing when called.
 */
package welredex.ultralite.jdbc;

public class JdbcDebug
{
    public static final void completed()
    {
    }
}
