/*
 * Each alloc method returns a new object, and its matching free method does nothing. Transaction
 * pages are the only objects kept here, in a list whose free entries are reused. Their handles
 * start at 1.
 */
package welredex.ultralite.runtime;

/**
 * Allocator of transient objects: values of every domain, SQLDAs, expanded rows, table uses,
 * compare controls and transaction pages.
 */
public class MemMgr
{
    // column limit of the databases, from their total column count
    private int _max_col_count;
    /**
     * The page with handle h sits at index h - 1, and a null entry marks a free handle.
     */
    private java.util.ArrayList<TransactionPage> _transaction_pages = new java.util.ArrayList<TransactionPage>();

    // Values and SQLDAs are left to the garbage collector: their free methods do nothing.

    public UlSqlda allocUlSqlda(int count)
    {
        return new UlSqlda();
    }

    public void freeUlSqlda(UlSqlda sqlda)
    {
    }

    public UlValue allocUlDate()
    {
        return new UlDate();
    }

    public void freeUlDate(UlValue value)
    {
    }

    public UlValue allocUlDouble()
    {
        return new UlDouble();
    }

    public void freeUlDouble(UlValue value)
    {
    }

    public UlValue allocUlReal()
    {
        return new UlReal();
    }

    public void freeUlReal(UlValue value)
    {
    }

    public UlChar allocUlChar(int size)
    {
        return new UlChar(size);
    }

    public void freeUlChar(UlChar value)
    {
    }

    public UlValue allocUlTime()
    {
        return new UlTime();
    }

    public void freeUlTime(UlValue value)
    {
    }

    public UlValue allocUlTimestamp()
    {
        return new UlTimestamp();
    }

    public void freeUlTimestamp(UlValue value)
    {
    }

    public UlInteger allocUlInteger(UlDomain d)
    {
        return new UlInteger(d);
    }

    public void freeUlInteger(UlInteger value)
    {
    }

    UlValue allocUlNumeric(int size)
    {
        return new UlNumeric(size);
    }

    void freeUlNumeric(UlValue value)
    {
    }

    UlValue allocUlBlobVarChar(int size)
    {
        return new UlBlob.VarChar();
    }

    void freeUlBlobVarChar(UlBlob.VarChar value)
    {
    }

    UlValue allocUlBinary(int size)
    {
        return new UlBinary();
    }

    void freeUlBinary(UlBinary value)
    {
    }

    UlValue allocUlBlobBinary(int size)
    {
        return new UlBlob.Binary();
    }

    void freeUlBlobBinary(UlBlob.Binary value)
    {
    }

    void setMaxColCount(int n)
    {
        _max_col_count = n;
    }

    ExpandedRow allocExpandedRow()
    {
        return new ExpandedRow();
    }

    void freeExpandedRow(ExpandedRow row)
    {
    }

    TableUse allocTableUse()
    {
        return new TableUse();
    }

    void freeTableUse(TableUse use)
    {
    }

    CompareCtl allocCompareCtl(UlSqlStmt stmt, ExpandedRow row)
    {
        return new CompareCtl(stmt, row);
    }

    /**
     * A new transaction page that links back to the connection's current one.
     */
    synchronized int transactionPageNew(int current_handle)
    {
        TransactionPage page = new TransactionPage();
        page._prev = current_handle;
        // Reuses the lowest free entry. With [p1, null, p3], indexOf gives 1, so the handle is 2
        // and index 1 is filled. With no null, indexOf gives -1, the handle is 0, and the page is
        // appended with the new list size as its handle.
        int handle = _transaction_pages.indexOf(null) + 1;
        if (handle == 0) {
            _transaction_pages.add(page);
            return _transaction_pages.size();
        }
        _transaction_pages.set(handle - 1, page);
        return handle;
    }

    /**
     * Returns the stored page object itself, so changes need no copying back. A freed handle gives
     * null, and handle 0 or one past the list throws.
     */
    synchronized TransactionPage transactionPageWriteLock(int handle)
    {
        return _transaction_pages.get(handle - 1);
    }

    /**
     * Nothing to release, since the write lock handed out the live page.
     */
    void transactionPageWriteUnlock(TransactionPage page, int handle)
    {
    }

    synchronized void transactionPageFree(int handle)
    {
        // The entry becomes free for the next transactionPageNew. The list never shrinks.
        _transaction_pages.set(handle - 1, null);
    }
}
