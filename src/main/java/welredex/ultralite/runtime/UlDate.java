/*
 * Keeps a date by forcing the time to midnight on every set, so it converts to and from
 * java.sql.Date and prints only the date.
 */
package welredex.ultralite.runtime;

import java.time.LocalDateTime;

/**
 * A date value: a date and time kept at midnight.
 */
public class UlDate extends UlDateTime
{
    public java.sql.Date getDate()
    {
        return java.sql.Date.valueOf(toLocalDateTime().toLocalDate());
    }

    public void javaDateToDateTime(java.sql.Date date)
    {
        setDateTime(date.toLocalDate().atStartOfDay());
    }

    void setDateTime(LocalDateTime t)
    {
        super.setDateTime(t.toLocalDate().atStartOfDay());
    }

    public String toString()
    {
        return dateText();
    }
}
