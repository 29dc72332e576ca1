package welredex.ultralite.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Process-wide registry of open databases and the memory managers.
 */
public class Support
{
    public static MemMgr _memmgr = new MemMgr();
    static StoreLoader _seg = new StoreLoader();

    /**
     * Returns the open database that uses this store, or opens the store for database. Null when
     * the store cannot be loaded; the database then keeps state -1 and the error.
     */
    public static synchronized UlDatabase getDatabaseForProject(UlDatabase database, String persist_model, String udb_file)
    {
        String file = persist_model.equals("none") ? null : new File(udb_file).getAbsolutePath();
        UlDatabase open = DatabaseInfo.find(database, file);
        if (open != null) {
            return open;
        }
        PermMemMgr current = database._pmemmgr;
        if (current == null || !sameFile(current._file, file)) {
            Properties props = new Properties();
            if (current != null) {
                props.putAll(current._props);
            }
            props.put("persist", persist_model);
            props.remove("persistfile");
            if (file != null) {
                props.put("persistfile", file);
            }
            int[] error_out = {0};
            PermMemMgr memmgr = _seg.loadMemMgr(props, database, error_out);
            if (error_out[0] != 0) {
                database._state = -1;
                database._state_error = error_out[0];
                return null;
            }
            if (memmgr == null) {
                memmgr = _seg.loadMemNot();
                memmgr.initialize(props, database);
            }
            database._pmemmgr = memmgr;
            database._filename = memmgr._file;
            UlConnection conn = new UlConnection(database, database.connectionNumberGet());
            UlSqlStmt stmt = new UlSqlStmt();
            stmt.setConnection(conn);
            database.initialize(database._table.length, stmt);
            stmt.closeStatement();
            conn.closeConnection();
        }
        if (!DatabaseInfo._databases.contains(database)) {
            DatabaseInfo._databases.add(database);
        }
        return database;
    }

    /**
     * A registered database of that name on that store, else the class of that name made with its
     * no-arg constructor; then as the other overload.
     */
    public static UlDatabase getDatabaseForProject(String database_name, String persist_model, String udb_file)
    {
        UlDatabase database = null;
        String file = persist_model.equals("none") ? null : new File(udb_file).getAbsolutePath();
        synchronized (Support.class) {
            for (UlDatabase d : DatabaseInfo._databases) {
                if ((d._name.equals(database_name) || d.getClass().getName().equals(database_name))
                    && sameFile(d._pmemmgr._file, file)) {
                    database = d;
                }
            }
        }
        if (database == null) {
            try {
                database = (UlDatabase) Class.forName(database_name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return getDatabaseForProject(database, persist_model, udb_file);
    }

    private static boolean sameFile(String left, String right)
    {
        return left == null ? right == null : right != null && new File(left).getAbsolutePath().equals(right);
    }

    /**
     * The databases that are open in this process.
     */
    static class DatabaseInfo
    {
        static ArrayList<UlDatabase> _databases = new ArrayList<UlDatabase>();

        /**
         * The open database on this file, or for a store in memory the same instance.
         */
        static UlDatabase find(UlDatabase database, String file)
        {
            for (UlDatabase d : _databases) {
                if (file == null ? d == database && d._pmemmgr._file == null : sameFile(d._pmemmgr._file, file)) {
                    return d;
                }
            }
            return null;
        }

        static void remove(UlDatabase d)
        {
            synchronized (Support.class) {
                _databases.remove(d);
            }
        }
    }
}
