/*
 * Tests parameter setting on a prepared statement built straight from domains, with no SQL. The
 * assertions read the values and null flags in the input descriptor area and cover conversion of
 * each Java type to the parameter's domain, refusal of values that do not fit, of bad indexes and
 * of unset parameters, and long values held in blobs. Parameter numbers are 1-based, while
 * descriptor indexes are 0-based.
 */
package welredex.ultralite.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import welredex.ultralite.runtime.UlBinary;
import welredex.ultralite.runtime.UlBlob;
import welredex.ultralite.runtime.UlChar;
import welredex.ultralite.runtime.UlDate;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlDouble;
import welredex.ultralite.runtime.UlInteger;
import welredex.ultralite.runtime.UlNumeric;
import welredex.ultralite.runtime.UlReal;
import welredex.ultralite.runtime.UlSqlda;
import welredex.ultralite.runtime.UlTime;
import welredex.ultralite.runtime.UlTimestamp;
import welredex.ultralite.runtime.UlValue;

class ParameterTest
{
    private static UlPreparedStatement statement(UlDomain... domains)
    {
        return new UlPreparedStatement(domains);
    }

    private static UlValue value(UlPreparedStatement ps, int i)
    {
        return ps._sqlda_in._value[i - 1];
    }

    private static void assertCode(int code, Executable call)
    {
        assertEquals(code, assertThrows(SQLException.class, call).getErrorCode());
    }

    @Test
    void eachFamilyIsConvertedToTheParameterDomain() throws SQLException
    {
        // The casts in the assertions below show the value class each domain makes.
        UlPreparedStatement ps = statement(UlDomain.alloc(2), UlDomain.alloc(19), UlDomain.alloc(3, 6, 2),
            UlDomain.alloc(5), UlDomain.alloc(4), UlDomain.alloc(9, 10), UlDomain.alloc(11, 4),
            UlDomain.alloc(6), UlDomain.alloc(14), UlDomain.alloc(13), UlDomain.alloc(24), UlDomain.alloc(23));
        ps.setInt(1, -7);
        ps.setString(2, "200");
        // At the domain's two decimals this rounds up to 1234.57, as checked below.
        ps.setBigDecimal(3, new BigDecimal("1234.565"));
        ps.setInt(4, 3);
        ps.setFloat(5, 1.5f);
        // An int set into a character domain is stored as the text 42.
        ps.setInt(6, 42);
        ps.setBytes(7, new byte[] { 1, 2, (byte) 255 });
        // A timestamp set into a date domain keeps only the date, as checked below.
        ps.setTimestamp(8, Timestamp.valueOf("2024-01-31 13:45:10"));
        ps.setString(9, "13:45:10");
        ps.setString(10, "2024-01-31 13:45:10.123456");
        // true is stored as the integer 1.
        ps.setBoolean(11, true);
        ps.setLong(12, Long.MAX_VALUE);
        // setNull after setLong raises the null flag of descriptor index 11, which is checked
        // below.
        ps.setNull(12, Types.BIGINT);

        assertEquals(-7, ((UlInteger) value(ps, 1)).getValue());
        assertEquals(200, ((UlInteger) value(ps, 2)).getValue());
        assertEquals(new BigDecimal("1234.57"), ((UlNumeric) value(ps, 3)).getValue());
        assertEquals(3.0, ((UlDouble) value(ps, 4)).getValue());
        assertEquals(1.5f, ((UlReal) value(ps, 5)).getValue());
        assertEquals("42", ((UlChar) value(ps, 6)).getValue());
        assertArrayEquals(new byte[] { 1, 2, (byte) 255 }, ((UlBinary) value(ps, 7)).getValue());
        assertEquals(Date.valueOf("2024-01-31"), ((UlDate) value(ps, 8)).getDate());
        assertEquals(Time.valueOf("13:45:10"), ((UlTime) value(ps, 9)).getTime());
        assertEquals(Timestamp.valueOf("2024-01-31 13:45:10.123456"), ((UlTimestamp) value(ps, 10)).getTimestamp());
        assertEquals(1, ((UlInteger) value(ps, 11)).getValue());
        assertTrue(ps._sqlda_in._null[11]);
        assertFalse(ps._sqlda_in._null[0]);
    }

    @Test
    void badValuesIndexesAndUnsetParametersAreRefused() throws SQLException
    {
        UlPreparedStatement ps = statement(UlDomain.alloc(19), UlDomain.alloc(9, 3), UlDomain.alloc(3, 4, 2));
        // 300 does not fit this domain, although 200 did in the previous test.
        assertCode(-157, () -> ps.setInt(1, 300));
        assertCode(-157, () -> ps.setString(1, "abc"));
        // Four characters exceed the length 3 of this character domain.
        assertCode(-157, () -> ps.setString(2, "long"));
        // Three integer digits do not fit the domain of precision 4 and scale 2, while 12.345 does
        // below.
        assertCode(-157, () -> ps.setDouble(3, 123.4));
        // Indexes outside 1..3 fail with -159.
        assertCode(-159, () -> ps.setInt(4, 1));
        assertCode(-159, () -> ps.setInt(0, 1));
        // Executing with parameters never set fails with -188.
        assertCode(-188, ps::executeUpdate);

        ps.setNull(1, Types.TINYINT);
        // Setting a value after setNull clears the null flag again.
        ps.setInt(1, 5);
        assertFalse(ps._sqlda_in._null[0]);
        assertEquals(5, ((UlInteger) value(ps, 1)).getValue());
        ps.setString(2, "abc");
        ps.setDouble(3, 12.345);
        // clearParameters returns every parameter to unset, so executing fails with -188 again.
        ps.clearParameters();
        assertCode(-188, ps::executeUpdate);
    }

    @Test
    void longValuesGoIntoTheirBlobsAndColumnsReadBackAsText() throws Exception
    {
        // Both domains make blob values, so text and bytes are stored in their blobs.
        UlPreparedStatement ps = statement(UlDomain.alloc(10), UlDomain.alloc(12));
        ps.setString(1, "héllo wörld");
        ps.setBytes(2, new byte[] { 0, 7, -1 });
        // Non-ASCII characters come back unchanged through the blob's character stream.
        try (Reader reader = ((UlBlob) value(ps, 1)).getCharacterStream(ps)) {
            char[] chars = new char[20];
            assertEquals("héllo wörld", new String(chars, 0, reader.read(chars)));
        }
        assertArrayEquals(new byte[] { 0, 7, -1 }, ((UlBlob) value(ps, 2)).getBytes());

        // The output area is built by hand so that getString has columns to read.
        ps._domains_out = new UlDomain[] { UlDomain.alloc(10), UlDomain.alloc(13) };
        ps._sqlda_out = new UlSqlda();
        ps._sqlda_out.initialize(ps._domains_out);
        ps._sqlda_out._value[0].assign(value(ps, 1), ps._domains_out[0]);
        ((UlTimestamp) ps._sqlda_out._value[1]).javaTimestampToDateTime(Timestamp.valueOf("2024-01-31 13:45:10.5"));
        assertEquals("héllo wörld", ps.getString(1));
        // The timestamp text always shows six fractional digits, so .5 reads as .500000.
        assertEquals("2024-01-31 13:45:10.500000", ps.getString(2));
    }
}
