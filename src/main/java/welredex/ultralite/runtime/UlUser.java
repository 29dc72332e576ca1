package welredex.ultralite.runtime;

/**
 * User authentication: the user list kept in the store (GPD 1), and whether connections check it.
 */
public class UlUser
{
    private static boolean _enabled = false;

    public static void enable()
    {
        _enabled = true;
    }

    public static void disable()
    {
        _enabled = false;
    }

    public static boolean isEnable()
    {
        return _enabled;
    }

    static void init(UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    public static boolean check(UlSqlStmt stmt, char[] user, char[] password)
    {
        throw new UnsupportedOperationException();
    }

    public static void grantConnectTo(UlSqlStmt stmt, char[] user, char[] password)
    {
        throw new UnsupportedOperationException();
    }

    public static void revokeConnectFrom(UlSqlStmt stmt, char[] user)
    {
        throw new UnsupportedOperationException();
    }
}
