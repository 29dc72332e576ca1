package welredex.ultralite.runtime;

/**
 * A timestamp value.
 */
public class UlTimestamp extends UlValue
{
    public void javaTimestampToDateTime(java.sql.Timestamp timestamp) { throw new UnsupportedOperationException(); }
}
