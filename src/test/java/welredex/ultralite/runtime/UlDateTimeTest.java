/*
 * Checks value types. A packed date-time expands to a calendar, and a Timestamp with microseconds
 * round-trips through UlTimestamp. Integer, numeric, char, timestamp and binary values written to
 * one data stream read back and compare equal under the default collation.
 */
package welredex.ultralite.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class UlDateTimeTest
{
    @Test
    void packedDateTimesDecodeAndTimestampsRoundTrip()
    {
        UlDateTime initial = new UlDateTime(999218880, 0);
        initial.expand();
        Calendar c = initial.dateTimeToJavaCalendar();
        assertEquals(1900, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        // Summing hour, minute and second checks all three are zero; the date asserted is 1
        // January 1900.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND));

        // A leap day with six fractional digits tests that the date and the microseconds both
        // survive.
        Timestamp ts = Timestamp.valueOf("2024-02-29 23:59:58.123456");
        UlTimestamp value = new UlTimestamp();
        value.javaTimestampToDateTime(ts);
        assertEquals(ts, value.getTimestamp());
    }

    @Test
    void valuesWriteReadAndCompare() throws Exception
    {
        UlDomain domain = UlDomain.alloc(1);
        UlInteger small = (UlInteger) domain.create();
        small.setValue(-5);
        UlNumeric numeric = new UlNumeric(4);
        numeric.setValue(new BigDecimal("12.50"));
        UlChar text = new UlChar(10);
        text.setChars("abc");
        // A fresh timestamp and a fresh binary are included, so untouched values must round-trip
        // too.
        UlValue[] values = { small, numeric, text, new UlTimestamp(), new UlBinary() };

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (UlValue v : values) {
            v.write(new DataOutputStream(bytes));
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Each copy is read in the same order and with the same type and size as the value written
        // at that index.
        UlValue[] copies = { domain.create(), new UlNumeric(4), new UlChar(10), new UlTimestamp(), new UlBinary() };
        for (int i = 0; i < values.length; i++) {
            copies[i].read(in);
            assertEquals(0, copies[i].compare(values[i], CollationDefault.getCollation()));
        }
        UlInteger big = (UlInteger) domain.create();
        big.setValue(3);
        // Integers compare with a null collation, and -5 sorts before 3.
        assertTrue(small.compare(big, null) < 0);
    }
}
