package welredex.ultralite.runtime;

/**
 * Process-wide registry of open databases and the memory managers.
 */
public class Support
{
    public static MemMgr _memmgr = new MemMgr();
    static StoreLoader _seg = new StoreLoader();

    public static UlDatabase getDatabaseForProject(UlDatabase database, String persist_model, String udb_file)
    {
        throw new UnsupportedOperationException();
    }

    public static UlDatabase getDatabaseForProject(String database_name, String persist_model, String udb_file)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The databases that are open in this process.
     */
    static class DatabaseInfo
    {
        static void remove(UlDatabase d)
        {
            throw new UnsupportedOperationException();
        }
    }
}
