package welredex.ultralite.runtime;

/**
 * Autoincrement (per table, TPD AUTOINC_COUNT) and global autoincrement (database id in GPD 3 times
 * the table's multiplier plus TPD AUTOINC_COUNT2).
 */
public class UlAutoinc
{
    // GPD 3 value of a database whose id is not set
    private static final int ID_NOT_SET = Integer.MAX_VALUE;

    static GpdIterCallback _gpdDatabaseIdCallback = new GpdIterCallback()
    {
        boolean func(UlSqlStmt s, int gpd_id, int iter_id, Object obj)
        {
            return gpd_id == 3;
        }
    };

    /**
     * The percentage of its global range that the table with the most use has taken.
     */
    public static short getGlobalAutoincUsage(UlSqlStmt stmt)
    {
        short usage = 0;
        for (Table table : stmt.getDatabase()._table) {
            if (table._gautoinc_multiplier != 0) {
                usage = (short) Math.max(usage, table.getTPD(Table.AUTOINC_COUNT2) * 100L / table._gautoinc_multiplier);
            }
        }
        return usage;
    }

    public static int getDatabaseId(UlSqlStmt stmt)
    {
        return stmt.persistentMemMgr().getGPD(stmt, 3);
    }

    /**
     * A negative id gives -759.
     */
    public static void setDatabaseId(UlSqlStmt stmt, int id)
    {
        if (id < 0) {
            stmt.setError(-759);
            return;
        }
        stmt.persistentMemMgr().setGPD(stmt, 3, id);
    }

    public static void getAutoincInteger(UlSqlStmt stmt, UlInteger out, Table table, int n)
    {
        out.setValue(table.getTPD(Table.AUTOINC_COUNT));
    }

    /**
     * -758 while the database id is not set.
     */
    public static void getGlobalAutoincInteger(UlSqlStmt stmt, UlInteger out, Table table, int n)
    {
        int id = getDatabaseId(stmt);
        if (id == ID_NOT_SET) {
            stmt.setError(-758);
            return;
        }
        out.setValue(id * table._gautoinc_multiplier + table.getTPD(Table.AUTOINC_COUNT2));
    }

    /**
     * Before an insert: a null autoincrement column takes the table's next value, and a larger
     * value the row gives (within the database's global range) raises the counter to it. False
     * with -758 when a global value is needed while the database id is not set.
     */
    static boolean takeNextValue(UlSqlStmt stmt, Table table, ExpandedRow row)
    {
        int column = table._autoinc_column;
        if (column < 0) {
            return true;
        }
        long multiplier = table._gautoinc_multiplier;
        int slot = multiplier == 0 ? Table.AUTOINC_COUNT : Table.AUTOINC_COUNT2;
        int id = getDatabaseId(stmt);
        long base = multiplier * id;
        long counter = table.getTPD(slot);
        UlInteger value = (UlInteger) row._column._value[column];
        if (row._column._null[column]) {
            if (multiplier != 0 && id == ID_NOT_SET) {
                stmt.setError(-758);
                return false;
            }
            row._column._null[column] = false;
            value.setValue(base + counter + 1);
            table.setTPD(stmt, slot, (int) counter + 1);
        } else if (value.getValue() - base > counter && (multiplier == 0 || value.getValue() - base <= multiplier)) {
            table.setTPD(stmt, slot, (int) (value.getValue() - base));
        }
        return true;
    }
}
