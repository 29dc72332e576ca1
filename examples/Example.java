import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import sample.SampleDatabase;

/**
 * The caller's part: a program that uses the sample database through JDBC. It connects by URL to
 * a file store, inserts and commits a row, and closes.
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
        ((SampleDatabase) ((welredex.ultralite.jdbc.JdbcConnection) conn)._database).close();
    }
}
