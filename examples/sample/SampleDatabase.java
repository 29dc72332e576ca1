package sample;

import java.sql.SQLException;
import java.util.Properties;

import welredex.ultralite.jdbc.JdbcDatabase;
import welredex.ultralite.jdbc.UlPreparedStatement;
import welredex.ultralite.runtime.Dfo;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlCursor;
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
 *
 * and the statements of STATEMENTS.
 */
public class SampleDatabase extends JdbcDatabase
{
    public static final int TABLE_COUNT = 3;
    public static final int CUSTOMER = 0;
    public static final int ORDERS = 1;
    public static final int AUDIT = 2;

    static final UlDomain[] CUSTOMER_COLUMNS = { UlDomain.alloc(2), UlDomain.alloc(9, 40), UlDomain.alloc(9, 60),
        UlDomain.alloc(3, 12, 2), UlDomain.alloc(4), UlDomain.alloc(5), UlDomain.alloc(24), UlDomain.alloc(6),
        UlDomain.alloc(21), UlDomain.alloc(19) };
    static final UlDomain[] ORDERS_COLUMNS = { UlDomain.alloc(20), UlDomain.alloc(2), UlDomain.alloc(13),
        UlDomain.alloc(14), UlDomain.alloc(10), UlDomain.alloc(12), UlDomain.alloc(11, 8), UlDomain.alloc(1),
        UlDomain.alloc(23), UlDomain.alloc(8, 2) };
    static final UlDomain[] AUDIT_COLUMNS = { UlDomain.alloc(2), UlDomain.alloc(9, 100) };

    public static final String[] STATEMENTS = {
        "INSERT INTO customer VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "INSERT INTO orders VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "INSERT INTO audit VALUES (?, ?)",
        "UPDATE customer SET name = ?, balance = ? WHERE id = ?",
        "DELETE FROM customer WHERE id = ?",
        "DELETE FROM orders WHERE region = ?",
        "DELETE FROM audit",
    };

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
        _table[CUSTOMER] = new UlTable(this, "customer", CUSTOMER_COLUMNS,
            new boolean[] { false, false, true, true, true, true, true, true, true, true },
            new int[][] { { 0 }, { 2 }, { 1 } }, new int[] { 1, 2, 0 }, new int[] { -1, -1, -1 },
            1, false, 0, 0);
        _table[ORDERS] = new UlTable(this, "orders", ORDERS_COLUMNS,
            new boolean[] { false, true, true, true, true, true, true, true, true, true },
            new int[][] { { 0 }, { 1 } }, new int[] { 1, 4 }, new int[] { -1, CUSTOMER },
            1, false, 0, 1000000);
        _table[AUDIT] = new UlTable(this, "audit", AUDIT_COLUMNS,
            new boolean[] { false, true },
            new int[][] { { 0 } }, new int[] { 1 }, new int[] { -1 },
            0, true, -1, 0);
        return CUSTOMER_COLUMNS.length + ORDERS_COLUMNS.length + AUDIT_COLUMNS.length;
    }

    public String[] getPrepStmts()
    {
        return STATEMENTS;
    }

    public UlPreparedStatement allocPrepStmt(int stmtNbr, UlConnection conn)
    {
        switch (stmtNbr) {
        case 1: return new Insert(conn, CUSTOMER, CUSTOMER_COLUMNS);
        case 2: return new Insert(conn, ORDERS, ORDERS_COLUMNS);
        case 3: return new Insert(conn, AUDIT, AUDIT_COLUMNS);
        case 4: return new UpdateCustomer(conn);
        case 5: return new DeleteCustomer(conn);
        case 6: return new DeleteOrdersByRegion(conn);
        case 7: return new DeleteAudit(conn);
        default: return null;
        }
    }

    /**
     * INSERT INTO table VALUES (?, ...): parameter i goes to column i.
     */
    static class Insert extends UlPreparedStatement
    {
        private final int _tno;
        private final int[] _params;

        Insert(UlConnection conn, int tno, UlDomain[] columns)
        {
            super(conn, columns);
            _tno = tno;
            _params = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                _params[i] = i + 1;
            }
        }

        protected void update() throws SQLException
        {
            _update_count = insertRow(_tno, _sqlda_in, _params);
            throwOnError();
        }
    }

    /**
     * UPDATE customer SET name = ?, balance = ? WHERE id = ?
     */
    static class UpdateCustomer extends UlPreparedStatement
    {
        UpdateCustomer(UlConnection conn)
        {
            super(conn, new UlDomain[] { CUSTOMER_COLUMNS[1], CUSTOMER_COLUMNS[3], CUSTOMER_COLUMNS[0] });
        }

        protected void update() throws SQLException
        {
            Dfo dfo = new Dfo(CUSTOMER, 0, 3);
            UlCursor c = executeBegin(null, null, dfo, null, null);
            while (c.fetchDfo(dfo, false, 1) && updateRow(dfo, _sqlda_in, new int[] { 0, 1, 0, 2 }) > 0) {
                _update_count++;
            }
            executeEnd(c, true, dfo);
        }
    }

    /**
     * DELETE FROM customer WHERE id = ?
     */
    static class DeleteCustomer extends UlPreparedStatement
    {
        DeleteCustomer(UlConnection conn)
        {
            super(conn, new UlDomain[] { CUSTOMER_COLUMNS[0] });
        }

        protected void update() throws SQLException
        {
            Dfo dfo = new Dfo(CUSTOMER, 0, 1);
            UlCursor c = executeBegin(null, null, dfo, null, null);
            while (c.fetchDfo(dfo, false, 1) && deleteRow(dfo) > 0) {
                _update_count++;
            }
            executeEnd(c, true, dfo);
        }
    }

    /**
     * DELETE FROM orders WHERE region = ?
     */
    static class DeleteOrdersByRegion extends UlPreparedStatement
    {
        DeleteOrdersByRegion(UlConnection conn)
        {
            super(conn, new UlDomain[] { ORDERS_COLUMNS[9] });
        }

        protected void update() throws SQLException
        {
            Dfo dfo = new Dfo(ORDERS, -1).where(9, 1);
            UlCursor c = executeBegin(null, null, dfo, null, null);
            while (c.fetchDfo(dfo, false, 1) && deleteRow(dfo) > 0) {
                _update_count++;
            }
            executeEnd(c, true, dfo);
        }
    }

    /**
     * DELETE FROM audit
     */
    static class DeleteAudit extends UlPreparedStatement
    {
        DeleteAudit(UlConnection conn)
        {
            super(conn, null);
        }

        protected void update() throws SQLException
        {
            UlCursor c = new UlCursor(this, null);
            _update_count = (int) c.countAll(AUDIT);
            c.deleteAll(AUDIT);
            throwOnError();
        }
    }
}
