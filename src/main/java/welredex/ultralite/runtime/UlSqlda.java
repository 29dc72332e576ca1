package welredex.ultralite.runtime;

/**
 * SQL descriptor area: one value and one null flag per column or parameter.
 */
public class UlSqlda
{
    public UlValue[] _value;
    public boolean[] _null;

    public void initialize(UlDomain[] domains) { throw new UnsupportedOperationException(); }
    public UlSqlda deepCopy(UlDomain[] domains) { throw new UnsupportedOperationException(); }
    public boolean checkColumnNumber(int column) { throw new UnsupportedOperationException(); }
}
