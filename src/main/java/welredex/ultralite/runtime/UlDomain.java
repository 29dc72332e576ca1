/*
 * Describes column value types: each domain reports its width, its largest stored form, a
 * character count and some flags, and it creates and frees its values through the shared
 * Support._memmgr. alloc maps an integer type code to a domain. Fixed-width codes return one
 * shared static instance, while binary, string and numeric codes build a new instance from the
 * size argument (and the scale, for numeric). An unknown code yields null. deepCopy goes back
 * through alloc with domain(), size() and scale(), so a shared domain copies to itself.
 */
package welredex.ultralite.runtime;

public abstract class UlDomain
{
    /**
     * Usually the code passed to alloc, but code 28 builds a binary domain that stores 11, so
     * domain() can differ from the requested code.
     */
    protected byte _domain_type;

    /**
     * Width held as a byte. The numeric, string, double and real domains override size() instead
     * of reading this.
     */
    private byte _size;

    public UlDomain(byte ulDomain, byte size) {
        _domain_type = ulDomain;
        _size = size;
    }

    public UlDomain(byte ulDomain) {
        this(ulDomain, (byte) 0);
    }

    public static UlDomain alloc(int type) {
        return UlDomain.alloc(type, 0, 0);
    }

    public static UlDomain alloc(int type, int size) {
        return UlDomain.alloc(type, size, 0);
    }

    /**
     * Size is ignored for codes that return a shared domain, and scale is used only by codes 3 and
     * 27, which keep the given code as their domain.
     */
    public static UlDomain alloc(int type, int size, int scale) {
        UlDomain p = null;
        switch (type) {
        case 11:
        case 28:
            // A size of 0 makes the string-based domains fall back to 2048 in DomainString.
            p = new UlDomain.Domain_BINARY(size);
            break;
        case 12:
            p = new UlDomain.Domain_LONGBINARY(size);
            break;
        case 24:
            // These cases return the same static instance on every call, so the size and scale
            // arguments have no effect.
            p = UlDomain.dom_bit;
            break;
        case 6:
            p = UlDomain.dom_date;
            break;
        case 14:
            p = UlDomain.dom_time;
            break;
        case 13:
            p = UlDomain.dom_timestamp;
            break;
        case 5:
            p = UlDomain.dom_double;
            break;
        case 4:
            p = UlDomain.dom_real;
            break;
        case 7:
            p = new UlDomain.Domain_STRING(size);
            break;
        case 8:
            p = new UlDomain.Domain_FIXCHAR(size);
            break;
        case 9:
            p = new UlDomain.Domain_VARCHAR(size);
            break;
        case 10:
            p = new UlDomain.Domain_LONGVARCHAR(size);
            break;
        case 3:
        case 27:
            p = new UlDomain.Domain_NUMERIC(type, size, scale);
            break;
        case 22:
            p = UlDomain.dom_short;
            break;
        case 21:
            p = UlDomain.dom_long;
            break;
        case 23:
            p = UlDomain.dom_big;
            break;
        case 1:
            p = UlDomain.dom_s_short;
            break;
        case 19:
            p = UlDomain.dom_tiny;
            break;
        case 2:
            p = UlDomain.dom_s_long;
            break;
        case 20:
            p = UlDomain.dom_s_big;
            break;
        case 30:
            p = UlDomain.dom_record_id;
            break;
        }

        return p;
    }

    public abstract UlValue create();

    public abstract void destroy(UlValue value);

    public void complete() {
    }

    public UlDomain deepCopy() {
        return UlDomain.alloc(_domain_type, size(), scale());
    }

    public byte domain() {
        return _domain_type;
    }

    /**
     * The base form narrows size() to a short; the numeric domain also packs in its scale.
     */
    public short getSynchInfo() {
        return (short) size();
    }

    boolean isBlob() {
        return false;
    }

    public abstract int maxStoredSize();

    public int scale() {
        return 0;
    }

    public boolean signed() {
        return false;
    }

    public int size() {
        return _size;
    }

    public boolean isVariableLength() {
        return false;
    }

    public boolean storeValueInPrefix() {
        return false;
    }

