/*
 * Tests how sample databases are opened and kept: by JDBC URL or properties through DriverManager,
 * directly on a SampleDatabase object, as separate file stores, and under a connection limit. It
 * also checks the default store file name. Further tests check that committed rows and the last
 * download time survive reopening. Uncommitted rows must not survive a copy of an open store,
 * completed or close, and drop must need a closed store. Files written with the global scrambling
 * default or with a key must not hold row text as plain bytes. Each test writes only under its
 * temporary directory and counts rows with a runtime cursor rather than SQL.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sample.SampleDatabase;
import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDatabase;

/**
 * Opening, persisting, reopening, closing and dropping databases.
 */
class StorageTest
{
    @TempDir
    Path dir;

    /**
     * Builds paths under the per-test temporary directory, so store files never clash between
     * tests.
     */
    private String file(String name)
    {
        return new File(dir.toFile(), name).getPath();
    }

    private static Properties props(String... pairs)
    {
        // Takes alternating keys and values; an odd count fails at pairs[i + 1].
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    private static JdbcDatabase database(Connection c)
    {
        // Reads the connection's _database field, which these tests cast to JdbcDatabase.
        return (JdbcDatabase) ((JdbcConnection) c)._database;
    }

    private static long customers(Connection c)
    {
        // Counts customer rows with a runtime cursor on a fresh statement, without SQL.
        UlStatement stmt = ((JdbcConnection) c).dummyStmtAlloc();
        return new UlCursor(stmt, null).countAll(SampleDatabase.CUSTOMER);
    }

    @Test
    void connectByUrlAndProperties() throws Exception
    {
        // Loading the driver class registers it with DriverManager before getConnection is called.
        Class.forName("welredex.ultralite.jdbc.JdbcDriver");
        // The URL names the database class and the persist mode; user and password can follow
        // after semicolons.
        Connection mem = DriverManager.getConnection("jdbc:ultralite:sample.SampleDatabase:none;UID=DBA;PWD=sql");
        // An in-memory database has no store name.
        assertNull(database(mem).getStoreName());
        Connection same = DriverManager.getConnection("jdbc:ultralite:sample.SampleDatabase:none");
        // A second in-memory URL for the same class gives a connection on the same database
        // object.
        assertSame(database(mem), database(same));
        database(mem).close();

        String path = file("url.udb");
        Connection f = DriverManager.getConnection("jdbc:ultralite:sample.SampleDatabase:file:" + path);
        // The store name is the absolute form of the path given in the URL.
        assertEquals(new File(path).getAbsolutePath(), database(f).getStoreName());
        StatementTest.insertCustomer(f, 1, "Ann", null);
        f.commit();
        database(f).close();
        // The same store can be named with a bare URL plus properties; the row committed through
        // the URL connection is found.
        Connection p = DriverManager.getConnection("jdbc:ultralite:",
            props("database", "sample.SampleDatabase", "persist", "file", "persistfile", path, "user", "DBA", "password", "sql"));
        assertEquals(1, customers(p));
        database(p).close();
    }

    @Test
    void twoFileStoresOfOneClassKeepTheirOwnRows() throws Exception
    {
        Class.forName("welredex.ultralite.jdbc.JdbcDriver");
        String url = "jdbc:ultralite:sample.SampleDatabase:file:";
        Connection a = DriverManager.getConnection(url + file("a.udb"));
        StatementTest.insertCustomer(a, 50, "Lena", null);
        a.commit();
        Connection b = DriverManager.getConnection(url + file("b.udb"));
        StatementTest.insertCustomer(b, 51, "Mats", null);
        StatementTest.insertCustomer(b, 52, "Nils", null);
        b.commit();
        // Each file is its own store: a sees only Lena, and b sees both of its rows.
        assertEquals(1, customers(a));
        assertEquals(2, customers(b));
        database(a).close();
        // Reopening a.udb after closing it finds Lena's row, unaffected by b.
        Connection again = DriverManager.getConnection(url + file("a.udb"));
        assertEquals(1, customers(again));
        database(again).close();
        database(b).close();
    }

    @Test
    void connectToADatabaseObjectUpToFourteenConnections() throws SQLException
    {
        SampleDatabase db = new SampleDatabase();
        Connection first = db.connect(props("persist", "none"));
        assertFalse(first.isClosed());
        // JdbcSupport.getConnection returns a connection for the database object.
        assertNotNull(JdbcSupport.getConnection(db));
        // Twelve more connections on top of the first; the next getConnection is refused with
        // -102.
        for (int i = 2; i < 14; i++) {
            db.getConnection();
        }
        assertEquals(-102, assertThrows(SQLException.class, db::getConnection).getErrorCode());
        first.close();
        // A closed connection refuses commit with -99, the same code closed statements give in
        // StatementTest.
        assertEquals(-99, assertThrows(SQLException.class, first::commit).getErrorCode());
        db.close();
    }

    @Test
    void defaultFileStoreIsNamedAfterTheClass() throws SQLException
    {
        SampleDatabase db = new SampleDatabase();
        // connect without properties uses a file store whose file name ends with the class name.
        db.connect();
        assertTrue(db.getStoreName().endsWith("SampleDatabase.udb"));
        db.close();
        // drop works after close and removes the store file.
        db.drop();
        assertFalse(new File(db.getStoreName()).exists());
    }

    @Test
    void lastDownloadTimeAndRowsSurviveReopen() throws SQLException
    {
        String path = file("gpd.udb");
        SampleDatabase db = new SampleDatabase();
        // persistfile alone is enough for a file store; reopening finds the committed row.
        JdbcConnection c = (JdbcConnection) db.connect(props("persistfile", path));
        StatementTest.insertCustomer(c, 1, "Ann", null);
        c.commit();
        // The reset value is written to the store and read back after reopening, where its year
        // and month are checked.
        c.resetLastDownloadTime(0);
        db.close();
        db = new SampleDatabase();
        c = (JdbcConnection) db.connect(props("persistfile", path));
        Calendar cal = Calendar.getInstance();
        cal.setTime(c.getLastDownloadTimeDate(0));
        assertEquals(1900, cal.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
        assertEquals(1, customers(c));
        db.close();
    }

    @Test
    void storeLeftOpenComesBackWithoutUncommittedRows() throws Exception
    {
        String path = file("open.udb");
        SampleDatabase db = new SampleDatabase();
        Connection a = db.connect(props("persistfile", path));
        // b is a second connection on the same database, with its own transaction.
        Connection b = (Connection) db.getConnection();
        StatementTest.insertCustomer(a, 1, "Ann", "a@x");
        a.commit();
        StatementTest.insertCustomer(b, 2, "Bob", "b@x");
        // This commits a's transaction only; b's insert of Bob stays uncommitted.
        a.commit();
        // Copying the file while the database is still open gives a store that was never closed.
        Files.copy(Path.of(path), Path.of(file("copy.udb")));
        db.close();
        SampleDatabase copy = new SampleDatabase();
        Connection c = copy.connect(props("persistfile", file("copy.udb")));
        // Opening the copy keeps Ann and drops Bob, whose insert was not committed.
        assertEquals(1, customers(c));
        // Close does not commit: this uncommitted Bob is gone again when the copy is reopened.
        StatementTest.insertCustomer(c, 2, "Bob", "b@x");
        copy.close();
        copy = new SampleDatabase();
        assertEquals(1, customers(copy.connect(props("persistfile", file("copy.udb")))));
        copy.close();
    }

    @Test
    void completedUndoesUncommittedRows() throws Exception
    {
        String path = file("done.udb");
        SampleDatabase db = new SampleDatabase();
        Connection c = db.connect(props("persistfile", path));
        StatementTest.insertCustomer(c, 1, "Ann", null);
        c.commit();
        StatementTest.insertCustomer(c, 2, "Bob", null);
        // completed ends the database without committing, so only Ann is there after reopening.
        db.completed();
        db = new SampleDatabase();
        assertEquals(1, customers(db.connect(props("persistfile", path))));
        db.close();
    }

    @Test
    void closeAndDrop() throws SQLException
    {
        String path = file("drop.udb");
        SampleDatabase db = new SampleDatabase();
        db.connect(props("persistfile", path));
        // Dropping while a connection is open is refused with -651; dropping a path with no file
        // gives -83.
        assertEquals(-651, assertThrows(SQLException.class, db::drop).getErrorCode());
        assertEquals(-83, assertThrows(SQLException.class, () -> JdbcDatabase.drop(file("none.udb"))).getErrorCode());
        db.close();
        db.drop();
        assertFalse(new File(path).exists());
        db = new SampleDatabase();
        db.connect(props("persistfile", path));
        db.close();
        // The static drop removes a closed store given only its path.
        JdbcDatabase.drop(path);
        assertFalse(new File(path).exists());
    }

    @Test
    void obfuscatedStoreIsNotPlainAndReopens() throws Exception
    {
        String path = file("obf.udb");
        // The setting is process-wide, so the finally block switches it back for the tests that
        // follow.
        UlDatabase.setDefaultObfuscation(true);
        try {
            SampleDatabase db = new SampleDatabase();
            Connection c = db.connect(props("persistfile", path));
            StatementTest.insertCustomer(c, 1, "PLAINNAME", null);
            c.commit();
            db.close();
            // ISO-8859-1 maps each byte to one char, so this searches the raw file bytes for the
            // name.
            assertFalse(new String(Files.readAllBytes(Path.of(path)), "ISO-8859-1").contains("PLAINNAME"));
            db = new SampleDatabase();
            assertEquals(1, customers(db.connect(props("persistfile", path))));
            db.close();
        } finally {
            UlDatabase.setDefaultObfuscation(false);
        }
    }

    @Test
    void encryptedStoreNeedsItsKey() throws Exception
    {
        String path = file("enc.udb");
        Properties keyed = props("persist", "file", "persistfile", path, "key", "secret");
        // Given properties, the constructor already reads the store: a missing or wrong key fails
        // there with -840, before any connect.
        SampleDatabase db = new SampleDatabase(keyed);
        Connection c = db.connect(keyed);
        StatementTest.insertCustomer(c, 1, "PLAINNAME", null);
        c.commit();
        db.close();
        assertFalse(new String(Files.readAllBytes(Path.of(path)), "ISO-8859-1").contains("PLAINNAME"));
        assertEquals(-840, assertThrows(SQLException.class,
            () -> new SampleDatabase(props("persist", "file", "persistfile", path))).getErrorCode());
        assertEquals(-840, assertThrows(SQLException.class,
            () -> new SampleDatabase(props("persist", "file", "persistfile", path, "key", "wrong"))).getErrorCode());
        db = new SampleDatabase(keyed);
        assertEquals(1, customers(db.connect(keyed)));
        // After the key is changed, the constructor needs "other"; connect still gets the old key
        // in its properties and succeeds, so here only the constructor's key is checked.
        db.changeEncryptionKey("other");
        db.close();
        db = new SampleDatabase(props("persist", "file", "persistfile", path, "key", "other"));
        assertEquals(1, customers(db.connect(keyed)));
        db.close();
    }
}
