/*
 * Converts between java.sql.Time and the inherited date-time value through LocalDateTime, keeping
 * only the time of day: a time is set on the epoch date and any date part is dropped.
 */
package welredex.ultralite.runtime;

import java.time.LocalDateTime;

/**
 * A time value: a date and time kept on day 0.
 */
public class UlTime extends UlDateTime
{
    public java.sql.Time getTime()
    {
        return java.sql.Time.valueOf(toLocalDateTime().toLocalTime());
    }

    public void javaTimeToDateTime(java.sql.Time time)
    {
        setDateTime(time.toLocalTime().atDate(java.time.LocalDate.EPOCH));
    }

    void setDateTime(LocalDateTime t)
    {
        super.setDateTime(t);
        // floorMod reduces the high part into 0..1439, so whatever date came in is dropped; unlike
        // %, it stays non-negative for dates before day 0.
        _high = Math.floorMod(_high, 1440);
    }

    public String toString()
    {
        return timeText();
    }
}