    /**
     * -1 marks a domain with no character count. The integer, numeric and string families override
     * it, while date, time, timestamp, double and real keep -1.
     */
    public int charCount() {
        return -1;
    }

    // ******** Specific domain definitions ********

    private static class DomainInteger extends UlDomain
    {
        public DomainInteger(byte ulDomain, byte size) {
            super(ulDomain, size);
        }

        /**
         * create and destroy work as a pair through the shared allocator. destroy casts to
         * UlInteger, so passing it a value created by a different domain kind raises
         * ClassCastException.
         */
        public UlValue create() {
            return Support._memmgr.allocUlInteger(this);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlInteger((UlInteger) value);
        }

        /**
         * Ceiling of 8*size/7, i.e. the number of 7-bit groups that hold size*8 bits: 4 bytes give
         * 38/7 = 5, 8 bytes give 70/7 = 10, and 1 byte gives 14/7 = 2.
         */
        public int maxStoredSize() {
            return (8 * size() + 6) / 7;
        }

    }

    private static class DomainSignedInteger extends UlDomain.DomainInteger
    {
        public DomainSignedInteger(byte ulDomain, byte size) {
            super(ulDomain, size);
        }

        public boolean signed() {
            return true;
        }

    }

    private static class DomainUnsignedInteger extends UlDomain.DomainInteger
    {
        public DomainUnsignedInteger(byte ulDomain, byte size) {
            super(ulDomain, size);
        }

        public boolean signed() {
            return false;
        }

    }

    private static class Domain_S_BIG extends UlDomain.DomainSignedInteger
    {
        public Domain_S_BIG() {
            super((byte) 20, (byte) 8);
        }

        /**
         * charCount is the widest decimal text the type can hold: a signed 8-byte minimum has 19
         * digits plus a sign, 20 in all.
         */
        public int charCount() {
            return 20;
        }

    }

    private static class Domain_S_LONG extends UlDomain.DomainSignedInteger
    {
        public Domain_S_LONG() {
            super((byte) 2, (byte) 4);
        }

        public int charCount() {
            // Signed 4-byte minimum: 10 digits plus a sign.
            return 11;
        }

    }

    private static class Domain_S_SHORT extends UlDomain.DomainSignedInteger
    {
        public Domain_S_SHORT() {
            super((byte) 1, (byte) 2);
        }

        public int charCount() {
            return 6;
        }

    }

    private static class Domain_BIG extends UlDomain.DomainUnsignedInteger
    {
        public Domain_BIG() {
            super((byte) 23, (byte) 8);
        }

        public int charCount() {
            // The unsigned 8-byte maximum has 20 digits, with no sign.
            return 20;
        }

    }

    private static class Domain_LONG extends UlDomain.DomainUnsignedInteger
    {
        public Domain_LONG() {
            super((byte) 21, (byte) 4);
        }

        public int charCount() {
            // The unsigned 4-byte maximum 4294967295 has 10 digits.
            return 10;
        }

    }

    private static class Domain_RECORD_ID extends UlDomain.DomainUnsignedInteger
    {
        public Domain_RECORD_ID() {
            super((byte) 30, (byte) 4);
        }

        public int charCount() {
            return 10;
        }
    }

    private static class Domain_SHORT extends UlDomain.DomainUnsignedInteger
    {
        public Domain_SHORT() {
            super((byte) 22, (byte) 2);
        }

        public int charCount() {
            return 5;
        }

    }

    private static class Domain_TINY extends UlDomain.DomainUnsignedInteger
    {
        public Domain_TINY() {
            super((byte) 19, (byte) 1);
        }

        public int charCount() {
            return 3;
        }
    }

    private static class Domain_BIT extends UlDomain.DomainUnsignedInteger
    {
        public Domain_BIT() {
            super((byte) 24, (byte) 1);
        }

        /**
         * The only domain that answers true here.
         */
        public boolean storeValueInPrefix() {
            return true;
        }

        public int charCount() {
            return 1;
        }
    }

    private static class Domain_NUMERIC extends UlDomain
    {
        /**
         * These fields replace the base width: the one-argument super call leaves the base size at
         * 0, and size() returns this field, which can exceed a byte.
         */
        private int _size;
        private int _scale;

