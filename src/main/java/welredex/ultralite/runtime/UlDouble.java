/*
 * Holds a double and carries it through assignment, text, serialization and ordering.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A double-precision floating-point value.
 */
public class UlDouble extends UlValue
{
    private double _value;

    public void setValue(double value)
    {
        _value = value;
    }

    public double getValue()
    {
        return _value;
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _value = ((UlDouble) from)._value;
        return 0;
    }

    public String toString()
    {
        return Double.toString(_value);
    }

    void write(DataOutput out) throws IOException
    {
        // Eight bytes, big-endian IEEE 754, which read restores with readDouble.
        out.writeDouble(_value);
    }

    void read(DataInput in) throws IOException
    {
        _value = in.readDouble();
    }

    int compare(UlValue other, Collation collation)
    {
        // Double.compare puts NaN above positive infinity and -0.0 below 0.0, keeping the order
        // total where < would not.
        return Double.compare(_value, ((UlDouble) other)._value);
    }
}
