package welredex.ultralite.runtime;

/**
 * Allocator of transient objects: values of every domain, SQLDAs, expanded rows, table uses,
 * compare controls and transaction pages.
 */
public class MemMgr
{
    public UlSqlda allocUlSqlda(int count) { throw new UnsupportedOperationException(); }
    public void freeUlSqlda(UlSqlda sqlda) { throw new UnsupportedOperationException(); }

    public UlValue allocUlDate() { throw new UnsupportedOperationException(); }
    public void freeUlDate(UlValue value) { throw new UnsupportedOperationException(); }
    public UlValue allocUlDouble() { throw new UnsupportedOperationException(); }
    public void freeUlDouble(UlValue value) { throw new UnsupportedOperationException(); }
    public UlValue allocUlReal() { throw new UnsupportedOperationException(); }
    public void freeUlReal(UlValue value) { throw new UnsupportedOperationException(); }
    public UlChar allocUlChar(int size) { throw new UnsupportedOperationException(); }
    public void freeUlChar(UlChar value) { throw new UnsupportedOperationException(); }
    public UlValue allocUlTime() { throw new UnsupportedOperationException(); }
    public void freeUlTime(UlValue value) { throw new UnsupportedOperationException(); }
    public UlValue allocUlTimestamp() { throw new UnsupportedOperationException(); }
    public void freeUlTimestamp(UlValue value) { throw new UnsupportedOperationException(); }
    public UlInteger allocUlInteger(UlDomain d) { throw new UnsupportedOperationException(); }
    public void freeUlInteger(UlInteger value) { throw new UnsupportedOperationException(); }
    UlValue allocUlNumeric(int size) { throw new UnsupportedOperationException(); }
    void freeUlNumeric(UlValue value) { throw new UnsupportedOperationException(); }
    UlValue allocUlBlobVarChar(int size) { throw new UnsupportedOperationException(); }
    void freeUlBlobVarChar(UlBlob.VarChar value) { throw new UnsupportedOperationException(); }
    UlValue allocUlBinary(int size) { throw new UnsupportedOperationException(); }
    void freeUlBinary(UlBinary value) { throw new UnsupportedOperationException(); }
    UlValue allocUlBlobBinary(int size) { throw new UnsupportedOperationException(); }
    void freeUlBlobBinary(UlBlob.Binary value) { throw new UnsupportedOperationException(); }

    void setMaxColCount(int n) { throw new UnsupportedOperationException(); }

    ExpandedRow allocExpandedRow() { throw new UnsupportedOperationException(); }
    void freeExpandedRow(ExpandedRow row) { throw new UnsupportedOperationException(); }
    TableUse allocTableUse() { throw new UnsupportedOperationException(); }
    void freeTableUse(TableUse use) { throw new UnsupportedOperationException(); }
    CompareCtl allocCompareCtl(UlSqlStmt stmt, ExpandedRow row) { throw new UnsupportedOperationException(); }

    int transactionPageNew(int current_handle) { throw new UnsupportedOperationException(); }
    TransactionPage transactionPageWriteLock(int handle) { throw new UnsupportedOperationException(); }
    void transactionPageWriteUnlock(TransactionPage page, int handle) { throw new UnsupportedOperationException(); }
}
