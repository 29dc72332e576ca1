package welredex.ultralite.runtime;

/**
 * SQL descriptor area: one value and one null flag per column or parameter.
 */
public class UlSqlda
{
    public UlValue[] _value;
    public boolean[] _null;

    /**
     * Creates one value per domain, none of them null.
     */
    public void initialize(UlDomain[] domains)
    {
        _value = new UlValue[domains.length];
        _null = new boolean[domains.length];
        for (int i = 0; i < domains.length; i++) {
            _value[i] = domains[i].create();
        }
    }

    public UlSqlda deepCopy(UlDomain[] domains)
    {
        UlSqlda copy = Support._memmgr.allocUlSqlda(domains.length);
        copy.initialize(domains);
        for (int i = 0; i < domains.length; i++) {
            copy._value[i].assign(_value[i], domains[i]);
            copy._null[i] = _null[i];
        }
        return copy;
    }

    /**
     * True for a 1-based column number within the area.
     */
    public boolean checkColumnNumber(int column)
    {
        return column >= 1 && column <= _value.length;
    }
}
