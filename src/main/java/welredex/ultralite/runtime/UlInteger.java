/*
 * Holds an integer column value in a long, and uses its domain's byte size and signedness to
 * decide how to print, serialize and compare it. write emits only the domain's width, and read
 * widens it back, zero-extending unsigned sizes so the long holds the unsigned magnitude; 8-byte
 * values travel as raw bit patterns.
 */
package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An integer value of any size; its domain tells the size and whether it is signed. Unsigned
 * 8-byte values keep their bit pattern in the long.
 */
public class UlInteger extends UlValue
{
    private final UlDomain _domain;
    private long _value;

    UlInteger(UlDomain domain)
    {
        _domain = domain;
    }

    public void setValue(long value)
    {
        _value = value;
    }

    public long getValue()
    {
        return _value;
    }

    public void destroy()
    {
        Support._memmgr.freeUlInteger(this);
    }

    public int assign(UlValue from, UlDomain domain)
    {
        // The source must be a UlInteger; the domain argument is not consulted.
        _value = ((UlInteger) from)._value;
        return 0;
    }

    public String toString()
    {
        // An unsigned 8-byte -1 bit pattern prints as 18446744073709551615.
        return _domain.signed() ? Long.toString(_value) : Long.toUnsignedString(_value);
    }

    void write(DataOutput out) throws IOException
    {
        switch (_domain.size()) {
        case 1:
            // Only the low bits are written, so the value must already fit the domain's size.
            out.writeByte((int) _value);
            break;
        case 2:
            out.writeShort((int) _value);
            break;
        case 4:
            out.writeInt((int) _value);
            break;
        default:
            out.writeLong(_value);
        }
    }

    void read(DataInput in) throws IOException
    {
        boolean signed = _domain.signed();
        switch (_domain.size()) {
        case 1:
            _value = signed ? in.readByte() : in.readUnsignedByte();
            break;
        case 2:
            _value = signed ? in.readShort() : in.readUnsignedShort();
            break;
        case 4:
            // The mask keeps an unsigned 0xFFFFFFFF as 4294967295 instead of -1.
            _value = signed ? in.readInt() : in.readInt() & 0xffffffffL;
            break;
        default:
            _value = in.readLong();
        }
    }

    int compare(UlValue other, Collation collation)
    {
        long value = ((UlInteger) other)._value;
        // Unsigned comparison makes values with the top bit set sort above smaller ones.
        return _domain.signed() ? Long.compare(_value, value) : Long.compareUnsigned(_value, value);
    }
}