        public Domain_NUMERIC(int type, int size, int scale) {
            super((byte) type);

            _size = size;
            _scale = scale;
        }

        public UlValue create() {
            // With size 30, needed is 30/2 + 1 = 16.
            int needed = _size / 2 + 1;
            return Support._memmgr.allocUlNumeric(needed);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlNumeric(value);
        }

        public short getSynchInfo() {
            // Scale goes in the high byte and size in the low byte: scale 6 with size 30 gives
            // 6*256 + 30 = 1566. Size must stay below 256 for the two fields to stay apart.
            return (short) (_scale << 8 | _size);
        }

        public int size() {
            return _size;
        }

        public int scale() {
            return _scale;
        }

        public int charCount() {
            // Size 30 with scale 6: 31 characters, plus one because the scale is positive, giving
            // 32.
            int characters = _size + 1;
            if (_scale > 0) {
                characters++; // bargain on an additional digit for this
            }
            return characters;
        }

        public int maxStoredSize() {
            // Size 30 gives 39.
            return _size + 9;
        }

        public boolean isVariableLength() {
            return true; // depends on the size
        }
    }

    private static class Domain_DATE extends UlDomain
    {
        public Domain_DATE() {
            // Width and stored size follow dom_long: 4 and 5.
            super((byte) 6, (byte) UlDomain.dom_long.size());
        }

        public UlValue create() {
            return Support._memmgr.allocUlDate();
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlDate(value);
        }

        public int maxStoredSize() {
            return UlDomain.dom_long.maxStoredSize();
        }

    }

    private static class Domain_TIME extends UlDomain
    {
        public Domain_TIME() {
            // Twice dom_long's width, 8, and twice its stored size, 10. The two-argument
            // constructor lets Domain_TIMESTAMP reuse these with its own code.
            super((byte) 14, (byte) (2 * UlDomain.dom_long.size()));
        }

        public Domain_TIME(byte type, byte size) {
            super(type, size);
        }

        public UlValue create() {
            return Support._memmgr.allocUlTime();
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlTime(value);
        }

        public int maxStoredSize() {
            return 2 * UlDomain.dom_long.maxStoredSize();
        }

    }

    private static class Domain_TIMESTAMP extends UlDomain.Domain_TIME
    {
        public Domain_TIMESTAMP() {
            super((byte) 13, (byte) (2 * UlDomain.dom_long.size()));
        }

        /**
         * Only the allocator differs from Domain_TIME; the stored size of 10 is inherited.
         */
        public UlValue create() {
            return Support._memmgr.allocUlTimestamp();
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlTimestamp(value);
        }

    }

    private static class DomainString extends UlDomain
    {
        protected int _strSize;

        public DomainString(byte domain, int strSize) {
            super(domain);
            // An empty size defaults to 2048, and code 10 (Domain_LONGVARCHAR) always gets 2048
            // whatever size was asked for.
            if (strSize == 0 || domain == 10) {
                strSize = 2048;
            }
            _strSize = strSize;
        }

        public UlValue create() {
            return Support._memmgr.allocUlChar(_strSize);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlChar((UlChar) value);
        }

        public int size() {
            return _strSize;
        }

        public int charCount() {
            return _strSize;
        }

        public int maxStoredSize() {
            // Three bytes per character plus one: a 100-character column allows 301.
            return _strSize * 3 + 1;
        }

        public boolean isVariableLength() {
            return true;
        }
    }

    private static class Domain_FIXCHAR extends UlDomain.DomainString
    {
        public Domain_FIXCHAR(int strSize) {
            super((byte) 8, strSize);
        }
    }

    private static class Domain_VARCHAR extends UlDomain.DomainString
    {
        public Domain_VARCHAR(int strSize) {
            super((byte) 9, strSize);
        }

    }

    private static class Domain_LONGVARCHAR extends UlDomain.DomainString
    {
        public Domain_LONGVARCHAR(int strSize) {
            super((byte) 10, strSize);
        }

        /**
         * Creates a blob value, reports a fixed 4-byte stored size and is not variable length,
         * unlike the other string domains.
         */
        public UlValue create() {
            return Support._memmgr.allocUlBlobVarChar(_strSize);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlBlobVarChar((UlBlob.VarChar) value);
        }

