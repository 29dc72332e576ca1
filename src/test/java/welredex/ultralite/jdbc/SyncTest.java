/*
 * Tests synchronizing two in-memory sample databases, a and b, through a local SyncServer started
 * on a free port before each test. synchronize uploads one side's changes, and the other side
 * receives them on its own next synchronize. Each check therefore syncs the writer first and the
 * reader after. Publications upload only part of the rows and move only their own last download
 * time. Deletes can be kept local. Failed connections must leave rows queued for the next upload.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ultralite.jdbc.StatementTest.deleteCustomer;
import static welredex.ultralite.jdbc.StatementTest.insertCustomer;
import static welredex.ultralite.jdbc.StatementTest.renameCustomer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sample.SampleDatabase;
import syncserver.SyncServer;
import welredex.ultralite.runtime.UlSynchOptions;

/**
 * Two databases synchronize through the sync server stand-in.
 */
class SyncTest
{
    private SyncServer server;
    private SampleDatabase da, db;
    private JdbcConnection a, b;

    @BeforeEach
    void open() throws Exception
    {
        // Port 0 lets the server take a free port, which parms reads back.
        server = new SyncServer(0);
        server.start();
        Properties props = new Properties();
        props.put("persist", "none");
        da = new SampleDatabase();
        a = (JdbcConnection) da.connect(props);
        db = new SampleDatabase();
        b = (JdbcConnection) db.connect(props);
    }

    @AfterEach
    void close() throws Exception
    {
        server.stop();
        da.close();
        db.close();
    }

    private String parms()
    {
        return "host=127.0.0.1;port=" + server.getPort();
    }

    private void sync(JdbcConnection c) throws SQLException
    {
        UlSynchOptions o = new UlSynchOptions();
        // Only the stream parameters are set; every other option keeps its default.
        o._stream_parms = parms();
        c.synchronize(o);
    }

    /**
     * The rows of a query as "column 1 column c" lines.
     */
    private static String rows(JdbcConnection c, int statement, int column) throws SQLException
    {
        // Column 1 is read as the id and the given column as text, each row ending with ';'.
        ResultSet rs = c.prepareStatement(SampleDatabase.STATEMENTS[statement]).executeQuery();
        StringBuilder s = new StringBuilder();
        while (rs.next()) {
            s.append(rs.getLong(1)).append(' ').append(rs.getString(column)).append(';');
        }
        return s.toString();
    }

    private static void insertOrder(JdbcConnection c, long id, String region) throws SQLException
    {
        PreparedStatement ps = c.prepareStatement(SampleDatabase.STATEMENTS[1]);
        // Columns 3 to 9 are NULL; column 10 holds the region, which decides whether the "sales"
        // publication uploads the order.
        for (int i = 3; i <= 9; i++) {
            ps.setNull(i, 0);
        }
        ps.setLong(1, id);
        ps.setInt(2, 1);
        ps.setString(10, region);
        ps.executeUpdate();
    }

    @Test
    void insertsUpdatesAndDeletesArriveAndLastDownloadTimeMoves() throws SQLException
    {
        insertCustomer(a, 1, "Ann", null);
        insertCustomer(a, 2, "Bob", null);
        a.commit();
        // Both committed inserts wait for upload; a sync clears the count and moves the last
        // download time past its start value.
        assertEquals(2, a.countUploadRows(0, 0));
        long never = a.getLastDownloadTimeLong(0);
        sync(a);
        assertEquals(0, a.countUploadRows(0, 0));
        assertTrue(a.getLastDownloadTimeLong(0) > never);
        // b, a separate database, downloads the two customers a uploaded.
        b.synchronize(parms(), null, "b", null, "v1");
        assertEquals("1 Ann;2 Bob;", rows(b, 9, 2));

        renameCustomer(b, 2, "Bobby");
        deleteCustomer(b, 1);
        // b syncs first to upload its rename and delete; a's sync then downloads them.
        sync(b);
        sync(a);
        assertEquals("2 Bobby;", rows(a, 9, 2));

        // Resetting brings the value back to what it was before any sync, which as a Date equals
        // the calendar value built below.
        a.resetLastDownloadTime(0);
        assertEquals(never, a.getLastDownloadTimeLong(0));
        assertEquals(new GregorianCalendar(1900, 0, 1).getTime(), a.getLastDownloadTimeDate(0));
    }

