/*
 * Tests writing through compiled statements: binding every parameter type used, long values given
 * as strings, bytes or streams, and errors from closed statements and connections. It also covers
 * running compiled text through a plain Statement, commit and rollback across reopening a file
 * store, and refusals for duplicate keys, missing parents and referenced rows. Each test opens its
 * own SampleDatabase through open, which names a store file inside a temporary directory for that
 * test. The static insertCustomer, renameCustomer and deleteCustomer helpers are also used by the
 * other test classes to build rows.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sample.SampleDatabase;

/**
 * Insert, update and delete through compiled statements, inside transactions.
 */
class StatementTest
{
    /**
     * JUnit makes a new empty directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    private SampleDatabase db;

    @AfterEach
    void close() throws SQLException
    {
        // A test that fails before calling open leaves db null.
        if (db != null) {
            db.close();
        }
    }

    private Connection open(String persist) throws SQLException
    {
        Properties props = new Properties();
        // With "none" the data stays in memory; with "file" it goes to s.udb, so a second open in
        // the same test reopens that file.
        props.put("persist", persist);
        props.put("persistfile", new File(dir.toFile(), "s.udb").getPath());
        db = new SampleDatabase();
        return db.connect(props);
    }

    /**
     * Binds all ten columns of statement 0; every customer gets the same balance, numbers, date
     * and level, which QueryTest reads back.
     */
    static void insertCustomer(Connection c, int id, String name, String email) throws SQLException
    {
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[0]);
        ps.setInt(1, id);
        ps.setString(2, name);
        // setNull with type 0 is how NULL is bound throughout these tests.
        if (email == null) {
            ps.setNull(3, 0);
        } else {
            ps.setString(3, email);
        }
        ps.setBigDecimal(4, new BigDecimal("10.50"));
        ps.setFloat(5, 1.5f);
        ps.setDouble(6, 2.25);
        ps.setBoolean(7, true);
        ps.setDate(8, java.sql.Date.valueOf("2024-02-29"));
        ps.setLong(9, 7);
        ps.setByte(10, (byte) 3);
        // The insert must report exactly one row; a refused insert throws before this point, so
        // callers can wrap the helper in assertThrows.
        assertEquals(1, ps.executeUpdate());
        ps.close();
    }

    static void renameCustomer(Connection c, int id, String name) throws SQLException
    {
        PreparedStatement up = c.prepareStatement(SampleDatabase.STATEMENTS[3]);
        up.setString(1, name);
        // Parameter 2 takes a decimal (the update test sets 99.99), so a rename also sets it NULL.
        up.setNull(2, 0);
        up.setInt(3, id);
        up.executeUpdate();
    }

    static int deleteCustomer(Connection c, int id) throws SQLException
    {
        PreparedStatement del = c.prepareStatement(SampleDatabase.STATEMENTS[4]);
        del.setInt(1, id);
        // Returns the row count, so callers can tell a deleted row (1) from a missing one (0).
        return del.executeUpdate();
    }

    private static int count(Connection c, int table) throws SQLException
    {
        JdbcConnection jc = (JdbcConnection) c;
        // countAll works on a runtime cursor rather than SQL, so it needs a statement handle from
        // the connection; finally closes it even when counting throws.
        UlStatement stmt = jc.dummyStmtAlloc();
        try {
            // The long count is narrowed to int, which holds the few rows these tests create.
            return (int) new welredex.ultralite.runtime.UlCursor(stmt, null).countAll(table);
        } finally {
            stmt.close();
        }
    }

    @Test
    void insertUpdateDeleteWithParameters() throws SQLException
    {
        Connection c = open("none");
        insertCustomer(c, 1, "Ann", "ann@x");
        insertCustomer(c, 2, "Bob", null);
        PreparedStatement up = c.prepareStatement(SampleDatabase.STATEMENTS[3]);
        up.setString(1, "Bobby");
        up.setBigDecimal(2, new BigDecimal("99.99"));
        up.setInt(3, 2);
        assertEquals(1, up.executeUpdate());
        up.setInt(3, 42);
        // No customer 42 exists: the update matches nothing and returns 0 rather than failing.
        assertEquals(0, up.executeUpdate());
        assertEquals(1, deleteCustomer(c, 1));
        assertEquals(1, count(c, SampleDatabase.CUSTOMER));
    }

    @Test
    void longValuesByStringBytesAndStreams() throws SQLException
    {
        Connection c = open("none");
        insertCustomer(c, 1, "Ann", null);
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[1]);
        // Every column starts NULL, so only id, customer and the long values are set.
        for (int i = 1; i <= 10; i++) {
            ps.setNull(i, 0);
        }
        ps.setLong(1, 5);
        ps.setInt(2, 1);
        // 5000 characters and 3000 bytes go in as whole values; the second row sends the same two
        // columns as streams of given length.
        ps.setString(5, "x".repeat(5000));
        ps.setBytes(6, new byte[3000]);
        assertEquals(1, ps.executeUpdate());
        // Only the id and the two stream columns change; every other bound value carries over from
        // the first run.
        ps.setLong(1, 6);
        ps.setAsciiStream(5, new ByteArrayInputStream("ascii".getBytes()), 5);
        ps.setBinaryStream(6, new ByteArrayInputStream(new byte[] { 1, 2 }), 2);
        assertEquals(1, ps.executeUpdate());
        assertEquals(2, count(c, SampleDatabase.ORDERS));
    }

    @Test
    void closedStatementOrConnectionDoesNotRun() throws SQLException
    {
        Connection c = open("none");
        PreparedStatement del = c.prepareStatement(SampleDatabase.STATEMENTS[4]);
        del.setInt(1, 1);
        del.close();
        // Both a closed statement and a statement whose connection was closed fail with -99,
        // whether run as update, query or execute.
        assertEquals(-99, assertThrows(SQLException.class, del::executeUpdate).getErrorCode());
        PreparedStatement query = c.prepareStatement(SampleDatabase.STATEMENTS[9]);
        c.close();
        assertEquals(-99, assertThrows(SQLException.class, query::executeQuery).getErrorCode());
        assertEquals(-99, assertThrows(SQLException.class, query::execute).getErrorCode());
    }

    @Test
    void plainStatementRunsCompiledTextAndRefusesUnknownText() throws SQLException
    {
        Connection c = open("none");
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[2]);
        for (int id = 1; id <= 2; id++) {
            ps.setInt(1, id);
            ps.setString(2, "m" + id);
            ps.executeUpdate();
        }
        // Statement 6, given as text to a plain Statement, runs like the compiled one and deletes
        // both audit rows inserted above.
        assertEquals(2, c.createStatement().executeUpdate(SampleDatabase.STATEMENTS[6]));
        assertEquals(0, count(c, SampleDatabase.AUDIT));
        // Text that matches no compiled statement is refused with error 111.
        SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM nowhere"));
        assertEquals(111, e.getErrorCode());
    }

    @Test
    void rollbackUndoesAndCommitKeepsAcrossReopen() throws SQLException
    {
        Connection c = open("file");
        insertCustomer(c, 1, "Ann", "a@x");
        c.commit();
        insertCustomer(c, 2, "Bob", "b@x");
        renameCustomer(c, 1, "Changed");
        deleteCustomer(c, 1);
        // Inside the open transaction, customer 2 was added and customer 1 renamed and deleted,
        // leaving one row.
        assertEquals(1, count(c, SampleDatabase.CUSTOMER));
        c.rollback();
        // Rollback undoes all three changes back to the commit: customer 1 is back and customer 2
        // is gone, still one row but a different one.
        assertEquals(1, count(c, SampleDatabase.CUSTOMER));
        insertCustomer(c, 3, "Cy", "c@x");
        c.commit();
        db.close();
        // Only committed rows reach the file, so customers 1 and 3 are found.
        c = open("file");
        assertEquals(2, count(c, SampleDatabase.CUSTOMER));
    }

    @Test
    void duplicateKeyAndMissingParentAreRefused() throws SQLException
    {
        Connection c = open("none");
        insertCustomer(c, 1, "Ann", "a@x");
        SQLException dup = assertThrows(SQLException.class, () -> insertCustomer(c, 1, "Ann", "z@x"));
        // Inserting id 1 a second time gives -193.
        assertEquals(-193, dup.getErrorCode());
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[1]);
        for (int i = 1; i <= 10; i++) {
            ps.setNull(i, 0);
        }
        ps.setLong(1, 9);
        ps.setInt(2, 77);
        // Customer 77 does not exist, so the order is refused with -194; once it points at
        // customer 1 it goes in.
        assertEquals(-194, assertThrows(SQLException.class, ps::executeUpdate).getErrorCode());
        ps.setInt(2, 1);
        ps.executeUpdate();
        PreparedStatement del = c.prepareStatement(SampleDatabase.STATEMENTS[4]);
        del.setInt(1, 1);
        // Customer 1 now has order 9, so deleting it is refused with -198.
        assertEquals(-198, assertThrows(SQLException.class, del::executeUpdate).getErrorCode());
    }
}
