/*
 * Tests the JDBC driver: registration with DriverManager when the class loads, which URLs it
 * accepts, and how status codes map to exceptions and warnings.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.junit.jupiter.api.Test;

class JdbcDriverTest
{
    @Test
    void loadingTheDriverRegistersIt() throws Exception
    {
        Class.forName("welredex.ultralite.jdbc.JdbcDriver");
        assertInstanceOf(JdbcDriver.class, DriverManager.getDriver("jdbc:ultralite:Sample"));
    }

    @Test
    void acceptsOnlyUltraliteUrlsWithADatabasePart() throws SQLException
    {
        JdbcDriver driver = new JdbcDriver();
        assertTrue(driver.acceptsURL("jdbc:ultralite:mydb"));
        assertTrue(driver.acceptsURL("jdbc:ultralite:db;UID=a"));
        // Spaces around the colons are accepted.
        assertTrue(driver.acceptsURL(" jdbc : ultralite : db : file : my.udb"));
        // A URL with no database part is refused.
        assertFalse(driver.acceptsURL("jdbc:ultralite:"));
        // The subprotocol is matched case-sensitively.
        assertFalse(driver.acceptsURL("jdbc:ULTRALITE:db"));
        assertFalse(driver.acceptsURL("jdbc:other:db"));
    }

    @Test
    void codesMapToMessageStateAndVendorCode()
    {
        SQLException e = JdbcSupport.createSqlException(-103);
        assertEquals("28000", e.getSQLState());
        assertEquals(-103, e.getErrorCode());
        assertFalse(e.getMessage().isEmpty());
        // Unknown codes and 0 give no exception.
        assertNull(JdbcSupport.createSqlException(-12345));
        assertNull(JdbcSupport.createSqlException(0));

        SQLWarning w = JdbcSupport.createSqlWarning(100);
        assertEquals("02000", w.getSQLState());
        assertEquals(100, w.getErrorCode());
        assertNull(JdbcSupport.createSqlWarning(-12345));
        // Unsupported operations report -749.
        assertEquals(-749, JdbcSupport.unsupported().getErrorCode());
    }
}