    @Test
    void publicationUploadsOnlyTheRowsOfItsPredicate() throws SQLException
    {
        insertCustomer(a, 1, "Ann", null);
        insertOrder(a, 10, "EU");
        insertOrder(a, 11, "US");
        a.commit();
        long never = a.getLastDownloadTimeLong(0);
        // Two of the three new rows, the customer and the EU order, count for publication 1;
        // syncing "sales" uploads them, leaving only the US order pending.
        assertEquals(2, a.countUploadRows(1, 0));
        a.synchronize(parms(), "sales", "a", null, null);
        assertEquals(0, a.countUploadRows(1, 0));
        assertEquals(1, a.countUploadRows(0, 0));
        // Only the synced publication's time moves: the time for 1 rises and the time for 0 stays.
        assertTrue(a.getLastDownloadTimeLong(1) > never);
        assertEquals(never, a.getLastDownloadTimeLong(0));
        sync(b);
        // b receives the EU order but not the US one.
        assertEquals("10 EU;", rows(b, 8, 10));
        // An unknown publication name is refused with -280.
        assertEquals(-280, assertThrows(SQLException.class, () -> a.synchronize(parms(), "nope", "a", null, null)).getErrorCode());
    }

    @Test
    void stopSynchronizationDeleteKeepsADeleteLocal() throws SQLException
    {
        insertCustomer(a, 1, "Ann", null);
        insertCustomer(a, 2, "Bob", null);
        sync(a);
        sync(b);
        // Deletes made between stop and start are not queued: nothing waits to upload, b keeps Ann
        // and a has lost her.
        a.stopSynchronizationDelete();
        deleteCustomer(a, 1);
        a.commit();
        a.startSynchronizationDelete();
        assertEquals(0, a.countUploadRows(0, 0));
        sync(a);
        sync(b);
        assertEquals("1 Ann;2 Bob;", rows(b, 9, 2));
        assertEquals("2 Bob;", rows(a, 9, 2));
    }

    @Test
    void aServerThatIsNotThereGivesAnErrorAndLeavesTheRows() throws Exception
    {
        insertCustomer(a, 1, "Ann", null);
        // Binding port 0 and closing at once gives a port that nothing listens on.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        SQLException e = assertThrows(SQLException.class, () -> a.synchronize("host=127.0.0.1;port=" + gone.getLocalPort(), null, "a", null, null));
        assertEquals(-85, e.getErrorCode());
        UlSynchOptions no_parms = new UlSynchOptions();
        no_parms._user_name = "a";
        // Options without stream parameters fail with the same -85.
        assertEquals(-85, assertThrows(SQLException.class, () -> a.synchronize(no_parms)).getErrorCode());
        // The failed syncs leave Ann queued for upload.
        assertEquals(1, a.countUploadRows(0, 0));

        // a server that takes the upload and closes without an answer
        try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Bounds accept so the helper thread cannot wait forever if synchronize never
            // connects.
            mute.setSoTimeout(10000);
            Thread t = new Thread(() -> {
                try (Socket s = mute.accept()) {
                    // Reads one byte of the upload; the socket then closes without any reply.
                    s.getInputStream().read();
                } catch (IOException ignored) {
                    // the test fails on its own assertions
                }
            });
            // A daemon thread cannot keep the test JVM running, and the join below waits at most
            // ten seconds.
            t.setDaemon(true);
            t.start();
            assertEquals(-85, assertThrows(SQLException.class, () -> a.synchronize("host=127.0.0.1;port=" + mute.getLocalPort(), null, "a", null, null)).getErrorCode());
            t.join(10000);
        }
        assertEquals(1, a.countUploadRows(0, 0));
        // The queued row still uploads through the real server, and b receives it.
        sync(a);
        sync(b);
        assertEquals("1 Ann;", rows(b, 9, 2));
    }
}
