package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * A value of a domain, made and freed by that domain. Its text form (toString) is what
 * DomainConversion converts from.
 */
public abstract class UlValue
{
    /**
     * Copies a value of the same domain; returns 0.
     */
    public abstract int assign(UlValue from, UlDomain domain);

    /**
     * Returns false when the value does not fit; only numeric values take one.
     */
    public boolean setValue(BigDecimal value)
    {
        return false;
    }

    public void setValue(double value)
    {
        throw new IllegalStateException("not a floating-point value");
    }

    /**
     * Returns a status, 0 or above when the stream was read; -157 for values that take no stream.
     */
    public int setInputStream(InputStream stream, int length)
    {
        return -157;
    }

    public void javaDateToDateTime(java.sql.Date date)
    {
        throw new IllegalStateException("not a date value");
    }

    public abstract String toString();

    /**
     * The bytes of the value: raw for binary values, the UTF-8 text otherwise.
     */
    byte[] getBytes()
    {
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in) throws IOException;

    /**
     * Orders this value against another of the same class.
     */
    abstract int compare(UlValue other, Collation collation);

    static void writeBytes(DataOutput out, byte[] bytes) throws IOException
    {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    static byte[] readBytes(DataInput in) throws IOException
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
