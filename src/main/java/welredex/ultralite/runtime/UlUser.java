package welredex.ultralite.runtime;

import java.util.HashMap;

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

    /**
     * Stores a user list holding the initial user DBA with password sql.
     */
    static void init(UlSqlStmt stmt)
    {
        HashMap<String, String> users = new HashMap<String, String>();
        users.put("DBA", "sql");
        PermMemMgr memmgr = stmt.persistentMemMgr();
        memmgr.setGPD(stmt, 1, memmgr.objectNew(users));
    }

    /**
     * The user list of GPD 1; a store without one (made while authentication was off) gets the
     * initial one.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> users(UlSqlStmt stmt)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        if (memmgr.getGPD(stmt, 1) == 0) {
            init(stmt);
        }
        return (HashMap<String, String>) memmgr.object(memmgr.getGPD(stmt, 1));
    }

    public static boolean check(UlSqlStmt stmt, char[] user, char[] password)
    {
        return String.valueOf(password).equals(users(stmt).get(String.valueOf(user)));
    }

    /**
     * Adds the user or changes its password; a null or empty user id or password gives -103.
     */
    public static void grantConnectTo(UlSqlStmt stmt, char[] user, char[] password)
    {
        if (user == null || user.length == 0 || password == null || password.length == 0) {
            stmt.setError(-103);
            return;
        }
        users(stmt).put(String.valueOf(user), String.valueOf(password));
    }

    /**
     * Removes the user; an unknown or null user id gives -140.
     */
    public static void revokeConnectFrom(UlSqlStmt stmt, char[] user)
    {
        if (user == null || users(stmt).remove(String.valueOf(user)) == null) {
            stmt.setError(-140);
        }
    }
}
