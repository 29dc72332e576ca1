package welredex.ultralite.runtime;

/**
 * Converts values between domains.
 */
public class DomainConversion
{
    /**
     * Returns 0, or a negative error code.
     */
    public static int convert(UlSqlStmt stmt, UlDomain to_domain, UlDomain from_domain, UlValue to_value, UlValue from_value)
    {
        throw new UnsupportedOperationException();
    }
}
