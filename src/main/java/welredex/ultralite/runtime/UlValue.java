package welredex.ultralite.runtime;

import java.io.InputStream;
import java.math.BigDecimal;

/**
 * A value of a domain, made and freed by that domain.
 */
public abstract class UlValue
{
    public int assign(UlValue from, UlDomain domain)
    {
        throw new UnsupportedOperationException();
    }

    public boolean setValue(BigDecimal value)
    {
        throw new UnsupportedOperationException();
    }

    public void setValue(double value)
    {
        throw new UnsupportedOperationException();
    }

    public int setInputStream(InputStream stream, int length)
    {
        throw new UnsupportedOperationException();
    }

    public void javaDateToDateTime(java.sql.Date date)
    {
        throw new UnsupportedOperationException();
    }
}
