/*
 * Holds an exact decimal that its byte size limits to 2 * size - 1 significant digits. setValue
 * refuses values with too many digits, and write and read round-trip the value through
 * BigDecimal's string form.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * An exact decimal value. Its size in bytes holds 2 * size - 1 digits.
 */
public class UlNumeric extends UlValue
{
    private final int _size;
    BigDecimal _value = BigDecimal.ZERO;

    UlNumeric(int size)
    {
        _size = size;
    }

    public BigDecimal getValue()
    {
        return _value;
    }

    public boolean setValue(BigDecimal value)
    {
        // With size 3, five digits fit, so 123.456 (precision 6) is refused and the old value
        // stays.
        if (value.precision() > 2 * _size - 1) {
            return false;
        }
        _value = value;
        return true;
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _value = ((UlNumeric) from)._value;
        return 0;
    }

    public String toString()
    {
        return _value.toPlainString();
    }

    void write(DataOutput out) throws IOException
    {
        out.writeUTF(_value.toString());
    }

    void read(DataInput in) throws IOException
    {
        _value = new BigDecimal(in.readUTF());
    }

    int compare(UlValue other, Collation collation)
    {
        // compareTo ignores scale, so 1.0 and 1.00 compare equal.
        return _value.compareTo(((UlNumeric) other)._value);
    }
}
