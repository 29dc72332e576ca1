package welredex.ultralite.runtime;

/**
 * A time value.
 */
public class UlTime extends UlValue
{
    public void javaTimeToDateTime(java.sql.Time time) { throw new UnsupportedOperationException(); }
}
