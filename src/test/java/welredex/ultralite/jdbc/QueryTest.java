/*
 * Tests reading query results from a new in-memory sample database for each test. It covers typed
 * getters by index and by label, NULL handling, errors for a cursor on no row, running query text,
 * and how execute splits a query from an update. It also covers single-row results read from the
 * statement itself, deleting every customer, an EXISTS query, and a cursor whose rows are deleted
 * while it is open. Rows are made with StatementTest.insertCustomer and the local insertOrder,
 * then read back through the compiled statements in SampleDatabase.STATEMENTS, picked by index.
 * Every order refers to customer 1, so that customer must be inserted before any order.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ultralite.jdbc.StatementTest.insertCustomer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import sample.SampleDatabase;

/**
 * Result sets, queries by text, single-row results, counts, delete-all and EXISTS.
 */
class QueryTest
{
    private SampleDatabase db;
    private Connection c;

    @BeforeEach
    void open() throws SQLException
    {
        Properties props = new Properties();
        // persist none keeps the store in memory, so each test starts with no rows and leaves no
        // file behind.
        props.put("persist", "none");
        db = new SampleDatabase();
        c = db.connect(props);
    }

    @AfterEach
    void close() throws SQLException
    {
        db.close();
    }

    private static void assertCode(int code, Executable call)
    {
        // Runs the call, requires it to throw SQLException and compares the driver's error code;
        // every failure case in this class is checked this way.
        assertEquals(code, assertThrows(SQLException.class, call).getErrorCode());
    }

    private PreparedStatement statement(int n) throws SQLException
    {
        return c.prepareStatement(SampleDatabase.STATEMENTS[n]);
    }

    /**
     * An order of customer 1; with full, every column has a value, else only the keys.
     */
    private void insertOrder(long id, boolean full) throws SQLException
    {
        PreparedStatement ps = statement(1);
        // Columns 3 to 10 are all set NULL first, so a row built with full false carries only id
        // and customer; the full branch then overwrites them.
        for (int i = 3; i <= 10; i++) {
            ps.setNull(i, 0);
        }
        ps.setLong(1, id);
        // Customer 1 is the parent row; without it the insert is refused, as StatementTest shows
        // with -194.
        ps.setInt(2, 1);
        if (full) {
            ps.setTimestamp(3, Timestamp.valueOf("2024-03-01 10:20:30.5"));
            ps.setTime(4, java.sql.Time.valueOf("08:15:00"));
            // A 3000-character string, read back whole below, checks that a long value goes in and
            // out unchanged.
            ps.setString(5, "n".repeat(3000));
            ps.setBytes(6, new byte[] { 1, 2, 3 });
            ps.setBytes(7, new byte[] { 9, 8 });
            ps.setShort(8, (short) -4);
            ps.setLong(9, 1L << 40);
            ps.setString(10, "NE");
        }
        ps.executeUpdate();
    }

    private ResultSet customer(int id) throws SQLException
    {
        PreparedStatement ps = statement(7);
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        // Fails the test when no customer has that id; the returned cursor is already on the row,
        // so callers read columns without calling next.
        assertTrue(rs.next());
        return rs;
    }

    private String ids(ResultSet rs) throws SQLException
    {
        StringBuilder ids = new StringBuilder();
        while (rs.next()) {
            // Ids are joined without separators, so "21" means id 2 then id 1; this stays readable
            // only while ids are single digits.
            ids.append(rs.getInt(1));
        }
        return ids.toString();
    }

    @Test
    void rowsComeInIndexOrderWithEveryColumnType() throws SQLException
    {
        insertCustomer(c, 1, "Ann", "ann@x");
        insertCustomer(c, 2, "Bob", null);
        // insertCustomer gives every customer the same balance, numbers, date and level, so only
        // id, name and email tell rows apart.
        ResultSet rs = customer(1);
        assertEquals(1, rs.getInt(1));
        assertEquals("Ann", rs.getString("NAME"));
        assertEquals("ann@x", rs.getString(3));
        // Columns can be read by label or by 1-based index; the two forms are mixed throughout.
        assertEquals(new BigDecimal("10.50"), rs.getBigDecimal("balance"));
        assertEquals(1.5f, rs.getFloat(5));
        assertEquals(2.25, rs.getDouble(6));
        assertTrue(rs.getBoolean(7));
        assertEquals(java.sql.Date.valueOf("2024-02-29"), rs.getDate(8));
        assertEquals(7, rs.getLong(9));
        assertEquals(3, rs.getByte(10));
        assertEquals(3, rs.getShort("level"));
        assertFalse(rs.wasNull());
        // Statement 7 matched only customer 1, so no second row follows; reading now, or after
        // close, gives -197.
        assertFalse(rs.next());
        assertCode(-197, () -> rs.getInt(1));
        rs.close();
        assertTrue(rs.isClosed());
        assertCode(-197, rs::next);

        ResultSet bob = customer(2);
        assertNull(bob.getString(3));
        assertTrue(bob.wasNull());
        // An unknown label and index 11, past the last column read here (10), both give -159,
        // while reading a date from the name column gives -157.
        assertCode(-159, () -> bob.getString("phone"));
        assertCode(-159, () -> bob.getString(11));
        assertCode(-157, () -> bob.getDate(2));

        // Inserted as 5 then 3, yet statement 8 returns 3 first, so its order does not follow
        // insertion.
        insertOrder(5, true);
        insertOrder(3, false);
        ResultSet orders = statement(8).executeQuery();
        // Before the first next the cursor is on no row, so this fails with the same code as
        // reading past the end.
        assertCode(-197, () -> orders.getLong(1));
        assertTrue(orders.next());
        assertEquals(3, orders.getLong(1));
        assertNull(orders.getTimestamp(3));
        assertNull(orders.getBytes(6));
        // A NULL short reads as 0; only wasNull tells it apart from a stored zero.
        assertEquals(0, orders.getShort(8));
        assertTrue(orders.wasNull());
        assertTrue(orders.next());
        assertEquals(5, orders.getLong("id"));
        assertEquals(Timestamp.valueOf("2024-03-01 10:20:30.5"), orders.getTimestamp(3));
        assertEquals(java.sql.Time.valueOf("08:15:00"), orders.getTime(4));
        assertEquals("n".repeat(3000), orders.getString(5));
        assertArrayEquals(new byte[] { 1, 2, 3 }, orders.getBytes(6));
        assertArrayEquals(new byte[] { 9, 8 }, orders.getBytes("code"));
        assertEquals(-4, orders.getShort(8));
        assertEquals(1L << 40, orders.getLong(9));
        assertEquals("NE", orders.getString(10));
        assertFalse(orders.next());
        // A second next past the end still returns false instead of throwing.
        assertFalse(orders.next());
    }

