/*
 * Holds a single-precision value that is written and read as four bytes.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A single-precision floating-point value.
 */
public class UlReal extends UlValue
{
    private float _value;

    public void setValue(double value)
    {
        // Narrowing keeps the nearest float, so a double such as 0.1 loses precision.
        _value = (float) value;
    }

    public float getValue()
    {
        return _value;
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _value = ((UlReal) from)._value;
        return 0;
    }

    public String toString()
    {
        return Float.toString(_value);
    }

    void write(DataOutput out) throws IOException
    {
        out.writeFloat(_value);
    }

    void read(DataInput in) throws IOException
    {
        _value = in.readFloat();
    }

    int compare(UlValue other, Collation collation)
    {
        // Float.compare gives a total order: NaN sorts above every number, and -0.0 below 0.0.
        return Float.compare(_value, ((UlReal) other)._value);
    }
}