        boolean isBlob() {
            return true;
        }

        public boolean isVariableLength() {
            return false;
        }

        public int maxStoredSize() {
            return 4;
        }

    }

    private static class Domain_STRING extends UlDomain.DomainString
    {
        public Domain_STRING(int strSize) {
            super((byte) 7, strSize);
        }

    }

    private static class Domain_BINARY extends UlDomain.DomainString
    {
        public Domain_BINARY(int strSize) {
            super((byte) 11, strSize);
        }

        public UlValue create() {
            return Support._memmgr.allocUlBinary(_strSize);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlBinary((UlBinary) value);
        }

        public int maxStoredSize() {
            // Stores at most _strSize bytes and reports half that as charCount: a size of 10 gives
            // 5.
            return _strSize;
        }

        public int charCount() {
            return _strSize / 2;
        }

    }

    private static class Domain_LONGBINARY extends UlDomain.DomainString
    {
        public Domain_LONGBINARY(int strSize) {
            super((byte) 12, strSize);
        }

        public UlValue create() {
            // Code 12 is not 10, so only a size of 0 becomes 2048 here. Like long varchar, it
            // reports a fixed 4-byte stored size.
            return Support._memmgr.allocUlBlobBinary(_strSize);
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlBlobBinary((UlBlob.Binary) value);
        }

        public int maxStoredSize() {
            return 4;
        }

        boolean isBlob() {
            return true;
        }

        public boolean isVariableLength() {
            return false;
        }

    }

    private static class Domain_DOUBLE extends UlDomain
    {
        public Domain_DOUBLE() {
            super((byte) 5, (byte) 8);
        }

        public Domain_DOUBLE(byte type, byte size) {
            super(type, size);
        }

        /**
         * Ignores the width passed to the two-argument constructor and always returns 8.
         */
        public int size() {
            return 8;
        }

        public UlValue create() {
            return Support._memmgr.allocUlDouble();
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlDouble(value);
        }

        public int maxStoredSize() {
            return 8;
        }

    }

    private static class Domain_REAL extends UlDomain
    {
        public Domain_REAL() {
            super((byte) 4, (byte) 4);
        }

        public Domain_REAL(byte type, byte size) {
            super(type, size);
        }

        /**
         * Ignores the width passed to the two-argument constructor and always returns 4.
         */
        public int size() {
            return 4;
        }

        public UlValue create() {
            return Support._memmgr.allocUlReal();
        }

        public void destroy(UlValue value) {
            Support._memmgr.freeUlReal(value);
        }

        public int maxStoredSize() {
            return 4;
        }

    }

    /**
     * Shared instances that alloc returns for the fixed-width codes.
     */
    protected static Domain_S_SHORT dom_s_short = new Domain_S_SHORT();

    protected static Domain_S_LONG dom_s_long = new Domain_S_LONG();

    protected static Domain_S_BIG dom_s_big = new Domain_S_BIG();

    protected static Domain_BIG dom_big = new Domain_BIG();

    protected static Domain_SHORT dom_short = new Domain_SHORT();

    protected static Domain_LONG dom_long = new Domain_LONG();

    protected static Domain_RECORD_ID dom_record_id = new Domain_RECORD_ID();

    protected static Domain_TINY dom_tiny = new Domain_TINY();

    protected static Domain_BIT dom_bit = new Domain_BIT();

    protected static Domain_NUMERIC dom_numeric = new Domain_NUMERIC(3, 30, 6);

    /**
     * Static fields initialize in declaration order. dom_long is declared above this line, so it
     * already exists when the date, time and timestamp constructors read its size; moving it below
     * them would leave it null at that point.
     */
    protected static Domain_DATE dom_date = new Domain_DATE();

    protected static Domain_TIME dom_time = new Domain_TIME();

    protected static Domain_TIMESTAMP dom_timestamp = new Domain_TIMESTAMP();

    protected static Domain_DOUBLE dom_double = new Domain_DOUBLE();

    protected static Domain_REAL dom_real = new Domain_REAL();

}
