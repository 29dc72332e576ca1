/*
 * Holds a stored row as bytes and reads and writes 4-byte ints in it in either byte order.
 */
package welredex.ultralite.runtime;

/**
 * A row's bytes in the persistent store.
 */
class StoredRow implements java.io.Serializable
{
    byte[] _data;

    StoredRow(int size)
    {
        _data = new byte[size];
    }

    int readInt(int offset, boolean big_endian)
    {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = _data[offset + (big_endian ? i : 3 - i)] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    void write(int offset, int value, boolean big_endian)
    {
        for (int i = 0; i < 4; i++) {
            // Byte i of value, low byte first, goes to offset+3-i big-endian or offset+i
            // little-endian; 0x01020304 big-endian gives 01 02 03 04.
            _data[offset + (big_endian ? 3 - i : i)] = (byte) (value >> (8 * i));
        }
    }
}
