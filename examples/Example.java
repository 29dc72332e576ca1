import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sample.SampleDatabase;
import welredex.ultralite.jdbc.JdbcConnection;
import welredex.ultralite.runtime.UlSynchOptions;

/**
 * The caller's part: a program that uses the sample database through JDBC. It connects by URL to
 * a file store, inserts and commits a row, prints the customers, and closes. Given a port, it then
 * synchronizes with the sync server stand-in (stubs/syncserver/SyncServer.java) listening on
 * 127.0.0.1 at that port.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        Class.forName("welredex.ultralite.jdbc.JdbcDriver");
        Connection conn = DriverManager.getConnection("jdbc:ultralite:sample.SampleDatabase:file:example.udb");
        PreparedStatement insert = conn.prepareStatement(SampleDatabase.STATEMENTS[0]);
        for (int i = 1; i <= 10; i++) {
            insert.setNull(i, 0);
        }
        insert.setString(2, "Customer " + System.currentTimeMillis() % 1000);
        insert.setBigDecimal(4, new BigDecimal("12.50"));
        insert.executeUpdate();
        conn.commit();
        System.out.println("Inserted and committed a customer into example.udb");
        ResultSet customers = conn.createStatement().executeQuery(SampleDatabase.STATEMENTS[9]);
        while (customers.next()) {
            System.out.println("  customer " + customers.getInt(1) + ": " + customers.getString(2));
        }
        customers.close();
        JdbcConnection jc = (JdbcConnection) conn;
        if (args.length > 0) {
            long pending = jc.countUploadRows(0, 0);
            UlSynchOptions options = new UlSynchOptions();
            options._stream_parms = "host=127.0.0.1;port=" + args[0];
            options._user_name = "example";
            jc.synchronize(options);
            System.out.println("Synchronized with 127.0.0.1:" + args[0] + ": uploaded " + pending + " rows, "
                + jc.countUploadRows(0, 0) + " left to upload, last download at " + jc.getLastDownloadTimeDate(0));
        }
        ((SampleDatabase) jc._database).close();
    }
}
