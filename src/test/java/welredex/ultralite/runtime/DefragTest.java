/*
 * Checks store defragmentation. The test inserts 300 CUSTOMER rows, deletes four of every five,
 * and steps a JdbcDefragIterator until it returns true. It then checks that utilization rose, that
 * the 60 survivors are found by primary key with their names intact, that a step after close fails
 * with -99, and that a reopened store still counts 60 rows.
 */
package welredex.ultralite.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sample.SampleDatabase;
import welredex.ultralite.jdbc.JdbcConnection;
import welredex.ultralite.jdbc.JdbcDefragIterator;

class DefragTest
{
    @TempDir
    Path dir;

    /**
     * Every call uses the same file in the temp directory, so the second SampleDatabase reads back
     * what the first one wrote.
     */
    private JdbcConnection open(SampleDatabase db) throws SQLException
    {
        Properties props = new Properties();
        props.put("persistfile", new File(dir.toFile(), "d.udb").getPath());
        return (JdbcConnection) db.connect(props);
    }

    private static long count(JdbcConnection c)
    {
        // Counts CUSTOMER rows with a cursor on a dummy statement of the connection.
        return new UlCursor(c.dummyStmtAlloc(), null).countAll(SampleDatabase.CUSTOMER);
    }

    @Test
    void stepsCompactAStoreWithHoles() throws SQLException
    {
        SampleDatabase db = new SampleDatabase();
        JdbcConnection c = open(db);
        PreparedStatement insert = c.prepareStatement(SampleDatabase.STATEMENTS[0]);
        for (int id = 1; id <= 300; id++) {
            for (int i = 1; i <= 10; i++) {
                // All ten parameters are set to null first, then id and name are overwritten.
                insert.setNull(i, 0);
            }
            insert.setInt(1, id);
            insert.setString(2, "name" + id);
            insert.executeUpdate();
        }
        c.commit();
        PreparedStatement delete = c.prepareStatement(SampleDatabase.STATEMENTS[4]);
        for (int id = 1; id <= 300; id++) {
            // Keeps the multiples of 5: 5, 10, … 300, which is 60 rows.
            if (id % 5 != 0) {
                delete.setInt(1, id);
                delete.executeUpdate();
            }
        }
        c.commit();
        int before = db._pmemmgr.ulStorageGetUtilization(null);

        JdbcDefragIterator it = c.getDefragIterator();
        int steps = 0;
        // The 100000 cap ends the loop if the iterator never returns true.
        while (!it.ulStoreDefragStep(c) && ++steps < 100000) {
        }
        assertTrue(db._pmemmgr.ulStorageGetUtilization(null) > before);
        assertEquals(60, count(c));
        UlSqlStmt s = c.dummyStmtAlloc();
        Table customer = db._table[SampleDatabase.CUSTOMER];
        UlInteger key = (UlInteger) customer._domains[0].create();
        // Looks up each survivor through the primary key and checks the name stored for it.
        for (int id = 5; id <= 300; id += 5) {
            key.setValue(id);
            int row = customer._prime_key.lookup(s, new UlValue[] { key });
            ExpandedRow r = customer.allocExpandedRow(s);
            assertNotEquals(0, customer.rowRetrieve(s, row, r));
            assertEquals("name" + id, ((UlChar) r._column._value[1]).getValue());
        }
        c.close();
        assertEquals(-99, assertThrows(SQLException.class, () -> it.ulStoreDefragStep(c)).getErrorCode());
        db.close();

        db = new SampleDatabase();
        assertEquals(60, count(open(db)));
        db.close();
    }
}
