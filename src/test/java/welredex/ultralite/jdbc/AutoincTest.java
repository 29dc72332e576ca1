/*
 * Tests autoincrement values through JDBC on a file-persisted sample database: per-table values
 * that follow the largest id, global values drawn from the range the database id selects, and
 * values that continue after the store is closed and reopened. Each test opens a fresh store in
 * its own temporary directory, and close releases the database after each test.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ultralite.jdbc.UserTest.code;

import java.io.File;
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
 * Autoincrement (customer.id) and global autoincrement (orders.id, multiplier 1000000).
 */
class AutoincTest
{
    @TempDir
    Path dir;

    private SampleDatabase db;

    @AfterEach
    void close() throws SQLException
    {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Persisting to a fixed file in the temporary directory lets a second call reopen the same
     * store.
     */
    private JdbcConnection open() throws SQLException
    {
        Properties props = new Properties();
        props.put("persist", "file");
        props.put("persistfile", new File(dir.toFile(), "a.udb").getPath());
        db = new SampleDatabase();
        return db.connect(props);
    }

    /**
     * Inserts a row of table with only its id (null when id is null) and the not-null name.
     */
    private static void insert(Connection c, int table, Long id) throws SQLException
    {
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[table]);
        // Sets the first ten parameters null, so that only id and, for customer, the name carry
        // values.
        for (int i = 1; i <= 10; i++) {
            ps.setNull(i, 0);
        }
        if (id != null) {
            ps.setLong(1, id);
        }
        if (table == SampleDatabase.CUSTOMER) {
            ps.setString(2, "n");
        }
        ps.executeUpdate();
    }

    @Test
    void perTableValuesFollowTheLargestId() throws SQLException
    {
        JdbcConnection c = open();
        // 0 before any row has gone into an autoincrement table.
        assertEquals(0, c.getLastIdentity());
        insert(c, SampleDatabase.CUSTOMER, null);
        assertEquals(1, c.getLastIdentity());
        insert(c, SampleDatabase.CUSTOMER, 10L);
        insert(c, SampleDatabase.CUSTOMER, null);
        // After the explicit id 10, the next generated value is 11, one past the largest id.
        assertEquals(11, c.getLastIdentity());
        // 11 is already taken, so a second row with it fails with -193.
        assertEquals(-193, code(() -> insert(c, SampleDatabase.CUSTOMER, 11L)));
    }

    @Test
    void globalValuesNeedTheDatabaseIdAndUseItsRange() throws SQLException
    {
        JdbcConnection c = open();
        // Integer.MAX_VALUE is reported before any id is set; with it a global autoincrement
        // insert fails with -758, and the id -1 is refused with -759.
        assertEquals(Integer.MAX_VALUE, c.getDatabaseID());
        assertEquals(-758, code(() -> insert(c, SampleDatabase.ORDERS, null)));
        assertEquals(-759, code(() -> c.setDatabaseID(-1)));
        c.setDatabaseID(7);
        insert(c, SampleDatabase.ORDERS, null);
        // Database id 7 with multiplier 1000000 gives the range starting after 7000000, so the
        // first value is 7000001.
        assertEquals(7000001, c.getLastIdentity());
        assertEquals(0, c.getGlobalAutoIncUsage());
        insert(c, SampleDatabase.ORDERS, 7500000L);
        insert(c, SampleDatabase.ORDERS, 5L);
        // 50 matches 7500000 lying halfway through 7000000..8000000; 5 lies outside the range and
        // does not move it.
        assertEquals(50, c.getGlobalAutoIncUsage());
        insert(c, SampleDatabase.ORDERS, null);
        // The next generated value follows the largest id in the range.
        assertEquals(7500001, c.getLastIdentity());
    }

    @Test
    void valuesContinueAfterReopen() throws SQLException
    {
        JdbcConnection c = open();
        c.setDatabaseID(2);
        insert(c, SampleDatabase.CUSTOMER, null);
        insert(c, SampleDatabase.ORDERS, null);
        c.commit();
        db.close();
        c = open();
        // The committed database id survives the reopen.
        assertEquals(2, c.getDatabaseID());
        insert(c, SampleDatabase.CUSTOMER, null);
        assertEquals(2, c.getLastIdentity());
        insert(c, SampleDatabase.ORDERS, null);
        // Both counters continue after reopening: customer after 1, orders after 2000001.
        assertEquals(2000002, c.getLastIdentity());
    }
}
