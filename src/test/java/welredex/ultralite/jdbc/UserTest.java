/*
 * Tests user authentication through the JDBC layer. Once JdbcSupport turns authentication on,
 * DBA/sql connects, and a wrong password or an unknown user fails with error code -103. grant adds
 * a user or replaces a user's password, and revoke removes the user. Each test keeps its database
 * in db so close can shut it afterwards.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import sample.SampleDatabase;

/**
 * User authentication: the DBA/sql user, wrong credentials (-103), grant and revoke.
 */
class UserTest
{
    @TempDir
    Path dir;

    /**
     * The database the test opened last; close shuts it only when a test got as far as creating
     * one.
     */
    private JdbcDatabase db;

    @AfterEach
    void close() throws SQLException
    {
        // Switched off before anything else, even when db is null, so a test that never enables
        // authentication runs without it.
        JdbcSupport.disableUserAuthentication();
        if (db != null) {
            db.close();
        }
        // the default store of connect(user, password)
        new File("SampleDatabase.udb").delete();
    }

    /**
     * Runs the call, fails the test unless it throws SQLException, and returns that exception's
     * vendor code, such as -103.
     */
    static int code(Executable call)
    {
        return assertThrows(SQLException.class, call).getErrorCode();
    }

    @Test
    void connectChecksUsersThatGrantAndRevokeChange() throws SQLException
    {
        JdbcSupport.enableUserAuthentication();
        db = new SampleDatabase();
        JdbcConnection dba = db.connect("DBA", "sql");
        assertEquals(-103, code(() -> db.connect("DBA", "wrong")));
        assertEquals(-103, code(() -> db.connect("nobody", "sql")));
        dba.grant("ann", "pw");
        db.connect("ann", "pw").close();
        // Granting to an existing user replaces the password, so the old "pw" is refused
        // afterwards.
        db.grant("ann", "new");
        assertEquals(-103, code(() -> db.connect("ann", "pw")));
        db.connect("ann", "new").close();
        dba.revoke("ann");
        assertEquals(-103, code(() -> db.connect("ann", "new")));
    }

    @Test
    void badGrantsAndUnknownUsersAreRefused() throws SQLException
    {
        // Authentication is off here, yet an empty or null user name or a null password still
        // gives -103, while revoking an unknown or null user gives -140.
        db = new SampleDatabase();
        Properties props = new Properties();
        props.put("persist", "none");
        JdbcConnection c = db.connect(props);
        assertEquals(-103, code(() -> c.grant("", "pw")));
        assertEquals(-103, code(() -> c.grant("ann", null)));
        assertEquals(-103, code(() -> db.grant(null, "pw")));
        assertEquals(-140, code(() -> c.revoke("nobody")));
        assertEquals(-140, code(() -> db.revoke(null)));
    }

    @Test
    void storeMadeWithoutAuthenticationHoldsDbaAndGrantsSurviveReopen() throws SQLException
    {
        Properties props = new Properties();
        props.put("persist", "file");
        props.put("persistfile", new File(dir.toFile(), "u.udb").getPath());
        // The first store is made without authentication; after the switch is turned on, DBA/sql
        // still connects to it, and the grant to ann survives close and reopen.
        db = new SampleDatabase();
        db.connect(props);
        db.close();
        JdbcSupport.enableUserAuthentication();
        db = new SampleDatabase();
        props.put("user", "DBA");
        props.put("password", "sql");
        db.connect(props).grant("ann", "pw");
        db.close();
        db = new SampleDatabase();
        props.put("user", "ann");
        props.put("password", "pw");
        db.connect(props);
    }

    @Test
    void urlOptionsCarryUserAndPassword() throws SQLException
    {
        JdbcSupport.enableUserAuthentication();
        String url = "jdbc:ultralite:sample.SampleDatabase:none";
        Connection c = DriverManager.getConnection(url + ";UID=DBA;PWD=sql");
        // Reaches the database behind the driver's connection so close can shut it.
        db = (JdbcDatabase) ((JdbcConnection) c)._database;
        assertEquals(-103, code(() -> DriverManager.getConnection(url + ";UID=DBA;PWD=bad")));
        for (int i = 0; i < 14; i++) {
            assertEquals(-103, code(() -> DriverManager.getConnection(url)));
        }
        DriverManager.getConnection(url + ";UID=DBA;PWD=sql");
    }
}
