package sample;

import java.sql.SQLException;
import java.util.Properties;

import welredex.ultralite.jdbc.JdbcDatabase;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlTable;

/**
 * The caller's part: a compiled database, as a schema compiler would emit it for
 *
 *   CREATE TABLE customer (id INTEGER DEFAULT AUTOINCREMENT PRIMARY KEY, name VARCHAR(40) NOT NULL,
 *     email VARCHAR(60) UNIQUE, balance NUMERIC(12,2), rating REAL, score DOUBLE, active BIT,
 *     since DATE, visits UNSIGNED INT, level TINYINT);
 *   CREATE INDEX customer_name ON customer (name);
 *   CREATE TABLE orders (id BIGINT DEFAULT GLOBAL AUTOINCREMENT(1000000) PRIMARY KEY,
 *     customer_id INTEGER REFERENCES customer, placed TIMESTAMP, pickup TIME, notes LONG VARCHAR,
 *     photo LONG BINARY, code BINARY(8), qty SMALLINT, weight UNSIGNED BIGINT, region CHAR(2));
 *   CREATE TABLE audit (id INTEGER PRIMARY KEY, message VARCHAR(100));  -- not synchronized
 *   CREATE PUBLICATION sales (TABLE customer, TABLE orders);
 */
public class SampleDatabase extends JdbcDatabase
{
    public static final int TABLE_COUNT = 3;
    public static final int CUSTOMER = 0;
    public static final int ORDERS = 1;
    public static final int AUDIT = 2;

    public SampleDatabase() throws SQLException
    {
        super("SampleDatabase");
        initialize(TABLE_COUNT);
    }

    /**
     * A database built with properties, such as "key" for an encrypted store.
     */
    public SampleDatabase(Properties props) throws SQLException
    {
        super("SampleDatabase", 0, 0, props);
        initialize(TABLE_COUNT);
    }

    public int instantiateTables()
    {
        _publication_names = new String[] { "sales" };
        _table[CUSTOMER] = new UlTable(this, "customer",
            new UlDomain[] { UlDomain.alloc(2), UlDomain.alloc(9, 40), UlDomain.alloc(9, 60),
                UlDomain.alloc(3, 12, 2), UlDomain.alloc(4), UlDomain.alloc(5), UlDomain.alloc(24),
                UlDomain.alloc(6), UlDomain.alloc(21), UlDomain.alloc(19) },
            new boolean[] { false, false, true, true, true, true, true, true, true, true },
            new int[][] { { 0 }, { 2 }, { 1 } }, new int[] { 1, 2, 0 }, new int[] { -1, -1, -1 },
            1, false, 0, 0);
        _table[ORDERS] = new UlTable(this, "orders",
            new UlDomain[] { UlDomain.alloc(20), UlDomain.alloc(2), UlDomain.alloc(13),
                UlDomain.alloc(14), UlDomain.alloc(10), UlDomain.alloc(12), UlDomain.alloc(11, 8),
                UlDomain.alloc(1), UlDomain.alloc(23), UlDomain.alloc(8, 2) },
            new boolean[] { false, true, true, true, true, true, true, true, true, true },
            new int[][] { { 0 }, { 1 } }, new int[] { 1, 4 }, new int[] { -1, CUSTOMER },
            1, false, 0, 1000000);
        _table[AUDIT] = new UlTable(this, "audit",
            new UlDomain[] { UlDomain.alloc(2), UlDomain.alloc(9, 100) },
            new boolean[] { false, true },
            new int[][] { { 0 } }, new int[] { 1 }, new int[] { -1 },
            0, true, -1, 0);
        return 22;
    }

    public String[] getPrepStmts()
    {
        return new String[0];
    }
}
