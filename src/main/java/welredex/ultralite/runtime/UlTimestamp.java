/*
 * Converts between java.sql.Timestamp and the inherited date-time value, through LocalDateTime in
 * both directions.
 */
package welredex.ultralite.runtime;

/**
 * A timestamp value, to the microsecond.
 */
public class UlTimestamp extends UlDateTime
{
    public java.sql.Timestamp getTimestamp()
    {
        return java.sql.Timestamp.valueOf(toLocalDateTime());
    }

    public void javaTimestampToDateTime(java.sql.Timestamp timestamp)
    {
        setDateTime(timestamp.toLocalDateTime());
    }
}
