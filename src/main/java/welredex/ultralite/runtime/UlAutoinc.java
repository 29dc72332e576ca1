package welredex.ultralite.runtime;

/**
 * Autoincrement (per table, TPD AUTOINC_COUNT) and global autoincrement (database id in GPD 3 times
 * the table's multiplier plus TPD AUTOINC_COUNT2).
 */
public class UlAutoinc
{
    static GpdIterCallback _gpdDatabaseIdCallback = new GpdIterCallback()
    {
        boolean func(UlSqlStmt s, int gpd_id, int iter_id, Object obj)
        {
            throw new UnsupportedOperationException();
        }
    };

    public static short getGlobalAutoincUsage(UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    public static int getDatabaseId(UlSqlStmt stmt)
    {
        throw new UnsupportedOperationException();
    }

    public static void setDatabaseId(UlSqlStmt stmt, int id)
    {
        throw new UnsupportedOperationException();
    }

    public static void getAutoincInteger(UlSqlStmt stmt, UlInteger out, Table table, int n)
    {
        throw new UnsupportedOperationException();
    }

    public static void getGlobalAutoincInteger(UlSqlStmt stmt, UlInteger out, Table table, int n)
    {
        throw new UnsupportedOperationException();
    }
}
