package sample;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import welredex.ultralite.jdbc.JdbcDatabase;
import welredex.ultralite.jdbc.UlPreparedStatement;
import welredex.ultralite.runtime.Dfo;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlInteger;
import welredex.ultralite.runtime.UlPubPredicate;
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
 *   CREATE PUBLICATION sales (TABLE customer, TABLE orders WHERE region = 'EU');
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
        "SELECT id, name, email, balance, rating, score, active, since, visits, level FROM customer WHERE id = ?",
        "SELECT id, customer_id, placed, pickup, notes, photo, code, qty, weight, region FROM orders ORDER BY id",
        "SELECT id, name FROM customer ORDER BY name",
        "SELECT id, name FROM customer c WHERE EXISTS (SELECT * FROM orders o WHERE o.customer_id = c.id) ORDER BY id",
        "SELECT COUNT(*) INTO :count FROM customer",
        "SELECT email INTO :email FROM customer WHERE id = ?",
        "DELETE FROM customer",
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
        _table[ORDERS]._pub_predicates = new UlPubPredicate[] { new UlPubPredicate(1, 9, "EU") };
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
        case 5: return new Delete(conn, new UlDomain[] { CUSTOMER_COLUMNS[0] }, new Dfo(CUSTOMER, 0, 1));
        case 6: return new Delete(conn, new UlDomain[] { ORDERS_COLUMNS[9] }, new Dfo(ORDERS, -1).where(9, 1));
        case 7: return new DeleteAll(conn, AUDIT);
        case 8: return new Query(conn, new UlDomain[] { CUSTOMER_COLUMNS[0] }, CUSTOMER, 0, new int[] { 1 }, CUSTOMER_COLUMNS,
            "id, name, email, balance, rating, score, active, since, visits, level", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        case 9: return new Query(conn, null, ORDERS, 0, new int[0], ORDERS_COLUMNS,
            "id, customer_id, placed, pickup, notes, photo, code, qty, weight, region", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        case 10: return new Query(conn, null, CUSTOMER, 2, new int[0], CUSTOMER_COLUMNS, "id, name", 0, 1);
        case 11: return new CustomersWithOrders(conn);
        case 12: return new CountCustomers(conn);
        case 13: return new CustomerEmail(conn);
        case 14: return new DeleteAll(conn, CUSTOMER);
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
     * DELETE FROM customer WHERE id = ?, DELETE FROM orders WHERE region = ?: deletes the rows the
     * plan finds.
     */
    static class Delete extends UlPreparedStatement
    {
        private final Dfo _dfo;

        Delete(UlConnection conn, UlDomain[] params, Dfo dfo)
        {
            super(conn, params);
            _dfo = dfo;
        }

        protected void update() throws SQLException
        {
            UlCursor c = executeBegin(null, null, _dfo, null, null);
            while (c.fetchDfo(_dfo, false, 1) && deleteRow(_dfo) > 0) {
                _update_count++;
            }
            executeEnd(c, true, _dfo);
        }
    }

    /**
     * DELETE FROM table
     */
    static class DeleteAll extends UlPreparedStatement
    {
        private final int _tno;

        DeleteAll(UlConnection conn, int tno)
        {
            super(conn, null);
            _tno = tno;
        }

        protected void update() throws SQLException
        {
            UlCursor c = new UlCursor(this, null);
            _update_count = (int) c.countAll(_tno);
            c.deleteAll(_tno);
            throwOnError();
        }
    }

    /**
     * SELECT columns FROM table [WHERE key = ?] ORDER BY index: a scan of one index, equal to the
     * parameters at positions keys on its leading columns.
     */
    static class Query extends UlPreparedStatement
    {
        private final int _tno;
        private final int _index_no;
        private final int[] _keys;
        private final int[] _columns;
        private final UlDomain[] _out;
        private final String[] _names;

        Query(UlConnection conn, UlDomain[] in, int tno, int index_no, int[] keys, UlDomain[] table_columns, String names, int... columns)
        {
            super(conn, in);
            _tno = tno;
            _index_no = index_no;
            _keys = keys;
            _columns = columns;
            _out = new UlDomain[columns.length];
            for (int i = 0; i < columns.length; i++) {
                _out[i] = table_columns[columns[i]];
            }
            _names = names.split(", ");
        }

        public boolean returnsResultSet()
        {
            return true;
        }

        public ResultSet open() throws SQLException
        {
            Dfo dfo = new Dfo(_tno, _index_no, _keys).select(_columns);
            UlCursor c = openBegin(_out, null, 1, 1, _names, null);
            dfo.open(c);
            openEnd(c);
            return (ResultSet) c;
        }
    }

    /**
     * SELECT id, name FROM customer c WHERE EXISTS (SELECT * FROM orders o WHERE o.customer_id = c.id)
     * ORDER BY id: the sub-query scans the orders of output column 1 by the foreign-key index.
     */
    static class CustomersWithOrders extends Query
    {
        private final Dfo _orders_dfo = new Dfo(ORDERS, 1, 1);

        CustomersWithOrders(UlConnection conn)
        {
            super(conn, null, CUSTOMER, 0, new int[0], CUSTOMER_COLUMNS, "id, name", 0, 1);
        }

        protected boolean rowQualifies(UlCursor cursor)
        {
            return exists(_orders_dfo, cursor) != 0;
        }
    }

    /**
     * SELECT COUNT(*) INTO :count FROM customer: a single-row result read from the statement.
     */
    static class CountCustomers extends UlPreparedStatement
    {
        CountCustomers(UlConnection conn)
        {
            super(conn, null);
        }

        protected void update() throws SQLException
        {
            UlCursor c = executeBegin(new UlDomain[] { UlDomain.alloc(20) }, null, 1, 1, null, null);
            ((UlInteger) c._sqlda_out._value[0]).setValue(c.countAll(CUSTOMER));
            executeEnd(c);
        }
    }

    /**
     * SELECT email INTO :email FROM customer WHERE id = ?: a single-row result read from the
     * statement; without a row it keeps the warning 100.
     */
    static class CustomerEmail extends UlPreparedStatement
    {
        CustomerEmail(UlConnection conn)
        {
            super(conn, new UlDomain[] { CUSTOMER_COLUMNS[0] });
        }

        protected void update() throws SQLException
        {
            Dfo dfo = new Dfo(CUSTOMER, 0, 1).select(2);
            UlCursor c = executeBegin(new UlDomain[] { CUSTOMER_COLUMNS[2] }, null, 1, 1, null, null);
            dfo.open(c);
            c.fetchDfo(dfo, true, 1);
            executeEnd(c);
        }
    }
}