    @Test
    void queryByText() throws SQLException
    {
        insertCustomer(c, 1, "Bob", null);
        insertCustomer(c, 2, "Ann", null);
        // Bob is id 1 and Ann is id 2, so "21" shows that statement 9 does not return rows by id.
        assertEquals("21", ids(c.createStatement().executeQuery(SampleDatabase.STATEMENTS[9])));
        // getQuery returns a statement for that exact text, and its result set points back to the
        // same object.
        PreparedStatement ps = (PreparedStatement) ((JdbcConnection) c).getQuery(SampleDatabase.STATEMENTS[9]);
        ResultSet rs = ps.executeQuery();
        assertEquals("21", ids(rs));
        assertSame(ps, rs.getStatement());
    }

    @Test
    void executeGivesAQueryItsResultSetAndAnUpdateItsCount() throws SQLException
    {
        insertCustomer(c, 1, "Bob", null);
        insertCustomer(c, 2, "Ann", null);
        Statement s = c.createStatement();
        assertTrue(s.execute(SampleDatabase.STATEMENTS[9]));
        assertEquals("21", ids(s.getResultSet()));
        // After a query, the update count is -1.
        assertEquals(-1, s.getUpdateCount());
        PreparedStatement ps = statement(9);
        assertTrue(ps.execute());
        assertEquals("21", ids(ps.getResultSet()));
        // Statement 13 deletes both customers: execute returns false, there is no result set, and
        // the count is 2.
        assertFalse(s.execute(SampleDatabase.STATEMENTS[13]));
        assertNull(s.getResultSet());
        assertEquals(2, s.getUpdateCount());
    }

    @Test
    void singleRowResultsAndNoRow() throws SQLException
    {
        insertCustomer(c, 1, "Ann", "ann@x");
        insertCustomer(c, 2, "Bob", null);
        UlPreparedStatement count = (UlPreparedStatement) statement(11);
        count.execute();
        // The count arrives as a one-row result read straight from the statement, here as the
        // string "2".
        assertEquals("2", count.getString(1));
        UlPreparedStatement email = (UlPreparedStatement) statement(12);
        email.setInt(1, 1);
        email.execute();
        assertEquals("ann@x", email.getString(1));
        assertFalse(email.wasNull());
        assertNull(email.getWarnings());
        email.setInt(1, 2);
        email.execute();
        // Bob's email is NULL, so the value is read only so that wasNull is set.
        email.getString(1);
        assertTrue(email.wasNull());
        email.setInt(1, 9);
        email.execute();
        // With no customer 9, execute does not throw; it leaves a warning with code 100, while a
        // found row left getWarnings null.
        assertEquals(100, email.getWarnings().getErrorCode());
    }

    @Test
    void deleteAllIsRefusedWhileRowsAreReferenced() throws SQLException
    {
        insertCustomer(c, 1, "Ann", null);
        insertCustomer(c, 2, "Bob", null);
        insertOrder(5, true);
        PreparedStatement deleteAll = statement(13);
        // Order 5 refers to customer 1, so deleting all customers is refused with -198; deleting
        // the "NE" orders first, the full order's region, lets both customers go.
        assertCode(-198, deleteAll::executeUpdate);
        PreparedStatement deleteOrders = statement(5);
        deleteOrders.setString(1, "NE");
        assertEquals(1, deleteOrders.executeUpdate());
        assertEquals(2, deleteAll.executeUpdate());
        UlPreparedStatement count = (UlPreparedStatement) statement(11);
        count.execute();
        assertEquals("0", count.getString(1));
    }

    @Test
    void existsKeepsCustomersWithOrders() throws SQLException
    {
        insertCustomer(c, 1, "Ann", null);
        insertCustomer(c, 2, "Bob", null);
        insertOrder(5, false);
        // Only customer 1 has an order, so the EXISTS statement returns just id 1.
        assertEquals("1", ids(statement(10).executeQuery()));
    }

    @Test
    void cursorGoesOnAfterRowsAreDeletedUnderIt() throws SQLException
    {
        insertCustomer(c, 1, "Ann", null);
        insertCustomer(c, 2, "Bob", null);
        insertCustomer(c, 3, "Cy", null);
        ResultSet rs = statement(9).executeQuery();
        // The cursor is on its first row; customers 1 and 2 are then deleted while it is still
        // open.
        assertTrue(rs.next());
        PreparedStatement del = statement(4);
        for (int id = 1; id <= 2; id++) {
            del.setInt(1, id);
            del.executeUpdate();
        }
        // The open cursor moves on past the deleted rows and returns only id 3.
        assertEquals("3", ids(rs));
    }
}
